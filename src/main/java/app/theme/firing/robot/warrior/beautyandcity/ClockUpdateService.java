package app.theme.firing.robot.warrior.beautyandcity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Redraws both clock widgets with the current battery level, then stops.
 */
public class ClockUpdateService extends Service {

    public static void requestUpdate(Context context) {
        context.startService(new Intent(context, ClockUpdateService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int level = readBatteryLevel();
        ClockWidget1Provider.updateWidgetWithLevel(this, level);
        ClockWidget3Provider.updateWidget(this, level);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The battery percentage from the sticky battery broadcast; the last level drawn when there
     * is none.
     */
    private int readBatteryLevel() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return ClockWidget1Provider.batteryLevel;
        }
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
