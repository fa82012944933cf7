package com.daldero.common.net;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.daldero.common.RootUtils;

import java.util.ArrayList;

/**
 * The phone's preferred network types, as Android numbers them, and the platform switches
 * (mobile data, Wi-Fi, sync, Bluetooth, airplane mode) that the app turns on and off.
 */
public class NetworkSettings {

    /**
     * One preferred network type: its platform number and a short name. toString gives the name,
     * so spinners show it.
     */
    public static class NetworkMode {
        public final int id;
        public final String name;

        public NetworkMode(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final NetworkMode[] MODES = {
            new NetworkMode(0, "3G preferred"),
            new NetworkMode(1, "2G only"),
            new NetworkMode(2, "3G only"),
            new NetworkMode(3, "2G/3G auto"),
            new NetworkMode(9, "4G/3G/2G"),
            new NetworkMode(11, "4G only"),
            new NetworkMode(12, "4G/3G")
    };

    public static NetworkMode[] getModes() {
        return MODES.clone();
    }

    /**
     * The element of modes with the given id, or null when none has it.
     */
    public static NetworkMode findMode(int id, NetworkMode[] modes) {
        for (NetworkMode mode : modes) {
            if (mode.id == id)
                return mode;
        }
        return null;
    }

    /**
     * The short name of a preferred network type; -1 (no change) gives "-", a type not offered
     * gives its number.
     */
    public static String getModeName(int type) {
        NetworkMode mode = findMode(type, MODES);
        return mode != null ? mode.name : type == -1 ? "-" : String.valueOf(type);
    }

    /**
     * The preferred network type set now. Multi-SIM phones store one value per SIM ("9,9"); the
     * first is taken. Unset gives 0 (3G preferred), the platform's own default.
     */
    public static int getNetworkType(Context context) {
        String value = Settings.Global.getString(context.getContentResolver(), "preferred_network_mode");
        try {
            return Integer.parseInt(value.split(",")[0].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The generation (2, 3 or 4) that a preferred network type reaches at most.
     */
    public static int toGeneration(int type) {
        switch (type) {
            case 1:  // GSM only
            case 5:  // CDMA only
                return 2;
            case 8:  // LTE/CDMA/EVDO
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 17:
            case 19:
            case 20:
                return 4;
            default:
                return type > 21 ? 4 : 3;
        }
    }

    /**
     * The generation (2, 3 or 4) of the network the phone is on now; 0 when it is on none.
     */
    public static int getGeneration(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? tm.getDataNetworkType() : tm.getNetworkType();
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * True while any interface is tethered, as the platform's sticky tether-state broadcast
     * lists them.
     */
    public static boolean isTetheringActive(Context context) {
        Intent state = context.getApplicationContext().registerReceiver(null,
                new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
        if (state == null)
            return false;
        ArrayList<String> active = state.getStringArrayListExtra("tetherArray");
        return active != null && !active.isEmpty();
    }

    /**
     * Through TelephonyManager; where the app may not (no system permission), through root.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            tm.setDataEnabled(enabled);
        } catch (SecurityException e) {
            RootUtils.runAsRoot("svc data " + (enabled ? "enable" : "disable"));
        }
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
    }

    public static void setSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    /**
     * Does nothing on a phone without Bluetooth.
     */
    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;
        if (enabled)
            adapter.enable();
        else
            adapter.disable();
    }

    /**
     * Writes the global setting and tells the system; where the app may not (no system
     * permission), the same through root.
     */
    public static void setAirplaneMode(Context context, boolean enabled) {
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", enabled);
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            RootUtils.runAsRoot("settings put global airplane_mode_on " + (enabled ? 1 : 0)
                    + "; am broadcast -a " + Intent.ACTION_AIRPLANE_MODE_CHANGED + " --ez state " + enabled);
        }
    }
}
