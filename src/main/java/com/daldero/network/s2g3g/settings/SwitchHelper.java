/*
 * Reads the app's switch settings from PreferenceHelper and uses them to decide whether a mobile
 * network generation change may go ahead, and to start or stop the helper services that react to
 * screen and battery events. requestSwitch runs the tethering and call checks in order and then
 * passes the request to a Sender that schedules it. initializeServices applies every stored
 * setting in a fixed order: services, app list broadcast, sync and schedule alarms, the
 * notification panel and the areas check. Most of the other methods read one preference each, with
 * defaults that differ between some of them.
 */
package com.daldero.network.s2g3g.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.ListIterator;

import com.daldero.common.AppListStore;
import com.daldero.common.LogUtils;
import com.daldero.common.PackageUtils;
import com.daldero.common.battery.BatteryInfo;
import com.daldero.common.net.NetworkSettings;
import com.daldero.network.s2g3g.settings.notification.NetworkNotification;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;
import com.daldero.network.s2g3g.settings.services.BatteryService;
import com.daldero.network.s2g3g.settings.services.ScreenService;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.stats.StatsHelper;

public class SwitchHelper {

	/**
	 * Returns true when tethering is not active, or when the DONT_SWITCH_ON_TETHERING preference
	 * (default true) is off. When the switch is refused, the message is logged and shown as a
	 * toast only if SHOW_TOAST_MESSAGES is set.
	 */
	public static boolean checkTetheringAllowed(Context context) {
        boolean result=true;
        if ( PreferenceHelper.getBoolean(context, "DONT_SWITCH_ON_TETHERING", true) )
            result=!NetworkSettings.isTetheringActive(context);

        if (!result)
            LogUtils.logMessage(context,"Netpilot->2G3G", context.getString(R.string.cfg_055), isShowToastMessages(context),false);

        return result;
	}

	/**
	 * The reason is used only in the debug log. With the preference unset the check is on, so any
	 * connected WiFi blocks the change.
	 */
	public static boolean checkWifiAllowed(Context context, String reason) {
        boolean result=true;
        if (PreferenceHelper.getBoolean(context, "PREFS_DONT_SWITCH_IF_WIFI_IS_CONNECTED", true) && isWifiConnected(context))
        {
            LogUtils.logDebug(context,"Netpilot->2G3G", "Network change canceled, WiFi connection is active. Reason: "+ reason);
            result=false;
        }

        return result;
	}

    /**
     * Both ringing and off-hook count as an active call, so a switch is refused for an incoming
     * call as well as one in progress.
     */
    public static boolean isCallActive(Context context) {
         boolean callActive=false;
         TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK ||
                 tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
             LogUtils.logDebug(context,"Netpilot->2G3G", "Network change cancelled (there is a call active)");
             callActive = true;
         }

