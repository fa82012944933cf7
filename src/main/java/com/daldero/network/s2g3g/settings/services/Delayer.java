/*
 * Background job that waits for the device's total traffic to go quiet before passing a switch
 * request on. It samples total received and sent kilobytes once a second. After enough consecutive
 * quiet seconds it rebroadcasts the starting intent's extras under the SWITCH_NETWORK action and
 * records the mode from the NT extra. A partial wake lock keeps the CPU running for the whole
 * wait.
 */
package com.daldero.network.s2g3g.settings.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.PowerManager;
import android.os.SystemClock;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.stats.StatsHelper;

public class Delayer extends IntentService {

    public Delayer() {
        super("Delayer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wLock =
                pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wLock.acquire();

        try {
            // Both limits are local: 22 KB per second in each direction, held for 15 consecutive
            // samples.
            int THRESHOLD = 22;
            int THRESHOLD_COUNT = 15;

            LogUtils.logMessage(this, "Examplesoft->Delayer",
                    String.format("THRESHOLD (KB): %s", THRESHOLD),
                    false, false);

            long rxKb, txKb;
            long oldRxKb, oldTxKb;
            long quietSeconds = 0L;

            // The baseline is taken before the loop, so the first sample measures a one-second
            // delta.
            oldRxKb = TrafficStats.getTotalRxBytes() / 1024;
            oldTxKb = TrafficStats.getTotalTxBytes() / 1024;

            // Wait until traffic stays below the threshold for enough consecutive seconds
            do {
                SystemClock.sleep(1000);
                rxKb = TrafficStats.getTotalRxBytes() / 1024;
                txKb = TrafficStats.getTotalTxBytes() / 1024;

                long diffRx = rxKb - oldRxKb;
                long diffTx = txKb - oldTxKb;

                oldRxKb = rxKb;
                oldTxKb = txKb;


                // Each delta covers about one second, so dividing by 1 keeps it as KB per second.
                // For example, totals of 1000 then 1030 KB give 30, which is above 22.
                long avgRX = diffRx / 1;
                long avgTX = diffTx / 1;

                LogUtils.logMessage(this, "Examplesoft->Delayer",
                        String.format("AVG RX:%s TX:%s", avgRX, avgTX),
                        false, false);


                // Both directions must be below 22 for the second to count, and any busy second
                // resets the count to zero. The loop has no other exit, so steady traffic keeps
                // the service waiting.
                if (avgRX < THRESHOLD && avgTX < THRESHOLD) {
                    quietSeconds++;
                } else {
                    quietSeconds = 0L;
                }
            } while (quietSeconds < THRESHOLD_COUNT);

            Intent i = new Intent("com.daldero.network.s2g3g.SWITCH_NETWORK");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // All extras from the starting intent, including NT, are copied, so the broadcast
            // carries the same request.
            i.putExtras(intent.getExtras());
            sendBroadcast(i);

            // -1 is recorded when the NT extra is absent.
            StatsHelper.recordNetMode(this, i.getIntExtra("NT", -1));
        } catch (Exception e) {
            LogUtils.logError(this, "Examplesoft->Delayer",
                    e.getMessage(), e, true, false, false);
        }

        LogUtils.logMessage(this, "Examplesoft->Delayer",
                "Delayer Service finished.",
                false, false);

        // Released after the catch, so the wake lock is dropped whether or not the broadcast
        // succeeded.
        wLock.release();
    }
}
