/*
 * Singleton that owns the local Bluetooth adapter and runs one request at a time in FIFO order.
 * The constructor starts a processor thread, which initialises the device, logs its properties and
 * moves the state to eReady or eNoHardware. Requests added earlier wait in requestList until that
 * point. Each request is started by processNextRequest, and each completed request calls
 * processNextRequest again. scanForService and openConnection are blocking helpers built on this
 * queue. destroy cancels requests and closes notifiers and connections.
 */
package com.d2002.bluetooth;

import com.d2002.bluetooth.resources.Library;
import com.d2002.misc.AbstractLibrary;
import com.d2002.misc.Logger;
import com.d2002.misc.VectorList;
import com.d2002.misc.swing2.JDialogMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BTManager
{
    /**
     * Created when the class is initialised, so the processor thread starts as soon as BTManager
     * is first used.
     */
    private static transient BTManager instance = new BTManager();
    /**
     * Static, so the BlueSoleil warning is shown at most once per JVM, even across reinitalize.
     */
    private static transient boolean bleusoleilmessage = true;
    private EManagerState state = EManagerState.eInitializing;

    private LocalDevice localDevice = null;
    private DiscoveryAgent discoveryAgent = null;
    private Thread processorThread;

    /**
     * Requests in order of addition. Finished ones stay until processNextRequest next scans past
     * them.
     */
    private Vector<AbstractRequest> requestList = new Vector<AbstractRequest>();

    HashMap<RemoteDevice, DeviceClass> deviceClassMap = new HashMap<RemoteDevice, DeviceClass>();

    private HashMap<StreamConnectionNotifier, IConnectionListener> notifierMap = new HashMap<StreamConnectionNotifier, IConnectionListener>();

    /**
     * Copy-on-write, so destroy can iterate over it while other threads call openConnection.
     */
    private List<StreamConnection> openConnections = new CopyOnWriteArrayList<StreamConnection>();

    public static BTManager getInstance()
    {
        return instance;
    }

    /**
     * Starts a fresh manager and device initialisation. The previous instance is not destroyed
     * here.
     */
    public static BTManager reinitalize()
    {
        instance = new BTManager();
        return instance;
    }

    /**
     * Ajoute une requete au manager
     * 
     * @param request la requete
     */
    public synchronized void addRequest(AbstractRequest request)
    {
        // This blocks while the manager is still initialising, and fails once it has no hardware
        // or is shutting down.
        if (!isBluetoothTurnedOn())
        {
            throw new RuntimeException("Hardware turned off");
        }
        if (!request.getState().equals(ERequestState.ePending))
        {
            throw new RuntimeException("Invalid scan request test");
        }
        // Attaching the manager also makes waitForCompletion legal. setBtManager throws if the
        // request is already attached to a manager.
        request.setBtManager(this);
        requestList.add(request);
        // Before eReady the request only waits in the list. run calls processNextRequest once
        // initialisation succeeds.
        if (state.equals(EManagerState.eReady))
        {
            processNextRequest();
        }
    }

    synchronized void processNextRequest()
    {
        System.out.println("Process next request");
        // The first pending request is started, and one still in progress blocks everything after
        // it. Finished entries are removed, and i-- keeps the index on the element that shifted
        // down. For example, with [A completed, B pending], A is removed at i=0, i returns to 0
        // and B is processed.
        for (int i = 0; i < requestList.size(); i++)
        {
            switch (requestList.get(i).getState())
            {
                case ePending:
                    requestList.get(i).process();
                    return;
                case eInProgress:
                    System.out.println("Request in progress " + requestList.get(i));
                    return;
                case eCompleted:
                case eError:
                    System.out.println("Remove request " + requestList.get(i) + " from request list");
                    requestList.remove(i--);
                default:
                    break;
            }
        }
    }

    public static String getFriendlyName(RemoteDevice device)
    {
        // Tries the cached name first, then asks the remote device, and finally falls back to the
        // Bluetooth address, so a string is always returned.
        try
        {
            return device.getFriendlyName(false);
        }
        catch (Exception e)
        {
            try
            {
                return device.getFriendlyName(true);
            }
            catch (Exception e1)
            {
                return device.getBluetoothAddress();
            }
        }
    }

    private BTManager()
    {
        // Device initialisation runs off the caller's thread. isBluetoothTurnedOn is how callers
        // wait for it.
        processorThread = new Thread(new Runnable()
        {
            public void run()
            {
                BTManager.this.run();
            }
        });
        processorThread.start();
    }

    DiscoveryAgent getDiscoveryAgent()
    {
        return discoveryAgent;
    }

    public EManagerState getState()
    {
        return state;
    }

    /**
     * Ouvre une connection bluetooth
     * 
     * @param bleutoothConnectionURL l'url de la connection, de la forme <protocol>://<bluetoothaddress>:<identitifier>;<parameter1>=<value1>...;<parametern>=<value>
     * @return la StreamConnection
     * @throws IOException
     */
    public StreamConnection openConnection(String bleutoothConnectionURL) throws IOException
    {
        if (!isBluetoothTurnedOn())
        {
            throw new IOException("Hardware turned off");
        }
        System.out.println("Bluetooth manager opens connection on " + bleutoothConnectionURL);
        StreamConnection connection;
        // On BlueSoleil, a plain open may fail. The URL is therefore first matched against
        // services found by a full serial-port scan, and the connection is opened in read-write
        // mode with timeouts.
        if (isBlueSoleilStack()) // Le stack bleusoleil peut ne pas fonctionner correctement
        {
            if (bleusoleilmessage)
            {
                JDialogMessage jdm = new JDialogMessage("Bluetooth " + AbstractLibrary.getInstance(Library.class).getVersion().toString(),
                        "You are using a Bluesoleil stack that may not work properly");
                jdm.setVisible(true);
                bleusoleilmessage = false;
            }

            // This runs a full device inquiry plus one service search per device, blocking until
            // all of them have finished.
            VectorList<ServiceRecord> services = BTManager.scanForService("bs", new int[]
            {}, new UUID[]
            {
                ServiceClassDetails.SerialPort.getUUID()
            });

            for (ServiceRecord service : services)
            {
                // The match is an exact string comparison. The URL must be in the form
                // getConnectionURL produces for no authentication, no encryption and master=false.
                if (service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false).equals(bleutoothConnectionURL))
                {
                    return (StreamConnection) Connector.open(bleutoothConnectionURL, Connector.READ_WRITE, true);
                }
            }
        }
        // Reached on other stacks, or when no scanned service matched. The connection is tracked
        // so destroy can close it.
        connection = (StreamConnection) Connector.open(bleutoothConnectionURL);
        openConnections.add(connection);

        return connection;
    }

    public LocalDevice getLocalDevice()
    {
        return localDevice;
    }

    public boolean isBlueSoleilStack()
    {
        return LocalDevice.getProperty("bluecove.stack").equals("bluesoleil");
    }

    public boolean isWinSockStack()
    {
        return LocalDevice.getProperty("bluecove.stack").equals("winsock");
    }

    public boolean isToshibaStack()
    {
        return LocalDevice.getProperty("bluecove.stack").equals("toshiba");
    }

    public DeviceClass getDeviceClass(RemoteDevice device)
    {
        return deviceClassMap.get(device);
    }

    public void destroy()
    {
        // Setting this state first makes isBluetoothTurnedOn return false, so addRequest and
        // openConnection refuse new work during shutdown.
        state = EManagerState.eShutingdown;
        System.out.println("Shuting down bluetooth manager");
        for (int i = 0; i < requestList.size(); i++)
        {
            requestList.get(i).cancel();
        }

        // The keys are copied to an array first. Close failures are ignored so the remaining
        // notifiers still get closed.
        StreamConnectionNotifier[] notifiers = notifierMap.keySet().toArray(new StreamConnectionNotifier[0]);
        for (int i = 0; i < notifiers.length; i++)
        {
            try
            {
                notifiers[i].close();
            }
            catch (Exception e)
            {
            }
        }

        System.out.println("Closing connections");
        // A failed close is logged, and the loop continues with the remaining connections.
        for (StreamConnection connection : openConnections)
        {
            try
            {
                connection.close();
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        System.out.println("Bluetooth manager shutdown");
    }

    private void run()
    {
        System.out.println("Opening bluetooth manager");
        try
        {
            localDevice = LocalDevice.getLocalDevice();

            System.out.println("bluecove.stack: " + LocalDevice.getProperty("bluecove.stack"));

            System.out.println("bluecove.stack.first: " + LocalDevice.getProperty("bluecove.stack.first"));

            System.out.println("Address: " + localDevice.getBluetoothAddress());
            System.out.println("Name: " + localDevice.getFriendlyName());
            System.out.println("Device: " + DeviceClassDetails.fromDeviceClass(localDevice.getDeviceClass()));
            System.out.println("Major: 0x" + Integer.toHexString(localDevice.getDeviceClass().getMajorDeviceClass()));
            System.out.println("Minor: 0x" + Integer.toHexString(localDevice.getDeviceClass().getMinorDeviceClass()));
            System.out.println("Services: 0x" + Integer.toHexString(localDevice.getDeviceClass().getServiceClasses()));

            System.out.println("bluetooth.api.version: " + LocalDevice.getProperty("bluetooth.api.version"));
            System.out.println("bluetooth.master.switch: " + LocalDevice.getProperty("bluetooth.master.switch"));
            System.out.println("bluetooth.sd.attr.retrievable.max: " + LocalDevice.getProperty("bluetooth.sd.attr.retrievable.max"));
            System.out.println("bluetooth.connected.devices.max: " + LocalDevice.getProperty("bluetooth.connected.devices.max"));
            System.out.println("bluetooth.l2cap.receiveMTU.max: " + LocalDevice.getProperty("bluetooth.l2cap.receiveMTU.max"));
            System.out.println("bluetooth.sd.trans.max: " + LocalDevice.getProperty("bluetooth.sd.trans.max"));
            System.out.println("bluetooth.connected.inquiry.scan: " + LocalDevice.getProperty("bluetooth.connected.inquiry.scan"));
            System.out.println("bluetooth.connected.page.scan: " + LocalDevice.getProperty("bluetooth.connected.page.scan"));
            System.out.println("bluetooth.connected.inquiry: " + LocalDevice.getProperty("bluetooth.connected.inquiry"));
            System.out.println("bluetooth.connected.page: " + LocalDevice.getProperty("bluetooth.connected.page"));

            // Discoverability is best effort; a failure here does not stop initialisation.
            try
            {
                localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            }
            catch (Exception e)
            {
            }
            discoveryAgent = localDevice.getDiscoveryAgent();
            RemoteDevice[] devList;

            // Cached and pre-known devices are only logged; neither list is kept.
            devList = discoveryAgent.retrieveDevices(DiscoveryAgent.CACHED);
            if (devList != null)
            {
                for (int i = 0; i < devList.length; i++)
                {
                    System.out.println("Cached device : " + i);
                    System.out.println("Address: " + devList[i].getBluetoothAddress());
                    try
                    {
                        System.out.println("Name: " + devList[i].getFriendlyName(false));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    System.out.println("isAuthenticated: " + devList[i].isAuthenticated());
                    System.out.println("isEncrypted: " + devList[i].isEncrypted());
                    System.out.println("isTrustedDevice: " + devList[i].isTrustedDevice());
                }
            }

            devList = discoveryAgent.retrieveDevices(DiscoveryAgent.PREKNOWN);
            if (devList != null)
            {
                for (int i = 0; i < devList.length; i++)
                {
                    System.out.println("Preknown device : " + i);
                    System.out.println("Address: " + devList[i].getBluetoothAddress());
                    try
                    {
                        System.out.println("Name: " + devList[i].getFriendlyName(false));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    System.out.println("isAuthenticated: " + devList[i].isAuthenticated());
                    System.out.println("isEncrypted: " + devList[i].isEncrypted());
                    System.out.println("isTrustedDevice: " + devList[i].isTrustedDevice());
                }
            }

            // From here, addRequest starts work immediately. The call below starts any requests
            // queued during initialisation.
            state = EManagerState.eReady;
            System.out.println("bluetooth manager ready");
            processNextRequest();
        }
        catch (Throwable e)
        {
            // Any failure during initialisation leaves the manager permanently in eNoHardware.
            // isBluetoothTurnedOn then returns false, and addRequest and openConnection throw.
            System.out.println("Local device turned off");
            e.printStackTrace();
            localDevice = null;
            discoveryAgent = null;
            state = EManagerState.eNoHardware;
        }
    }

    public boolean isBluetoothTurnedOn()
    {
        // wait(1000) gives up the monitor and wakes at most a second later, so the state is polled
        // until run leaves eInitializing.
        while (state.equals(EManagerState.eInitializing))
        {
            synchronized (this)
            {
                try
                {
                    wait(1000);
                }
                catch (Exception e)
                {
                }
            }
        }

        return state.equals(EManagerState.eReady);
    }

    public static VectorList<ServiceRecord> scanForService(String name, int[] attributIDs, UUID[] uuids)
    {
        // Each step is queued on the shared instance and waited for. The inquiry must complete
        // before its device list is read.
        DeviceInquiry di = new DeviceInquiry(name);

        getInstance().addRequest(di);
        di.waitForCompletion();

        VectorList<ServiceRecord> services = new VectorList<ServiceRecord>();

        ServiceSearch ss = null;
        // Devices are searched one after another, each search blocking until complete. If no
        // devices are found, an empty list is returned.
        for (int i = 0; i < di.getDevices().size(); i++)
        {
            ss = new ServiceSearch(BTManager.getFriendlyName(di.getDevices().get(i)), di.getDevices().get(i), attributIDs, uuids);
            getInstance().addRequest(ss);
            ss.waitForCompletion();
            services.addAll(ss.getServices());
        }

        return services;
    }
}
