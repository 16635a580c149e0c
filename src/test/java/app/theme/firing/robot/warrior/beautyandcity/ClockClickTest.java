/*
 * Robolectric tests of the widgets' tap action. When an activity is registered for the show-alarms
 * action, tapping widget 1 starts it. When none is registered, widget 3 gets no click listener.
 * Widgets are placed in the shadow widget host and drawn by calling the providers' update methods
 * directly. ShadowComponentAppWidgetManager routes component-wide updates to the placed ids.
 */
package app.theme.firing.robot.warrior.beautyandcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.AlarmClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Each provider keeps its click intent once made, so each case here uses a provider of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowComponentAppWidgetManager.class)
public class ClockClickTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow host places widgets and inflates the views they are given, so tests can click
     * them or inspect them.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    @Test
    public void tappingWidget1OpensTheClockApp() {
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.AlarmsActivity");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(clock);
        IntentFilter showAlarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        // Registers the filter that a clock app declares for its alarms screen, so the resolve
        // check in ClickIntentFactory finds an activity.
        showAlarms.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(clock, showAlarms);

        int id = host.createWidget(ClockWidget1Provider.class, R.layout.widget_main);
        // Draws the widget and sets its tap action. The level only affects the drawing.
        ClockWidget1Provider.updateWidgetWithLevel(context, 50);
        // The click sends the pending intent, and Robolectric records the activity it starts.
        host.getViewFor(id).findViewById(R.id.widget_clock).performClick();

        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(context).getNextStartedActivity().getAction());
    }

    @Test
    public void widget3HasNoClickWithoutAClockApp() {
        // No activity is registered in this case, so the click intent is null.
        int id = host.createWidget(ClockWidget3Provider.class, R.layout.widget_main_3);
        ClockWidget3Provider.updateWidget(context, 50);

        assertFalse(host.getViewFor(id).findViewById(R.id.widget_clock_3).hasOnClickListeners());
    }
}
