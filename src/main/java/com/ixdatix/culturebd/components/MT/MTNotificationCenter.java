/*
 * Keeps one process-wide registry that maps integer notification ids to lists of delegates, and
 * calls every delegate of an id when that id is sent. Delegates register per id, singly or for an
 * array of ids, and stay registered until removed. Each send returns the number of delegates
 * called.
 */
package com.ixdatix.culturebd.components.MT;

import android.util.SparseArray;

import java.util.ArrayList;

public class MTNotificationCenter
{
    public interface MTNotificationCenterDelegate
    {
        void mtnotificationCenter_notify(int notificationIdentifier, Object infos);
    }
    private static MTNotificationCenter _sharedInstance = null;
    /**
     * Holds each id's delegates in registration order; an id's list stays in the map even after it
     * is emptied.
     */
    private SparseArray<ArrayList<MTNotificationCenterDelegate>> listeners = new SparseArray<>();
    public static MTNotificationCenter sharedInstance()
    {
        // The instance is created lazily on first use, and because the constructor is private this
        // is the only way to get one.
        if(_sharedInstance == null)
        {
            _sharedInstance = new MTNotificationCenter();
        }
        return _sharedInstance;
    }
    private MTNotificationCenter()
    {}

    public void addListener(MTNotificationCenterDelegate delegate, int notificationIdentifier)
    {
        ArrayList<MTNotificationCenterDelegate> ll = listeners.get(notificationIdentifier);

        // A delegate already in this id's list is not added again, so it is called at most once
        // per send.
        if(ll != null && !ll.contains(delegate))
        {
            ll.add(delegate);
        }
        else if(ll == null)
        {
            ArrayList<MTNotificationCenterDelegate> newList = new ArrayList<>();
            newList.add(delegate);
            listeners.put(notificationIdentifier, newList);
        }
    }

    public void removeListener(MTNotificationCenterDelegate delegate, int notificationIdentifier)
    {
        ArrayList<MTNotificationCenterDelegate> ll = listeners.get(notificationIdentifier);
        if(ll != null)
        {
            // Removing a delegate that was never added, or from an id with no list, does nothing.
            ll.remove(delegate);
        }
    }

    public void addListener(MTNotificationCenterDelegate delegate, int[] notificationIdentifiers)
    {
        for(int i=0; i<notificationIdentifiers.length; i++)
        {
           this.addListener(delegate, notificationIdentifiers[i]);
        }
    }

    public void removeListener(MTNotificationCenterDelegate delegate, int[] notificationIdentifiers)
    {
        for(int i=0; i<notificationIdentifiers.length; i++)
        {
           this.removeListener(delegate, notificationIdentifiers[i]);
        }
    }


    public int sendNotification(int notificationIdentifier)
    {
        return sendNotification(notificationIdentifier, null);
    }

    public int sendNotification(int notificationIdentifier, final Object infos)
    {
        int n = 0;
        ArrayList<MTNotificationCenterDelegate> ll = listeners.get(notificationIdentifier);
        if(ll != null)
        {
            // Delegates are called synchronously on the sending thread, in registration order.
            // Each gets the same infos, which is null when the one-argument overload is used.
            for(int i = 0; i < ll.size();i++)
            {
                ll.get(i).mtnotificationCenter_notify(notificationIdentifier, infos);
                n++;
            }
        }

        return n;
    }
}
