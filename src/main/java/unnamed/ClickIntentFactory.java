/*
 * Builds the tap action for a clock widget. It wraps an intent for the alarms screen in an
 * immutable pending intent, but only after checking that some installed activity resolves that
 * intent.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class ClickIntentFactory {

    /**
     * Opens the device's clock app; null when no installed app shows alarms.
     */
    public static PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        // A widget's tap starts the activity from outside any activity task, so the intent needs a
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