         return callActive;
    }

    /**
     * Copies ENABLE_APPLICATION_LIST into the app list state key first, so the broadcast intent
     * built from the shared preferences carries the current value.
     */
    public static void broadcastAppListState(Context context) {
        boolean appVal = PreferenceHelper.getBoolean(context, "ENABLE_APPLICATION_LIST", false);
        PreferenceHelper.setBoolean(context, AppListStore.EXTRA_APPLST_STATE, appVal);
        context.sendBroadcast(AppListStore.createAppListIntent(PreferenceHelper.getSharedPreferences(context)));
    }


	/**
	 * Any exception from the connectivity service is swallowed and reported as no WiFi connection,
	 * and so is a null active network.
	 */
	public static boolean isWifiConnected(Context context) {
        boolean wifiConnected=false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo=connManager.getActiveNetworkInfo();
            if (networkInfo!=null)
            {
                if (networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    wifiConnected = true;

                }
            }
        }
        catch (Exception e)
        {
        }

        return wifiConnected;
	}

	public static void applyTheme(Activity activity) {
        if (PreferenceHelper.getBoolean(activity, "PREFS_THEME", false))
            activity.setTheme(android.R.style.Theme_Holo_Light);
        else activity.setTheme(android.R.style.Theme_Holo);       
	}	    
	
	/**
	 * Runs each manager in sequence. The final status message is always shown as a toast, whatever
	 * SHOW_TOAST_MESSAGES says.
	 */
	public static void initializeServices(Context context) {
		manageScreenService(context);
        applyNothing(context);
		manageBatteryService(context);
        broadcastAppListState(context);
        manageSyncService(context);
        manageScheduleService(context);
        manageShortcutPanel(context);
        checkAreas(context);
        LogUtils.logMessage(context,"Netpilot->2G3G",context.getString(R.string.cfg_026), true,false);
	}

    /**
     * Unlike the WiFi check, the tethering and call checks are made here, before anything is
     * scheduled. Either one failing drops the request without a return value.
     */
    public static void requestSwitch(Context context, int delay,int networkType, boolean confirmBeforeChange,boolean transferRateEnabled, String reason) {
        if (checkTetheringAllowed(context))
        {
            if (!isCallActive(context))
            {
                {
                    Sender sender = new Sender();
                    // Cancels any alarm the Sender had pending before scheduling, so only the
                    // latest request stays queued.
                    sender.cancelAlarm(context);
                    sender.addExtra("CONFIRM_BEFORE_CHANGE", confirmBeforeChange);
                    sender.addExtra("NETWORK_TRANSFER_RATE_STATE", transferRateEnabled);
                    // A null reason is stored as "-", so the extra always holds a string.
                    sender.addExtra("EXTRA_CHANGE_REASON", reason==null? "-":reason);
                    sender.scheduleSwitch(context, delay,networkType);
                }
            }
        }

    }



	  /**
	   * Returns true when the generation of the requested network type differs from the current
	   * one. For example, if both map to generation 3, it returns false.
	   */
	  public static boolean needsNetworkChange(Context context, int networkType) {
	        boolean result=true;
	        // Above JELLY_BEAN the generation comes from the network type; otherwise from
	        // getGeneration. getCurrentGeneration branches the same way, and the two must stay
	        // alike.
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
	        {
	            int current=NetworkSettings.toGeneration(NetworkSettings.getNetworkType(context));
	            if (current==NetworkSettings.toGeneration(networkType))
	                result=false;
	        }
	        else
	        {
	            int current=NetworkSettings.getGeneration(context);
	            if (current==NetworkSettings.toGeneration(networkType))
                    result=false;
            }
            return result;
	    }

    /**
     * Uses the same version branch as needsNetworkChange, so the notification and the switch
     * decision report the same generation.
     */
    public static int getCurrentGeneration(Context context) {

        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.JELLY_BEAN)
         return NetworkSettings.toGeneration(NetworkSettings.getNetworkType(context));
        else
         return NetworkSettings.getGeneration(context);
    }


	/**
	 * Matches the fully qualified class name against every running service in the system list. It
	 * stops at the first match and returns false if the list has no match.
	 */
	public static boolean isServiceRunning(Context context, String serviceName)
	{
		boolean running=false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> svcs = manager.getRunningServices(Integer.MAX_VALUE);
		ListIterator<ActivityManager.RunningServiceInfo> iter = svcs.listIterator();
		while (iter.hasNext()) {
			ActivityManager.RunningServiceInfo ri =iter.next();
			if (ri.service.getClassName().equals(serviceName))
              	    {
              	    	running=true;
              	    	break;
              	    }
        }
        return running;
	}

    /**
     * Only starts the screen service when it is not already running. It stops it whenever the
     * preference is off, even if it was not running. Errors are logged rather than thrown.
     */
    public static void manageScreenService(Context context) {
        try
        {
            boolean value=PreferenceHelper.getBoolean(context, "ENABLE_SCREEN_EVENTS", false);
            Intent service=new Intent(context,ScreenService.class);
            if (value)
            {
                if ( !isServiceRunning(context,ScreenService.class.getName()))
                {
                    LogUtils.logMessage(context,"","Creating Screen service because is not running",false,false);
                    context.startService(service);
                }
            }
            else
            {
                context.stopService(service);
            }
        }
        catch (Exception e)
        {
            LogUtils.logError(context,"","Error: "+e.getMessage(),e,false,true,false);
        }
    }

    public static void applyNothing(Context context) {}

	
	/**
	 * The level trigger is read with a default of true, so with its key unset the service branch
	 * is taken.
	 */
	public static void manageBatteryService(Context context) {
        try
        {
          boolean switchCharging=PreferenceHelper.getBoolean(context, "CHANGE_TO_3G_WHEN_CHARGING", false);
          boolean switchUnplugged=isChangeTo2gWhenUnplugged(context);
          boolean switchBattery=isChangeTo2gOnSpecifiedLevelStatus(context);
          boolean enabledStats=PreferenceHelper.getBoolean(context,"PREFS_STATS_BATTERY_STATE",false);

            if (switchBattery || switchCharging || switchUnplugged || enabledStats)
           {
               // Once any trigger is on, the stats flag is stored as true. Later calls then keep
               // the service running even after all triggers are turned off, unless that flag is
               // cleared somewhere else.
               PreferenceHelper.setBoolean(context,"PREFS_STATS_BATTERY_STATE",true);
               if (StatsHelper.isBatteryStatsDisabled(context))
                   StatsHelper.recordBatteryUnplug(context,false);

               Intent batteryService=new Intent(context, BatteryService.class);
               if (!isServiceRunning(context,BatteryService.class.getName()))
               {
                   LogUtils.logMessage(context,"","Creating Battery service because is not running",false,false);
                   // Starts and stops the service through the application context, so the service
                   // is not tied to a caller's lifetime.
                   context.getApplicationContext().startService(batteryService);
               }
           }
            else
            if (!(switchBattery || switchCharging || switchUnplugged || enabledStats))
            {
               StatsHelper.recordBatteryUnplug(context,true);
               context.getApplicationContext().stopService(new Intent(context, BatteryService.class));
            }

        }
        catch (Exception e)
        {
         LogUtils.logError(context,"","Error: "+e.getMessage(),e,false,true,false);
        }
	}
	
	
	/**
	 * A SYNC_INTERVAL of 0 cancels both the activation and the deactivation alarms. Any other
	 * value, positive or negative, schedules activation one second (1000 ms) from now. The
	 * interval itself is not used here.
	 */
	public static void manageSyncService(Context context) {
	  int interval = PreferenceHelper.getInt(context, "SYNC_INTERVAL", 0);
      if (interval==0)
      {
          SyncActivation.cancelAlarm(context);
          SyncDeactivation.cancelAlarm(context);
      }
      else
      	 SyncActivation.scheduleAlarm(context,System.currentTimeMillis()+1000);
	}
	
	public static void manageScheduleService(Context context)
	{
		try {
          boolean enabled=PreferenceHelper.getBoolean(context, "PREFS_SCHEDULE_STATE", false);

          // Applies the alarms before purging deleted items, so both steps work on the same store.
          // Any failure is logged and shown as a toast.
          ScheduleItemStore store=new ScheduleItemStore(context);
          store.applyAlarms(enabled);
          store.purgeDeleted();

		}
		catch (Exception e)
		{
           LogUtils.logError(context,"Netpilot->2G3G", e.getMessage(),e,true,true,false);   
		}
	}

	/**
	 * The preference defaults to true, so the panel is shown unless the user turned it off.
	 */
	public static void manageShortcutPanel(Context context)
	{
      boolean enabled=PreferenceHelper.getBoolean(context,"PREFS_SHOW_SHORTCUT_NOTIFY_PANEL",true);
      if (enabled)
         NetworkNotification.show(context);
        else
         NetworkNotification.hide(context);
	}
    
    public static void checkAreas(Context context) {
      boolean enabled=PreferenceHelper.getBoolean(context, "PREFS_AREAS_STATE",true);
      if (enabled)
      {
          // Areas need the package com.daldero.android.apps. Without it the feature is switched
          // off instead of failing later.
          if( !PackageUtils.isPackageInstalled(context, "com.daldero.android.apps"))
          {
              PreferenceHelper.setBoolean(context, "PREFS_AREAS_STATE", false);
              LogUtils.logMessage(context,"Netpilot->2G3G",context.getString(R.string.cfg_105),false,true);
          }
      }
     else
      PreferenceHelper.setString(context, "PREFS_AREA_CURRENT","");
    }

    /**
     * Example: with a minimum of 40, a discharging battery at 40 gives false, one at 41 gives
     * true, and a charging battery at 10 gives true. Any exception while reading the battery also
     * gives false.
     */
    public static boolean isBatteryLevelAllowed(Context context) {
        boolean allowed=true;
        try
        {
            if (PreferenceHelper.getBoolean(context, "CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS",false))
            {
                int minLevel= PreferenceHelper.getInt(context, "CHANGE_TO_2G_ON_SPECIFIED_LEVEL",40);
                BatteryInfo info=new BatteryInfo(context);
                // not allowed while discharging at or below the configured level
                if (!info.isCharging() && info.getLevel() <= minLevel)
                    allowed = false;

            }

        }
        catch (Exception e)
        {
            LogUtils.logError(context,"Netpilot->2G3G", e.getMessage(),e,true,false,false);
            allowed=false;
        }

        return allowed;
    }

    public static int getSwitchDelay(Context context) {
        return  PreferenceHelper.getInt(context,"SWICTH_DELAY", 0) ;
    }


    public static String getSwitchDelayUnit(Context context) {
        return PreferenceHelper.getString(context, "SWITCH_DELAY_UNIT","s");
    }

    public static boolean isNetworkModeOnScreenOn(Context context) {
        return PreferenceHelper.getBoolean(context,"NETWORK_MODE_ON_SCREEN_ON",false);
    }

    public static boolean isSet3gOnWifiDisconnect(Context context) {
        return PreferenceHelper.getBoolean(context,"SET_3G_ON_WIFI_DISCONNECT",false);
    }

    public static boolean isSetTo2gOnWifiConnected(Context context) {
        return PreferenceHelper.getBoolean(context,"SET_TO_2G_ON_WIFI_CONNECTED",true);
    }

    public static boolean isChangeTo3gWhenCharging(Context context) {
        return PreferenceHelper.getBoolean(context,"CHANGE_TO_3G_WHEN_CHARGING",false);
    }

    public static boolean isChangeTo2gWhenUnplugged(Context context) {
       return PreferenceHelper.getBoolean(context,"CHANGE_TO_2G_WHEN_UNPLUGGED",false);
    }

    public static boolean isConfirmBeforeChange(Context context) {
         return PreferenceHelper.getBoolean(context, "CONFIRM_BEFORE_CHANGE",false);
    }

    public static boolean isNetworkTransferRateEnabled(Context context) {
        return PreferenceHelper.getBoolean(context,"NETWORK_TRANSFER_RATE_STATE",false);
    }

    /**
     * Its default is true, while isBatteryLevelAllowed reads the same key with a default of false.
     */
    public static boolean isChangeTo2gOnSpecifiedLevelStatus(Context context) {
        return PreferenceHelper.getBoolean(context, "CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS",true);
    }

    public static int getChangeTo2gLevel(Context context) {
         return PreferenceHelper.getInt(context,"CHANGE_TO_2G_ON_SPECIFIED_LEVEL",40);
    }

    /**
     * Defaults to 1 here and 0 for the unlock mode. NetworkNotification uses these two values as
     * the targets of its two buttons.
     */
    public static int getNetworkModeOnScreenOff(Context context) {
        return PreferenceHelper.getInt(context,"NETWORK_MODE_ON_SCREEN_OFF",1);
    }

    public static int getNetworkModeOnScreenUnlock(Context context) {
        return PreferenceHelper.getInt(context,"NETWORK_MODE_ON_SCREEN_UNLOCK",0);
    }


    public static boolean isShowShortcutNotifyPanel(Context context) {
      return PreferenceHelper.getBoolean(context,"PREFS_SHOW_SHORTCUT_NOTIFY_PANEL",true);
    }

    public static boolean isShowToastMessages(Context context) {
        return PreferenceHelper.getBoolean(context,"SHOW_TOAST_MESSAGES",false);
    }

    /**
     * Cancels through a fresh Sender without scheduling anything new.
     */
    public static void cancelPendingSwitch(Context context) {
                Sender sender=new Sender();
                sender.cancelAlarm(context);
    }
}
