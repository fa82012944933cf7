/*
 * Polls the device's total received and sent byte counters every 100 ms. It broadcasts DATA_RX or
 * DATA_TX with the new total whenever a counter moves. It runs on the IntentService worker thread
 * until a STOP broadcast, caught by an inner receiver, sets a volatile flag that ends the loop.
 */
package com.daldero.network.s2g3g.settings.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.daldero.common.LogUtils;

public class NetworkDataListener extends IntentService {

    /**
     * Volatile because the inner receiver sets it on the main thread while the worker loop reads
     * it.
     */
    private volatile boolean stopRequested = false;

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRequested = true;
        }
    };

    public NetworkDataListener() {
        super("NetworkDataListener");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.logMessage(
                this,
                "Examplesoft->NetworkDataListener",
                "Registering Stop Listener...",
                false,
                false);

        // Registered only when handling starts, so a STOP broadcast sent earlier is not seen.
        registerReceiver(stopReceiver, new IntentFilter("STOP"));


        long oldRx = 0;
        long oldTx = 0;

        // Initial readings mean the first iteration only reports changes since the service
        // started.
        oldRx = TrafficStats.getTotalRxBytes();
        oldTx = TrafficStats.getTotalTxBytes();

        // Broadcast the byte counters whenever they change, until a STOP broadcast arrives
        while (!stopRequested) {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();

            // Rx and tx are compared separately, so one poll sends zero, one or two broadcasts.
            // The extras carry absolute totals, not deltas.
            boolean rxChanged = rx != oldRx;
            boolean txChanged = tx != oldTx;

            oldRx = rx;
            oldTx = tx;

            if (rxChanged) {
                Intent dataIntent = new Intent("DATA_RX");
                dataIntent.putExtra("rx", rx);
                sendBroadcast(dataIntent);
            }

            if (txChanged) {
                Intent dataIntent = new Intent("DATA_TX");
                dataIntent.putExtra("tx", tx);
                sendBroadcast(dataIntent);
            }

            // The 100 ms sleep caps output at about twenty broadcasts per counter per second.
            SystemClock.sleep(100);
        }
        // Unregistered only after the loop exits normally.
        unregisterReceiver(stopReceiver);

        stopSelf();
        LogUtils.logMessage(
                this,
                "Examplesoft->NetworkDataListener",
                "Network Data Listener Service finished.",
                true,
                false
        );
    }
}
