/*
 * Wraps Android device services behind one shared instance: scheduling and cancelling local
 * notifications through AlarmManager, checking connectivity and opening URLs, holding a screen
 * wake lock and a Wi-Fi lock, and reading device identifiers, clipboard text, vibrator support and
 * local IP addresses. Init must run first, because most methods reach system services through the
 * static activity it stores, and notifications also need the icon and launch class it records. The
 * wake lock is created lazily by SetAutoPowerSave and then re-acquired and released by onStart and
 * onStop while power saving is off.
 */
package com.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class DeviceAndSystem {

    /**
     * Static, so every instance and the getInstance singleton share the activity set by Init;
     * methods that use it without a null check fail if called before Init.
     */
    public static Activity activity;
    private final boolean mDebugMode = false;
    private String NOTIFICATION_CHANNEL_ID;
    private String NOTIFICATION_CHANNEL_NAME;
    /**
     * Set by the first createNotificationChannel call, so the channel is registered at most once
     * per instance.
     */
    private boolean createdNotificationChannel;

    public DeviceAndSystem() {
        this.createdNotificationChannel = false;
        this.NOTIFICATION_CHANNEL_ID = "DEFAULT_CHANNEL_ID";
        this.NOTIFICATION_CHANNEL_NAME = "Default Category";
    }

    private static DeviceAndSystem instance = null;
    /**
     * Creates the shared instance lazily on the first call; the public constructor can still make
     * separate instances, which share only the static fields.
     */
    public static DeviceAndSystem getInstance() {
        if(instance == null)
            instance = new DeviceAndSystem();

        return instance;
    }

    /**
     * Re-acquires the screen wake lock when the activity starts, but only while power saving is
     * off and after SetAutoPowerSave has created the lock.
     */
    public void onStart() {
        if(wakeLock != null && !autoPowerSave){
            wakeLock.acquire();
        }
    }

    /**
     * Releases the lock under the same condition as onStart, so the screen may sleep while the
     * activity is stopped.
     */
    public void onStop() {
        if(wakeLock != null && !autoPowerSave){
            wakeLock.release();
        }
    }

    /**
     * Stores the activity in the static field, the small-icon resource used for notifications, and
     * the activity class that tapping a notification opens.
     */
    public void Init(Activity activity, Class<?> cls, int resId) {
        this.activity = activity;
        this.icon = resId;
        mainClass = cls;
        Log.i("game", "DeviceAndSysetem - Init/icon: " + resId);
    }

    /**
     * The guard is set before the version check, so on releases older than API 26 later calls also
     * return at once.
     */
    private void createNotificationChannel() {
        if (createdNotificationChannel)
            return;

        createdNotificationChannel = true;
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * From Android 12 (API 31) every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
     * is added; for example FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE there
     * and stays unchanged on older releases.
     */
    private int modifyPendingIntentFlag(int _flag){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            return (_flag | PendingIntent.FLAG_IMMUTABLE);

        return _flag;
    }

    /**
     * Schedules a notification to appear time seconds from now: the built Notification travels as
     * an extra in a broadcast to NotificationPublisher, which the alarm fires. For example, time =
     * 3600 sets an RTC_WAKEUP alarm one hour after the current wall-clock time, and the alarm
     * wakes the device if it is asleep.
     */
    public void addLocalNotification(String id, int time, String title, String message) {
        createNotificationChannel();

        _log("addLocalNotification id=" + id + "  time = " + time + " title = " + title + " message = " + message);

        Intent notificationIntent = new Intent(activity, mainClass);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares, and refreshes,
        // this one content intent that opens mainClass.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID).setSmallIcon(icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setContentText(message)
                .build();

        notification.defaults |= Notification.DEFAULT_SOUND;

        Intent publisherIntent = new Intent(activity, NotificationPublisher.class);
        publisherIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        publisherIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        _log("addLocalNotification intent=" + publisherIntent.toUri(0));
        // The request code id.hashCode() lets a later call with the same id replace this pending
        // broadcast, with FLAG_UPDATE_CURRENT updating its extras, and lets
        // cancelLocalNotifications find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id.hashCode(), publisherIntent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));


        Calendar calendar = Calendar.getInstance();
        // A zero or negative time gives a trigger time at or before now, and AlarmManager then
        // fires the alarm right away.
        calendar.add(Calendar.SECOND, time);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * PendingIntent matching ignores extras, so the same target class and request code
     * id.hashCode() as in addLocalNotification are enough to find the scheduled alarm. A
     * notification that is already showing is not removed.
     */
    public void cancelLocalNotifications(String id){
        _log("cancelLocalNotifications id=" + id);
        Intent intent = new Intent(activity, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id.hashCode(), intent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private int icon = 0;

    /**
     * True only when there is an active network and it reports connected; when there is no active
     * network the info is null and the result is false.
     */
    public boolean isActiveNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * The result reflects only connectivity: an exception from parsing the URL or starting the
     * activity is swallowed and true is still returned.
     */
    public boolean OpenURL(String strUrl) {
        if (isActiveNetworkConnection()) {
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));

                activity.startActivity(viewIntent);
            } catch (Exception e) {}
            return true;
        } else {        // if there is no internet connection
            // A Toast must be shown from the main thread, so the message is posted there through
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Unfortunately, the requested url is not available. Please, check your internet connection!", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }
    /**
     * True lets the screen sleep; false keeps it bright through the wake lock. Because it starts
     * true, the lock is not created until power saving is first turned off.
     */
    private boolean autoPowerSave = true;

    /**
     * Does nothing when the flag is unchanged. Turning power saving off acquires the lock at once;
     * turning it on releases the lock 15000 ms (15 s) later, through a Handler created inside
     * runOnUiThread so the release runs on the UI thread. Errors are logged, not thrown.
     */
    public void SetAutoPowerSave(boolean flag) {
        if(autoPowerSave == flag)
            return;

        autoPowerSave = flag;
        try {

            if(wakeLock == null)
                wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My WakeLock");
            if(!flag) {
                wakeLock.acquire();
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        wakeLock.release();
                                    } catch (Exception e) {
                                        Log.i("game","SetAutoPowerSave - excep - " + e.toString());
                                    }
                                }
                            }, 15000);
                        } catch (Exception e) {
                            Log.i("game","SetAutoPowerSave - excep - " + e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.i("game","SetAutoPowerSave - excep - " + e.toString());
        }
    }

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Non-null exactly while the high-performance Wi-Fi mode is on; SetHighPerformanceWifiMode
     * uses its presence as the on/off state.
     */
    private WifiManager.WifiLock mWifiLock = null;
    private static Class<?> mainClass;

    /**
     * Prefers the telephony device ID with the prefix "IMEI", then the hardware serial with the
     * prefix "SER", then "invalid id". The result is lowercased with Locale.ROOT so it does not
     * depend on the device language; for example, a serial "AB12" yields "serab12".
     */
    public String GetDeviceID() {

        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
                // Empty IDs and the listed sentinel strings are treated as absent, so the serial
                // fallback is tried next.
                if (id != null && id.length() == 0 || id.equals("000000000000000") || id.equals("0"))
                    id = null;
                else
                    id = "IMEI" + id;
            }
        } catch (Exception exc) {
            Log.i("game","TelephonyManager error ex: " + exc);
        }

        if (id == null && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            id = Build.SERIAL;
            // Same filtering as for the telephony ID, with "unknown" also rejected.
            if (id != null && id.length() == 0 || id.equals("000000000000000") || id.equals("0") || id.equals("unknown"))
                id = null;
            else
                id = "SER" + id;
        }

        if (id == null)
            id = "invalid id";

        id = id.toLowerCase(Locale.ROOT);

        return id;
    }

    public String GetDeviceType() {
        return Build.DEVICE + " " + Build.MODEL;
    }

    public String getOS() {
        // Reports the API level, for example "android 33" on API 33.
        return "android " + Build.VERSION.SDK_INT;
    }

    public String getCountryCode() {
        // The region code of the default locale, which can be empty when that locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns null before Init or when the clipboard holds no items; otherwise returns the first
     * item, with coerceToText turning URI or intent items into text.
     */
    public String getClipBoardText(){
        if(activity == null)
        return null;
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if(clip == null || clip.getItemCount() == 0)
            return null;
        return clip.getItemAt(0).coerceToText(activity).toString();
    }

    /**
     * Vibrator.hasVibrator exists only from Honeycomb (API 11), so older releases are assumed to
     * have a vibrator.
     */
    public boolean HasVibrator() {

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            return true;

        Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        return v.hasVibrator();
    }

    public void Vibrate() {
        Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(250);
    }

    public String getLocalIp4Address() {
        return getLocalIpAddress(true);
    }

    public String getLocalIp6Address() {
        return getLocalIpAddress(false);
    }

    /**
     * Returns the first matching address found across all interfaces. For IPv4 that is any
     * non-loopback address; for IPv6 it skips link-local, site-local and multicast addresses, cuts
     * off the zone suffix and uppercases the rest. For example, "2001:db8::5%wlan0" gives
     * "2001:DB8::5", while "fe80::1%wlan0" is skipped. Returns null before Init, and "" when
     * nothing matches or enumeration throws.
     */
    public String getLocalIpAddress(boolean is4) {
        if(activity == null)
            return null;
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The text form decides the address family, because only IPv6 text
                        // contains ':'.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (is4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                if(addr.isLinkLocalAddress() || addr.isSiteLocalAddress() || addr.isMulticastAddress())
                                    continue;
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } // eat exceptions
        catch (Exception ex) { }

        return "";
    }

    /**
     * When the flag equals (mWifiLock != null) there is nothing to do. True creates and acquires a
     * lock, low-latency from API 29 and high-performance below; false releases it and drops the
     * reference, so a later true builds a new one.
     */
    public void SetHighPerformanceWifiMode(boolean flag) {
        if(flag == (mWifiLock != null))
            return;

        try {
            if(mWifiLock == null) {
                // Low-latency WiFi lock on API 29+, high-performance lock below
                mWifiLock = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).createWifiLock((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY : WifiManager.WIFI_MODE_FULL_HIGH_PERF, "My WifiLock");
                mWifiLock.acquire();
                _log("wifilock acquired. isHeld()" + mWifiLock.isHeld());
            } else {
                mWifiLock.release();
                _log("wifilock released. isHeld()" + mWifiLock.isHeld());
                mWifiLock = null;
            }
        } catch (Exception e) {
            Log.i("game","SetHighPerformanceWifiMode - excep - " + e.toString());
        }
    }

    private void _log(String str) {
        if(mDebugMode)
            Log.i("game", "DeviceAndSystem - "+str);
    }
}
