/*
 * Schedules and cancels the repeating alarm that refreshes both clock widgets. start sets the
 * first firing at the next whole minute and repeats it every minute. stop leaves the alarm running
 * while either provider still has a placed widget. Both build the same pending intent, so the
 * alarm that start sets is the one that cancel matches.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.theme.firing.robot.warrior.beautyandcity.ClockUpdateService;
import app.theme.firing.robot.warrior.beautyandcity.ClockWidget1Provider;
import app.theme.firing.robot.warrior.beautyandcity.ClockWidget3Provider;

/**
 * The once-a-minute refresh that both widget providers share: an alarm that starts
 * ClockUpdateService.
 */
public class WidgetUpdater {

    private static final long INTERVAL_MS = 60 * 1000L;

    public static void start(Context context) {
        long now = System.currentTimeMillis();
        // Rounds down to the current minute, then adds one minute. For now = 90 500 ms this gives
        // 90 500 - 30 500 + 60 000 = 120 000.
        long nextMinute = now - (now % INTERVAL_MS) + INTERVAL_MS;
        // RTC does not wake the device, so a firing due during sleep is delivered when the device
        // next wakes.
        alarmManager(context).setRepeating(AlarmManager.RTC, nextMinute, INTERVAL_MS, refreshIntent(context));
    }

    /**
     * Cancels the refresh once neither provider has a placed widget left.
     */
    public static void stop(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager.getAppWidgetIds(new ComponentName(context, ClockWidget1Provider.class)).length > 0
                || manager.getAppWidgetIds(new ComponentName(context, ClockWidget3Provider.class)).length > 0) {
            return;
        }
        alarmManager(context).cancel(refreshIntent(context));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent refreshIntent(Context context) {
        Intent intent = new Intent(context, ClockUpdateService.class);
        // Each call passes the same component, request code 0 and flags, so the system hands back
        // a matching pending intent. A repeated start therefore replaces the earlier alarm instead
        // of adding a second one.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
