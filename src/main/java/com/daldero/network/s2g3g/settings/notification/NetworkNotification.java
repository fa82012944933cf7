/*
 * Posts, refreshes and removes one status notification showing the current network generation,
 * mode summary, area and battery details. It carries two action buttons that broadcast a network
 * switch. The builder, notification and manager are kept in static fields shared by all callers.
 * The fixed id makes each show replace the last one, and hide remove it. The manager is looked up
 * lazily and then reused.
 */
package com.daldero.network.s2g3g.settings.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.Settings;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;
import com.daldero.network.s2g3g.settings.services.BatteryService;
import com.daldero.network.s2g3g.settings.stats.StatsHelper;

public class NetworkNotification {

    private static int notificationId=7856;
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder builder;
    private static Notification notification;


    /**
     * The network type is used as the request code. Two different modes therefore get separate
     * PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one. If both
     * modes are equal, both buttons share one PendingIntent.
     */
    private static  PendingIntent createSwitchIntent(Context context, int networkType) {
         Intent intent=new Intent("com.daldero.network.s2g3g.SWITCH_NETWORK");
         intent.putExtra("NT",networkType);
        intent.putExtra("EXTRA_CHANGE_REASON",context.getString(R.string.cfg_101));
         return PendingIntent.getBroadcast(context.getApplicationContext(),networkType,intent, PendingIntent.FLAG_UPDATE_CURRENT);
     }

	public static void show(Context context) {
        // The builder and its two actions are created on every call, so the action targets
        // follow the modes set now, like the icon and text.
         builder=new NotificationCompat.Builder(context);
         builder.setContentIntent(createContentIntent(context));
         builder.setOngoing(false);
         // The first button targets the screen-off mode (default 1) and the second the unlock mode
         // (default 0).
         builder.addAction(R.drawable.empty, context.getString(R.string.cfg_119), createSwitchIntent(context, SwitchHelper.getNetworkModeOnScreenOff(context)));
         builder.addAction(R.drawable.empty, context.getString(R.string.cfg_120), createSwitchIntent(context, SwitchHelper.getNetworkModeOnScreenUnlock(context)));
         builder.setSmallIcon(getIconResource(context));
         builder.setContentTitle("Netpilot 2G/3G/4G Interface");
         builder.setStyle(new NotificationCompat.BigTextStyle().bigText(createContentText(context)));
         notification=builder.build();
		 if (notificationManager==null)
		  notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
         notificationManager.notify(notificationId, notification);
	}

    public static void refresh(Context context) {
        show(context);
    }

    public static void hide(Context context) {
        if (notificationManager==null)
            notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

	/**
	 * Builds HTML, then converts it to styled text. Battery lines are added only while
	 * BatteryService appears in the running service list.
	 */
	private static Spanned createContentText(Context context) {
        StringBuilder text=new StringBuilder();
        text.append("<b><u>"+context.getString(R.string.cfg_107)+"</u></b>: ").
                append(SwitchHelper.getCurrentGeneration(context)).append("G <br/>");
        text.append(StatsHelper.getNetModeSummary(context));


        if ( PreferenceHelper.getBoolean(context, "PREFS_AREAS_STATE", false))
        {
            String val= PreferenceHelper.getString(context,"PREFS_AREA_CURRENT", "");
            // An empty stored area is skipped. checkAreas stores an empty value when areas are
            // turned off.
            if (!val.isEmpty())
               text.append(String.format("<b><u>Area</u></b>: %s <br/>", val));
        }

        if (SwitchHelper.isServiceRunning(context, BatteryService.class.getName()))
        {
         text.append(StatsHelper.getBatterySummary(context));
         text.append(StatsHelper.getBatteryDetails(context));
        }

        return Html.fromHtml(text.toString());
	}

	private static int getIconResource(Context context) {
		// Generation 2 shows the 2G icon. Every other generation, including 4, shows the 3G icon.
		return (SwitchHelper.getCurrentGeneration(context)==2)? R.drawable.tg_2g : R.drawable.tg_3g ;
	}

	private static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context,Settings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for the settings
		// screen on every show.
		return PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}


}
