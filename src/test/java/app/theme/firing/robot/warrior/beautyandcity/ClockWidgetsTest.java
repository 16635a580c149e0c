/*
 * Robolectric tests that draw the widgets with native graphics and check pixels of the bitmaps
 * they show. Text is found by counting pixels of its colour in a region. The battery bar is
 * measured by its height in one column. The battery icon is checked by one pixel, compared with
 * the first pixel of each icon's art. Battery levels come from a sticky broadcast that
 * ClockUpdateService reads, and recorded service starts are run by hand. Other cases check
 * DateFormatter's fields after each provider's update, and when the minute alarm is set and
 * cancelled.
 */
package app.theme.firing.robot.warrior.beautyandcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.DateFormatter;

/**
 * The widgets as a 1080-px-wide phone shows them: widget 1 draws its 480x600 background at
 * (24, 24), widget 3 its background scaled to 540x800 at (24, 24).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowComponentAppWidgetManager.class, instrumentedPackages = "unnamed")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetsTest {

    /**
     * The bar column sits 62% across widget 1's 480-px background, after its 24-px margin: 24 +
     * 297 = 321.
     */
    private static final int BAR_X = 24 + 480 * 62 / 100;
    /**
     * The icon point sits 15% across widget 3's 540-px background plus 30 px, after its margin: 24
     * + 81 + 30 = 135.
     */
    private static final int ICON_X = 24 + 540 * 15 / 100 + 30;
    /**
     * 24 + 400 = 424 px down, the row where the icon is read at ICON_X.
     */
    private static final int ICON_Y = 24 + 400;

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * The broadcast is sticky, so ClockUpdateService's registerReceiver(null, ...) returns it
     * later. With scale 100, level 30 gives 30 * 100 / 100 = 30%.
     */
    private void setBattery(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        context.sendStickyBroadcast(battery);
    }

    /** Runs each requested start of ClockUpdateService, as the system would. */
    private void runRequestedUpdates() {
        Intent started;
        // Drains every recorded start until none is left, so every update the code requested gets
        // run.
        while ((started = shadowOf(context).getNextStartedService()) != null) {
            assertEquals(ClockUpdateService.class.getName(), started.getComponent().getClassName());
            // Each start gets a fresh instance, built, created and started with the recorded
            // intent.
            Robolectric.buildService(ClockUpdateService.class, started).create().startCommand(0, 1);
        }
    }

    private Bitmap shown(int widgetId, int imageId) {
        ImageView image = host.getViewFor(widgetId).findViewById(imageId);
        // The cast holds only while the provider puts a bitmap on the image view.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private int colour(int colorId) {
        return context.getResources().getColor(colorId);
    }

    private int artColour(int drawableId) {
        // Icons are told apart by this single pixel, so the checks hold only while each art's
        // first pixel differs.
        return BitmapFactory.decodeResource(context.getResources(), drawableId).getPixel(0, 0);
    }

    /**
     * Counts exact colour matches in the half-open box [left, right) x [top, bottom). Blended edge
     * pixels are not counted.
     */
    private static int count(Bitmap bitmap, int colour, int left, int top, int right, int bottom) {
        int found = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) == colour) found++;
            }
        }
        return found;
    }

    private int barHeight(Bitmap widget1) {
        // Counts bar-coloured pixels in the single column BAR_X over the widget's full height.
        return count(widget1, colour(R.color.battery_color_1), BAR_X, 0, BAR_X + 1, widget1.getHeight());
    }

    @Test
    public void widget1ShowsTimeDateAndABarThatFallsAsTheLevelRises() {
        setBattery(30);
        int[] ids = host.createWidgets(ClockWidget1Provider.class, R.layout.widget_main, 2);
        runRequestedUpdates();

        Bitmap shown = shown(ids[0], R.id.widget);
        // Expects the time colour in the 480x480 square below the margin, and the date colour in
        // the 120-px band under it. More than 100 and 20 matching pixels mean text was drawn
        // there.
        assertTrue(count(shown, colour(R.color.time_font_color), 24, 24, 504, 504) > 100);
        assertTrue(count(shown, colour(R.color.date_font_color), 24, 504, 504, 624) > 20);
        // The bar shows the drained part. At 30% it is 330 * 70 / 100 = 231 px, allowing 2 px for
        // rounding.
        assertEquals(330 * 70 / 100, barHeight(shown), 2);
        // Both placed widgets get the same picture.
        assertTrue(shown.sameAs(shown(ids[1], R.id.widget)));

        setBattery(80);
        ClockUpdateService.requestUpdate(context);
        runRequestedUpdates();
        // At 80% the bar shrinks to 330 * 20 / 100 = 66 px.
        assertEquals(330 * 20 / 100, barHeight(shown(ids[0], R.id.widget)), 2);
    }

    @Test
    public void widget3ShowsTimeAndTheBatteryIconOfTheLevel() {
        setBattery(40);
        int id = host.createWidget(ClockWidget3Provider.class, R.layout.widget_main_3);
        runRequestedUpdates();

        Bitmap shown = shown(id, R.id.widget_3);
        // Widget 3 draws its time in the date colour, in the strip 300 to 380 px across.
        assertTrue(count(shown, colour(R.color.date_font_color), 300, 200, 380, 500) > 100);
        // 40% falls in the bucket that ends at 50, so the icon is baterry_50.
        assertEquals(artColour(R.drawable.baterry_50), shown.getPixel(ICON_X, ICON_Y));
        assertTrue(count(shown, colour(R.color.battery_color_3), 24, 560, 564, 680) > 20);
    }

    @Test
    public void widget3BatteryIconBucketsEndAtTheirLevel() {
        // No broadcast is needed, since each level is passed straight to updateWidget.
        int id = host.createWidget(ClockWidget3Provider.class, R.layout.widget_main_3);
        // Each bucket includes its upper end: 25 shows baterry_25, while 26 already shows
        // baterry_50. At 101 the pixel matches the background art, so no icon covers that spot.
        int[][] levelAndIcon = {
                {25, R.drawable.baterry_25}, {26, R.drawable.baterry_50},
                {50, R.drawable.baterry_50}, {51, R.drawable.baterry_75},
                {75, R.drawable.baterry_75}, {76, R.drawable.baterry_100},
                {100, R.drawable.baterry_100}, {101, R.drawable.widget_bg_3},
        };
        for (int[] each : levelAndIcon) {
            ClockWidget3Provider.updateWidget(context, each[0]);
            assertEquals("level " + each[0], artColour(each[1]), shown(id, R.id.widget_3).getPixel(ICON_X, ICON_Y));
        }
    }

    @Test
    public void dateFormatterFollowsTheClockSettingAndThePatternSetLast() {
        // Fixes the clock at 15:07, so the expected 12-hour and 24-hour fields are known in
        // advance.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 7).getTimeInMillis());
        DateFormatter formatter = DateFormatter.getInstance();

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Widget 1's update reads the 12-hour setting and sets its patterns, giving "03" and "PM"
        // for 15:07.
        ClockWidget1Provider.updateWidgetWithLevel(context, 50);
        assertEquals("03", formatter.getHour());
        assertEquals("PM", formatter.getAmPm());
        assertEquals("WED Dec,16", formatter.getWeekday().toUpperCase() + " " + formatter.getMonth() + "," + formatter.getDay());

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        // Widget 3's update replaces widget 1's patterns on the shared formatter. The month and
        // weekday are now spelled out in full and the hour runs to 24.
        ClockWidget3Provider.updateWidget(context, 50);
        assertEquals("15:07", formatter.getHour() + ":" + formatter.getMinute());
        assertEquals("December 16 2026", formatter.getMonth() + " " + formatter.getDay() + " " + formatter.getYear());
        assertEquals("Wednesday", formatter.getWeekday());
    }

    @Test
    public void placingAWidgetStartsAMinuteRefreshThatRedrawsBothWidgets() throws Exception {
        setBattery(55);
        int id1 = host.createWidget(ClockWidget1Provider.class, R.layout.widget_main);
        int id3 = host.createWidget(ClockWidget3Provider.class, R.layout.widget_main_3);
        // Placing the widgets requests updates. Clearing them leaves only the start sent by the
        // alarm to run.
        shadowOf(context).clearStartedServices();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(60000, alarm.getIntervalMs());
        // The alarm repeats every minute, and its first firing lands on a whole minute.
        assertEquals(0, alarm.getTriggerAtMs() % 60000);
        ShadowPendingIntent refresh = shadowOf(alarm.operation);
        assertTrue(refresh.isServiceIntent());
        assertEquals(ClockUpdateService.class.getName(), refresh.getSavedIntent().getComponent().getClassName());

        // Sending the alarm's intent records a service start, which runRequestedUpdates then runs.
        alarm.operation.send();
        runRequestedUpdates();
        // At 55% the bar is 330 * 45 / 100 = 148 px, and 55 falls in the 51-75 icon bucket.
        assertEquals(330 * 45 / 100, barHeight(shown(id1, R.id.widget)), 2);
        assertEquals(artColour(R.drawable.baterry_75), shown(id3, R.id.widget_3).getPixel(ICON_X, ICON_Y));
    }

    @Test
    public void theRefreshStopsOnlyWithTheLastWidgetOfBothKinds() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no widget placed, enabling and then disabling leaves no alarm.
        new ClockWidget1Provider().onEnabled(context);
        new ClockWidget1Provider().onDisabled(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // A placed widget 3 keeps the alarm alive through widget 1's onDisabled.
        host.createWidget(ClockWidget3Provider.class, R.layout.widget_main_3);
        new ClockWidget1Provider().onDisabled(context);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
