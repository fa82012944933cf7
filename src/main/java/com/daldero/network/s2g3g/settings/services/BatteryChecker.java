package com.daldero.network.s2g3g.settings.services;

import android.app.IntentService;
import android.content.Intent;

import com.daldero.network.s2g3g.settings.SwitchHelper;

/**
 * Started by BatteryService's five-minute alarm: brings BatteryService in line with the settings
 * (restarts it if it was killed, stops it if no longer wanted), then stops.
 */
public class BatteryChecker extends IntentService {

    public BatteryChecker() {
        super("BatteryChecker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SwitchHelper.manageBatteryService(this);
    }
}
