/*
 * Publishes a local Bluetooth serial-port (btspp) service under a given UUID and then accepts
 * incoming connections on a thread of its own until cancelled. It runs as a request in the
 * manager's queue: process opens the connection notifier and starts the accept thread. run marks
 * the request completed straight away, so the queue moves on, and then hands each accepted
 * connection to onConnectionAccepted. cancel stops the loop by clearing accepterThread and closing
 * the notifier.
 */
package com.d2002.bluetooth;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Service provider bluetooth
 * 
 */
public abstract class AbstractServiceProvider extends AbstractRequest implements Runnable
{
    /**
     * Return true to keep the connection. On false, or if this throws, the accept loop closes it.
     */
    public abstract boolean onConnectionAccepted(StreamConnection connection);

    private UUID uuid = null;

    private StreamConnectionNotifier notifier = null;
    private ServiceRecord record = null;

    /**
     * Read by the accept loop and cleared by cancel on another thread; volatile makes the cleared
     * value visible to the loop's next check.
     */
    private volatile Thread accepterThread = null;

    public AbstractServiceProvider(String name, UUID uuid)
    {
        super(name);

        this.uuid = uuid;
    }

    public StreamConnectionNotifier getNotifier()
    {
        return notifier;
    }

    public ServiceRecord getRecord()
    {
        return record;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    @Override
    public void cancel()
    {
        System.out.println("Cancel service provider " + this);
        // A pending provider has no notifier or thread yet, so it is only marked as failed and
        // completed. In any later state the accept loop may be running and has to be stopped.
        switch (getState())
        {
            case ePending:
                setState(ERequestState.eError);
                complete();
                break;
            case eInProgress:
            case eCompleted:
            case eError:
                // The field is cleared first, so the loop exits at its next check. Closing the
                // notifier ends a blocked acceptAndOpen, and the join then waits for the thread to
                // finish.
                Thread threadToBeJoinded = accepterThread;
                accepterThread = null;
                try
                {
                    notifier.close();
                    threadToBeJoinded.join();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void process()
    {
        try
        {
            setState(ERequestState.eInProgress);

            System.out.println("Create service provider " + this);

            StringBuffer url = new StringBuffer("btspp://");
            url.append("localhost").append(':');
            url.append(uuid.toString());
            url.append(";name=" + getName());
            url.append(";authorize=false");

            System.out.println("Bluetooth manager create local service " + url);

            notifier = (StreamConnectionNotifier) Connector.open(url.toString());

            record = getBtManager().getLocalDevice().getRecord(notifier);

            // The thread runs this object's run method, which both completes the request and
            // serves connections.
            accepterThread = new Thread(this);
            accepterThread.start();
        }
        catch (Exception e)
        {
            // If the notifier cannot be opened or registered, the request ends in eError and is
            // completed, so waiters are released and the queue is not stalled.
            System.out.println("Can't start service search " + this + ": " + e);
            onScanException(e);
            setState(ERequestState.eError);
            complete();
        }
    }

    public void run()
    {
        System.out.println("Start acceptance thread for service provider " + this + ".");
        // Completion is signalled before the loop starts, because the loop never returns while the
        // service is up. Otherwise the manager would never start the next request.
        setState(ERequestState.eCompleted);
        complete();

        // The loop goes on until cancel sets the field to null. Every exception is caught inside
        // it, so a single failed accept does not stop the service.
        while (accepterThread != null)
        {
            StreamConnection conn = null;
            try
            {
                System.out.println("Wait for connection for service provider " + this + ".");
                conn = this.notifier.acceptAndOpen();
                System.out.println("New connection for service provider " + this + ".");
                if (onConnectionAccepted(conn))
                {
                    System.out.println("Connection accepted.");
                }
                else
                {
                    System.out.println("Connection rejected.");
                    conn.close();
                }
            }
            catch (InterruptedIOException e1)
            {
                e1.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // If the handler throws after the connection was opened, the connection is closed
                // here. Errors from that close are ignored.
                if (conn != null)
                {
                    try
                    {
                        conn.close();
                    }
                    catch (IOException e2)
                    {
                    }
                }
            }
        }
        System.out.println("Shutdown acceptance thread for service provider " + this + ".");
    }
}
