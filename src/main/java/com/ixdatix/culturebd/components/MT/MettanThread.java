/*
 * Runs subclass work on its own low-priority thread, with this object as the Runnable. The thread
 * can be started again after stopThread; subclasses override setRun and setStopThread.
 */
package com.ixdatix.culturebd.components.MT;

public class MettanThread extends Thread
{
    private volatile Thread runner;
    protected boolean stopped = false;

    public synchronized void startThread()
    {
        if (runner == null)
        {
            runner = new Thread(this);
            runner.setPriority(4);
            runner.start();
        }
    }

    public synchronized void stopThread()
    {
        if (runner != null)
        {
            setStopThread();
            stopped = true;
            Thread moribund = runner;
            runner = null;
            moribund.interrupt();
        }
    }

    @Override
    public void run()
    {
        Thread thisThread = Thread.currentThread();
        // Runs setRun only on the thread made by startThread, not when start() or run() is called
        // on this object directly.
        if(thisThread == runner)
        {
            setRun();
        }
    }

    protected void setStopThread(){}

    protected void setRun(){}
}
