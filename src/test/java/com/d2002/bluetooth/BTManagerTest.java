/*
 * Tests the Bluetooth request manager against the BlueCove emulator. A one-time setup starts an
 * in-process emulator server. It runs an echo service on a separate emulated device and blocks
 * until that service's notifier is open. Each test then queues requests on the shared singleton
 * manager and checks their final states, the devices and records they list, and bytes carried
 * through the echo. All tests share the one echo device and the manager instance, which the
 * destroy test replaces with a fresh one through reinitalize.
 */
package com.d2002.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2002.misc.VectorList;
import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the manager on one emulated device, with an echo service on a second one.
 */
public class BTManagerTest
{
    /**
     * The echo service's UUID in its long form, which the false flag selects; every search and
     * scan here looks for it.
     */
    private static final UUID ECHO_UUID = new UUID("0102030405060708090A0B0C0D0E0F10", false);
    /**
     * Written on the echo device's thread before the notifier is opened, so it is set by the time
     * startDevices returns.
     */
    private static String echoAddress;

    @BeforeClass
    public static void startDevices() throws Exception
    {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // The manager's own threads share the test thread's device.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        // A one-element array lets the anonymous Runnable hand the notifier back, and the loop
        // below polls it.
        final StreamConnectionNotifier[] echo = new StreamConnectionNotifier[1];
        // Runs the echo service on its own emulated device and thread for the rest of the run, so
        // its address differs from the test thread's device.
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Makes this device generally discoverable, so an inquiry from the test
                    // thread's device can find it.
                    LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                    echoAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
                    // Opens a serial-port service named Echo;
                    // serviceSearchListsTheRecordWithItsName checks that name.
                    echo[0] = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + ECHO_UUID + ";name=Echo");
                    // Serves one connection at a time; the loop ends only when an IOException
                    // escapes.
                    while (true)
                    {
                        StreamConnection connection = echo[0].acceptAndOpen();
                        InputStream in = connection.openInputStream();
                        OutputStream out = connection.openOutputStream();
                        // Echoes byte by byte and flushes each one, so a client waiting for a
                        // single byte gets it at once; read gives -1 when the client closes.
                        for (int b = in.read(); b != -1; b = in.read())
                        {
                            out.write(b);
                            out.flush();
                        }
                        connection.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Blocks until the service exists, so no test connects too early; checks every 50 ms.
        while (echo[0] == null)
        {
            Thread.sleep(50);
        }
    }

    /**
     * RemoteDevice's constructor is protected, hence the empty anonymous subclass built for the
     * echo address.
     */
    private static RemoteDevice echoDevice()
    {
        return new RemoteDevice(echoAddress)
        {
        };
    }

    /**
     * Queues the request on the shared manager and blocks until it ends, whatever its final state.
     */
    private static void queueAndWait(AbstractRequest request)
    {
        BTManager.getInstance().addRequest(request);
        request.waitForCompletion();
    }

    /**
     * Blocks on the request on a new thread, so the test can act on the request while a waiter is
     * parked.
     */
    private static Thread startWaiter(final AbstractRequest request)
    {
        Thread waiter = new Thread(new Runnable()
        {
            public void run()
            {
                request.waitForCompletion();
            }
        });
        waiter.start();
        return waiter;
    }

    @Test
    public void startsOnTheLocalDevice()
    {
        assertTrue(BTManager.getInstance().isBluetoothTurnedOn());
        assertEquals(EManagerState.eReady, BTManager.getInstance().getState());
        assertNotNull(BTManager.getInstance().getLocalDevice().getBluetoothAddress());
    }

    @Test
    public void serviceProviderServesWithoutHoldingUpTheQueue() throws Exception
    {
        // Uses a Vector because the provider's callback may add to it from another thread.
        final List<StreamConnection> accepted = new Vector<StreamConnection>();
        AbstractServiceProvider provider = new AbstractServiceProvider("Remote control", new UUID(0x4321))
        {
            @Override
            public boolean onConnectionAccepted(StreamConnection connection)
            {
                accepted.add(connection);
                // Returning false refuses the connection, and the client then expects to read end
                // of stream.
                return false;
            }
        };
        // The provider counts as completed once its service is open, which lets the queue move on
        // while it keeps serving.
        queueAndWait(provider);
        assertEquals(ERequestState.eCompleted, provider.getState());

        // This search completes only if the queue runs it after the provider, so it shows the
        // provider is not holding the queue up.
        ServiceSearch later = new ServiceSearch("after provider", echoDevice(), null, new UUID[] { ECHO_UUID });
        queueAndWait(later);
        assertEquals(ERequestState.eCompleted, later.getState());

        String url = provider.getRecord().getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        // -1 means the connection opened and was then closed by the refusing provider.
        assertEquals("refused connection is closed", -1, readFromOtherDevice(url));
        assertEquals(1, accepted.size());

        provider.cancel();
        // After cancel, opening fails, so the helper gives -2 and no further connection reaches
        // the callback.
        assertEquals("service closed", -2, readFromOtherDevice(url));
        assertEquals(1, accepted.size());
    }

