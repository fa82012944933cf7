package com.daldero.network.s2g3g.settings.services;

import android.app.IntentService;
import android.content.Intent;

import com.daldero.network.s2g3g.settings.SwitchHelper;

/**
 * Started by ScreenService's five-minute alarm: brings ScreenService in line with the settings
 * (restarts it if it was killed, stops it if no longer wanted), then stops.
 */
public class ScreenChecker extends IntentService {

    public ScreenChecker() {
        super("ScreenChecker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SwitchHelper.manageScreenService(this);
    }
}
