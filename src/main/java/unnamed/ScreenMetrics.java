package unnamed;

import android.content.res.Resources;

/**
 * Screen size from the system's display metrics, for callers that have no Context (static
 * initialisers).
 */
public class ScreenMetrics {

    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