    /**
     * Connects from a new emulated device and reads one byte: -2 when the connection can't be
     * opened.
     */
    private static int readFromOtherDevice(final String url) throws Exception
    {
        // Stays -2 if open throws. It is set to -1 once open succeeds, so a read that fails or
        // reaches end of stream both give -1.
        final int[] read = { -2 };
        // Connects from a new emulated device, since the provider runs on the test thread's
        // device; join waits for the attempt to finish.
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable()
        {
            public void run()
            {
                try
                {
                    StreamConnection connection = (StreamConnection) Connector.open(url);
                    read[0] = -1;
                    read[0] = connection.openInputStream().read();
                }
                catch (IOException e)
                {
                }
            }
        }).join();
        return read[0];
    }

    @Test
    public void inquiryListsTheOtherDeviceOnce()
    {
        DeviceInquiry inquiry = new DeviceInquiry("inquiry");
        queueAndWait(inquiry);
        assertEquals(ERequestState.eCompleted, inquiry.getState());
        RemoteDevice echo = null;
        // The echo device must appear exactly once among the found devices.
        for (RemoteDevice device : inquiry.getDevices())
        {
            if (device.getBluetoothAddress().equals(echoAddress))
            {
                assertNull("listed twice", echo);
                echo = device;
            }
        }
        assertNotNull(BTManager.getInstance().getDeviceClass(echo));
        int listed = inquiry.getDevices().size();
        // The same device reported a second time must not add a second entry.
        inquiry.deviceDiscovered(echo, BTManager.getInstance().getDeviceClass(echo));
        assertEquals("reported again, listed once", listed, inquiry.getDevices().size());

        DeviceInquiry cancelled = new DeviceInquiry("cancelled inquiry");
        BTManager.getInstance().addRequest(cancelled);
        // Spins until the manager takes the inquiry up, so cancel hits a running inquiry rather
        // than a pending one.
        while (cancelled.getState() == ERequestState.ePending)
        {
            Thread.yield();
        }
        cancelled.cancel();
        cancelled.waitForCompletion();
        // A cancelled request ends in eError, not eCompleted.
        assertEquals(ERequestState.eError, cancelled.getState());
    }

    @Test
    public void serviceSearchListsTheRecordWithItsName()
    {
        // The record's name must come back together with the extra attribute that the search asks
        // for.
        ServiceSearch search = new ServiceSearch("search", echoDevice(), new int[] { 0x0001 }, new UUID[] { ECHO_UUID });
        queueAndWait(search);
        assertEquals(ERequestState.eCompleted, search.getState());
        assertEquals(1, search.getServices().size());
        assertEquals("Echo", search.getServices().get(0).getAttributeValue(ServiceSearch.ATTRID_NAME).getValue());

        // No emulated device has this address, so the search must end in eError.
        ServiceSearch gone = new ServiceSearch("gone", new RemoteDevice("0B10000000FF")
        {
        }, null, new UUID[] { ECHO_UUID });
        queueAndWait(gone);
        assertEquals(ERequestState.eError, gone.getState());
    }

    @Test
    public void scanFindsTheServiceAndConnectCarriesBytes() throws Exception
    {
        // Blocks until the scan is done; only the echo device offers this UUID, hence exactly one
        // record.
        VectorList<ServiceRecord> services = BTManager.scanForService("scan", null, new UUID[] { ECHO_UUID });
        assertEquals(1, services.size());
        StreamConnection connection = BTManager.getInstance().openConnection(services.get(0).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        OutputStream out = connection.openOutputStream();
        out.write("ping".getBytes());
        out.flush();
        InputStream in = connection.openInputStream();
        byte[] echoed = new byte[4];
        // read may return fewer bytes than asked for, so the loop runs until all four arrive,
        // adding each count in the update.
        for (int n = 0; n < 4; n += in.read(echoed, n, 4 - n))
        {
        }
        assertEquals("ping", new String(echoed));
        connection.close();
    }

    @Test
    public void queueRunsOneRequestAtATimeInOrder() throws Exception
    {
        // Records onCompleted calls in order; a Vector because they may come from the manager's
        // thread.
        final List<String> completed = new Vector<String>();
        DeviceInquiry first = new DeviceInquiry("first")
        {
            @Override
            public void onCompleted()
            {
                completed.add(getName());
            }
        };
        ServiceSearch second = new ServiceSearch("second", echoDevice(), null, new UUID[] { ECHO_UUID })
        {
            @Override
            public void onCompleted()
            {
                completed.add(getName());
            }
        };
        final ServiceSearch dropped = new ServiceSearch("dropped", echoDevice(), null, new UUID[] { ECHO_UUID });
        BTManager.getInstance().addRequest(first);
        BTManager.getInstance().addRequest(second);
        BTManager.getInstance().addRequest(dropped);
        // The first request starts as soon as it is queued, and the next one waits its turn.
        assertEquals(ERequestState.eInProgress, first.getState());
        assertEquals(ERequestState.ePending, second.getState());

        // Cancels dropped while it is still pending with a thread blocked on it, to show that
        // cancel releases the waiters of a request that never ran.
        Thread waiter = startWaiter(dropped);
        // WAITING means the waiter is parked in waitForCompletion, so the cancel below can't come
        // before it blocks.
        while (waiter.getState() != Thread.State.WAITING)
        {
            Thread.yield();
        }
        dropped.cancel();
        // A bounded wait makes a waiter that is never released fail the test instead of hanging
        // it.
        waiter.join(5000);
        assertEquals(ERequestState.eError, dropped.getState());
        assertTrue("waiter released", !waiter.isAlive());

        second.waitForCompletion();
        assertEquals(ERequestState.eCompleted, first.getState());
        assertEquals(ERequestState.eCompleted, second.getState());
        // Only first and second override onCompleted, and they must finish in queue order.
        assertEquals("[first, second]", completed.toString());
    }

    @Test
    public void waiterThatSawTheRequestRunningIsReleased() throws Exception
    {
        // When set, getState reports the request as running after it has in fact finished.
        final boolean[] stale = { false };
        // A minimal request that finishes at once inside process.
        final AbstractRequest request = new AbstractRequest("quick")
        {
            @Override
            protected void process()
            {
                setState(ERequestState.eCompleted);
                complete();
            }

            @Override
            public void cancel()
            {
            }

            // The waiter reads the state as it was just before complete() ran.
            @Override
            public ERequestState getState()
            {
                return stale[0] ? ERequestState.eInProgress : super.getState();
            }
        };
        queueAndWait(request);
        // From here a waiter sees eInProgress for a request that is already complete, and
        // waitForCompletion must still return.
        stale[0] = true;
        Thread waiter = startWaiter(request);
        waiter.join(5000);
        assertTrue("waiter released", !waiter.isAlive());
    }

    @Test
    public void destroyCancelsRequestsAndClosesConnections() throws Exception
    {
        BTManager manager = BTManager.getInstance();
        manager.isBluetoothTurnedOn();
        // Opened through the manager so the test can check that destroy closes it.
        StreamConnection connection = manager.openConnection("btspp://" + echoAddress + ":1");
        DeviceInquiry running = new DeviceInquiry("running");
        ServiceSearch pending = new ServiceSearch("pending", echoDevice(), null, new UUID[] { ECHO_UUID });
        manager.addRequest(running);
        manager.addRequest(pending);
        // destroy must fail both the running and the pending request and close the connection the
        // manager opened.
        manager.destroy();
        running.waitForCompletion();
        assertEquals(ERequestState.eError, running.getState());
        assertEquals(ERequestState.eError, pending.getState());
        try
        {
            // Reading from a connection that destroy closed must throw.
            connection.openInputStream().read();
            fail("connection still open");
        }
        catch (IOException expected)
        {
        }

        // Replaces the singleton with a new manager that finds the device again, so later tests
        // still get a working manager.
        BTManager fresh = BTManager.reinitalize();
        assertNotSame(manager, fresh);
        assertTrue(fresh.isBluetoothTurnedOn());
    }
}
