/*
 * Robolectric tests of the DeviceAndSystem singleton. Before each test the game activity is set
 * up, which gives the singleton its activity. Each test drives one feature through the platform
 * services' shadows: alarm-based local notifications, device identity and network facts,
 * vibration, the clipboard, opening links, and the wake and Wi-Fi locks. Shadow setters provide
 * the device state that each check depends on.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.fenlania.offroadlegendsfree.OffroadLegends;
import com.fenlania.offroadlegendsfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndSystemTest {
    private ActivityController<OffroadLegends> controller;
    private OffroadLegends game;
    /**
     * The shared singleton; the activity built in startGame is the one it uses.
     */
    private final DeviceAndSystem device = DeviceAndSystem.getInstance();

    @Before
    public void startGame() {
        // setup runs the activity to resumed. The wake-lock test later steps its lifecycle through
        // controller.
        controller = Robolectric.buildActivity(OffroadLegends.class).setup();
        game = controller.get();
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        long now = System.currentTimeMillis();
        // Delays are in seconds: 60 becomes a trigger about 60,000 ms after now, checked with
        // 5,000 ms of slack.
        device.addLocalNotification("daily", 60, "Title", "Text");
        device.addLocalNotification("weekly", 600, "Other", "Other text");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The earliest alarm is the 60-second one, so it belongs to the daily notification.
        ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(daily.getTriggerAtMs() - now - 60_000) < 5_000);

        // Sending the alarm's PendingIntent and then idling the looper delivers the broadcast that
        // posts the notification under the hashCode of its id.
        daily.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("daily".hashCode());
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        // Tapping the notification must open the game activity.
        assertEquals(OffroadLegends.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling by id removes only that id's alarm; the weekly one at about 600,000 ms stays
        // scheduled.
        device.cancelLocalNotifications("daily");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - now - 600_000) < 5_000);
    }

    @Test
    public void deviceFacts() {
        // Granted first, because reading the phone's device id requires this permission.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35AB");
        // The id comes back prefixed with imei and lower-cased, so 35AB gives imei35ab.
        assertEquals("imei35ab", device.GetDeviceID());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
        assertEquals("invalid id", device.GetDeviceID());

        ShadowBuild.setDevice("racer");
        ShadowBuild.setModel("R1");
        // Device and model are joined by a space. The OS string is android followed by the SDK
        // level the test runs under.
        assertEquals("racer R1", device.GetDeviceType());
        assertEquals("android 35", device.getOS());

        // Each address may be empty. An IPv4 address must not be in 127.x, and an IPv6 address
        // must be upper-case hex and colons.
        assertTrue(device.getLocalIp4Address().matches("|(?!127\\.)\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertTrue(device.getLocalIp6Address().matches("|[0-9A-F:]+"));

        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(vibrator).setHasVibrator(false);
        // Vibrate still runs a 250 ms vibration even when the device reports having no vibrator.
        assertFalse(device.HasVibrator());
        device.Vibrate();
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clipboardTextIsTheFirstItemOfThePrimaryClip() {
        // Returns null while the clipboard has no primary clip; afterwards it returns the text of
        // the clip's first item.
        assertNull(device.getClipBoardText());
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", "copied"));
        assertEquals("copied", device.getClipBoardText());
    }

    @Test
    public void openURLNeedsANetwork() {
        // Clears activities started during setup, such as the sign-in screen, so the next one read
        // is the opened link.
        shadowOf(game).clearNextStartedActivities();
        assertTrue(device.OpenURL("https://example.com/news"));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/news"), opened.getData());

        // With no active network, OpenURL returns false and starts nothing. A toast is posted
        // instead and becomes visible after the looper idles.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(device.isActiveNetworkConnection());
        assertFalse(device.OpenURL("https://example.com/news"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
    }

    @Test
    public void wakeLockFollowsAutoPowerSaveAndTheLifecycle() {
        // Turning auto power save off acquires a wake lock. Stopping the activity releases it, and
        // starting the activity takes it again.
        device.SetAutoPowerSave(false);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.pause().stop();
        assertFalse(wakeLock.isHeld());
        controller.start();
        assertTrue(wakeLock.isHeld());
        // Turning power save back on keeps the lock until a delay passes, here within 15 seconds
        // of looper time.
        device.SetAutoPowerSave(true);
        assertTrue(wakeLock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void wifiLockIsHeldInHighPerformanceMode() {
        WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
        // Enabling twice must still hold only one lock, so repeat calls do not stack; disabling
        // then releases it.
        device.SetHighPerformanceWifiMode(true);
        device.SetHighPerformanceWifiMode(true);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        device.SetHighPerformanceWifiMode(false);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
