/*
 * Each broadcast makes the receiver read the timer from the default preferences. While time
 * remains, it schedules a wakeup alarm that broadcasts back to this same receiver and posts an
 * ongoing notification with the stop time. Once no time remains, it stops playback and turns the
 * timer off. clearNotification undoes both: it removes the notification and cancels the alarm
 * through the same PendingIntent that schedules it.
 */
package com.quavaren.wallaby;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.quavaren.wallaby.feature.SleepTimer;

/**
 * Runs the sleep timer: when the timer is set it waits for the expiry with AlarmManager and shows
 * a notification with the time playback stops; at the expiry it stops playback and turns the
 * timer off.
 */
public class SleepTimerReceiver extends BroadcastReceiver {

    /**
     * One fixed id, so each new notification replaces the last one and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "sleep_timer";

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getExpiryIntent(context));
    }

    /**
     * Request code 0 and the same explicit intent give a matching PendingIntent every time, so a
     * new alarm replaces the pending one and AlarmManager.cancel finds it.
     */
    private static PendingIntent getExpiryIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, SleepTimerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With the timer off, a broadcast is ignored, so an alarm left over from a timer that was
        // turned off since does nothing.
        if (SleepTimer.getSetting(preferences) == SleepTimer.SETTING_OFF) {
            return;
        }
        long remaining = SleepTimer.getTimeRemaining(preferences);
        if (remaining > 0) {
            // For example, 30 minutes left at 21:00 sets the alarm for 21:30, and the notification
            // shows 21:30 in the device's time format.
            long expiration = System.currentTimeMillis() + remaining;
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP, expiration, getExpiryIntent(context));
            showNotification(context, context.getString(R.string.sleep_timer_notification,
                    DateFormat.getTimeFormat(context).format(expiration)));
        } else {
            // Zero or less remaining means the expiry has been reached, so playback stops and the
            // setting returns to off.
            Playback.getInstance(context).stop();
            SleepTimer.setSleepTimer(context, preferences, SleepTimer.SETTING_OFF);
        }
    }

    private static void showNotification(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android O and later need a channel before they post; creating it again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.sleep_timer_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.sleep_timer_title))
                .setContentText(text)
                .setOngoing(true)
                .build());
    }
}
