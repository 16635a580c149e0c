package app.theme.firing.robot.warrior.beautyandcity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test-only stand-in for the host: Robolectric does not implement
 * updateAppWidget(ComponentName, RemoteViews), so it is handed to every placed widget of that
 * provider, as the launcher does.
 */
@Implements(AppWidgetManager.class)
public class ShadowComponentAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
