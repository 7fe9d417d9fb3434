/*
 * Forwards every broadcast it is registered for to its one listener, without reading the intent.
 */
package com.velbenix.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the Play Store's "purchases updated" broadcast on to a listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread for receivers registered without a handler, so the
        // listener's work blocks that thread.
        listener.receivedBroadcast();
    }
}
