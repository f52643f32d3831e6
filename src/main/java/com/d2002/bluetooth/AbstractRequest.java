package com.d2002.bluetooth;

import java.util.concurrent.Semaphore;

/**
 * Base for Bluetooth work queued on a BTManager. Requests run one at a time, in the order they
 * were added, and move from ePending to eInProgress and then to eCompleted or eError.
 */
public abstract class AbstractRequest
{
    private ERequestState state = ERequestState.ePending;
    private String name;
    private BTManager btManager = null;

    /**
     * Starts with no permits, so waiters block until complete() releases them. Fair ordering wakes
     * them in arrival order.
     */
    private Semaphore completionSemaphore = new Semaphore(0, true);

    public AbstractRequest(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name + "(" + state + ")";
    }

    public ERequestState getState()
    {
        return state;
    }

    void setState(ERequestState state)
    {
        this.state = state;
    }

    public String getName()
    {
        return name;
    }

    public BTManager getBtManager()
    {
        return btManager;
    }

    /**
     * A request can be attached to only one manager, and only once.
     */
    void setBtManager(BTManager btManager)
    {
        if (this.btManager != null)
        {
            throw new RuntimeException("BTManager already defined for Scan Request: " + this);
        }
        this.btManager = btManager;
    }

    protected Semaphore getCompletionSemaphore()
    {
        return completionSemaphore;
    }

    protected abstract void process();

    public abstract void cancel();

    /**
     * Attendre la fin de la requete
     * 
     */
    public void waitForCompletion()
    {
        // Only blocks while the request is pending or running. A request that has already finished
        // returns at once.
        if (btManager == null)
        {
            throw new RuntimeException("Request has not been attached to a BT Manager");
        }
        if (getState().equals(ERequestState.eInProgress) || getState().equals(ERequestState.ePending))
        {
            completionSemaphore.acquireUninterruptibly();
            // Handed on to the next waiter, so one that checked the state just before complete()
            // is released too.
            completionSemaphore.release();
        }
    }

    /**
     * Appele quand la requette se termine
     * 
     */
    protected void complete()
    {
        this.onCompleted();
        synchronized (this)
        {
            // One permit, passed from waiter to waiter. It stays once the request has finished.
            completionSemaphore.release();
        }
        // Runs after the waiters are released so the queue moves on to the next request.
        getBtManager().processNextRequest();
    }

    public void onCompleted()
    {
        System.out.println("Request " + this + " completed.");
    }

    public void onScanException(Exception e)
    {
        System.out.println("Exception on Request " + this + ": " + e.getMessage());
    }
}
