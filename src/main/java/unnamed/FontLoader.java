package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    /**
     * The typeface of the font file at the asset path name.
     */
    public static Typeface loadTypeface(Context context, String name) {
        return Typeface.createFromAsset(context.getAssets(), name);
    }
}
