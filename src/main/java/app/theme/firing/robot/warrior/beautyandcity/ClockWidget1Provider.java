/*
 * Renders a clock face into an off-screen bitmap and pushes it to every placed instance of this
 * widget provider. updateWidget or updateWidgetWithLevel builds RemoteViews by reading the system
 * 12/24-hour setting into the shared DateFormatter, redrawing the background, time, date, AM/PM
 * marker and battery gauge onto one reused static bitmap and canvas, and attaching a click intent
 * that is created on first use. Size constants are fixed once, at class load, from the screen
 * width. All static state (battery level, hour mode, bitmap, canvas, click intent) is shared
 * across calls, so a new battery value must be stored before the redraw that should show it.
 */
package app.theme.firing.robot.warrior.beautyandcity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import unnamed.ClickIntentFactory;
import unnamed.DateFormatter;
import unnamed.FontLoader;
import unnamed.ScreenMetrics;
import unnamed.WidgetUpdater;

public class ClockWidget1Provider extends AppWidgetProvider {

    private static final float baseWidth = (ScreenMetrics.getWidth() > 1000)?480f:400f;
    private static final float aspectRatio = 600f/baseWidth;
    private static final float scale = baseWidth/1080f ;
    /**
     * Worked example for a 720 px screen: baseWidth is 400, aspectRatio 1.5 and scale about 0.37,
     * so widgetWidth is min(266, 400) = 266 and widgetHeight is 399. On screens wider than 1080 px
     * the min caps the width at baseWidth.
     */
    private static final int widgetWidth = Math.min((int) (ScreenMetrics.getWidth() * scale), (int) baseWidth);
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * Holds the last level passed to updateWidgetWithLevel; updateWidget redraws with whatever is
     * stored here, and it reads 0 until a level arrives. drawClock reads it for both the
     * percentage text and the gauge height.
     */
    public static int batteryLevel = 0;

    // Bitmap and canvas reused between updates
    private static Bitmap widgetBitmap = null;
    private static Canvas canvas = null;
    /**
     * Added on every side of the bitmap, so the drawing area starts at (padding, padding) and the
     * centering math below offsets by it.
     */
    private static final int padding = ScreenMetrics.dpToPx(8f);
    /**
     * Written by updateSettings and read by drawClock to decide whether to draw AM/PM, so settings
     * must be refreshed before each render.
     */
    private static boolean is12Hour = false;
    private static PendingIntent clickIntent = null;
    /**
     * Set after the first creation attempt even if the factory returns null, so a null intent is
     * not requested again and the widget then stays without a click handler.
     */
    private static boolean clickIntentReady = false;

    private static final String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Hands the refresh to ClockUpdateService.requestUpdate instead of drawing here; the ids are
     * not needed because pushUpdate targets all instances by component name.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ClockUpdateService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

    }

    /**
     * Called when the first instance of this provider is placed; the matching WidgetUpdater.stop
     * runs in onDisabled.
     */
    @Override
    public void onEnabled(Context context) {
        WidgetUpdater.start(context);
    }

    /**
     * Called when the last instance is removed; the shared bitmap is released before the updater
     * stops.
     */
    @Override
    public void onDisabled(Context context) {
        // Clean up bitmaps to free memory
        releaseBitmaps();
        WidgetUpdater.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * The level is stored before building views because drawClock reads the static field, not a
     * parameter.
     */
    public static void updateWidgetWithLevel(Context context,int batteryValue) {
        batteryLevel = batteryValue;
        RemoteViews views = buildDefaultViews(context);
        pushUpdate(context, views);
    }

    /**
     * Redraws with the battery level stored by the last updateWidgetWithLevel call.
     */
    public static void updateWidget(Context context) {
        RemoteViews views = buildDefaultViews(context);
        pushUpdate(context, views);
    }

    /**
     * Recycles the shared bitmap and drops the canvas that wraps it; once both are null, the next
     * renderBitmap allocates fresh ones. The isRecycled check avoids recycling the same bitmap
     * twice.
     */
    private static void releaseBitmaps() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * updateSettings must run before renderBitmap, because drawing reads the formatter values and
     * is12Hour that it sets. The hour format comes from the system setting inside updateSettings,
     * not from mode24hr.
     */
    private static RemoteViews buildViews(Context context, boolean mode24hr) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // Update graphic item
        updateSettings(context,mode24hr);
        views.setImageViewBitmap(R.id.widget, renderBitmap(context));

        // The click intent is built once and reused by every later update.
        if (!clickIntentReady) {
            clickIntent = ClickIntentFactory.createClickIntent(context);
            clickIntentReady = true;
        }
        if (clickIntent!=null) views.setOnClickPendingIntent(R.id.widget_clock, clickIntent);


        return views;
    }

    /**
     * Passes false for mode24hr; the hour format still follows the system setting.
     */
    private static RemoteViews buildDefaultViews(Context context) {
        return buildViews(context,false);
    }

    /**
     * Checks the system 24-hour setting on every call, so a change takes effect at the next
     * redraw; the chosen hour pattern and is12Hour are kept in step.
     */
    private static void updateSettings(Context context,Boolean mode24hr){
        boolean newIs12Hour = !android.text.format.DateFormat.is24HourFormat(context);
        if (!newIs12Hour) {
            DateFormatter.getInstance().setTimeFormat("HH","mm");
            is12Hour = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh","mm");
            is12Hour = true;
        }
        DateFormatter.getInstance().setDateFormat("MMM","dd","yyyy");
        DateFormatter.getInstance().update(context);
        DateFormatter.getInstance().setDayFormat("EEE");
    }
    /**
     * The bitmap is (widgetWidth + 2 × padding) by (widgetHeight + 2 × padding) and is allocated
     * only when missing.
     */
    private static Bitmap renderBitmap(Context context) {
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(widgetWidth+(padding*2), widgetHeight+(padding*2), Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(widgetBitmap);
        }
        // The reused bitmap still holds the previous frame, so it is cleared first; otherwise old
        // digits and gauge would show through.
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawClock(context);
        return widgetBitmap;
    }

    /**
     * Decodes the background and font overlay on every call, then places all text and the gauge at
     * percentages of the background's size, measured from its top-left corner after it is centered
     * in the padded area.
     */
    private static void drawClock(
            Context context) {

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap logoSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        Bitmap fontOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font);

        Matrix matrix = new Matrix();
        // A factor of 1 leaves the background at its decoded size, so scaledLogo has the same
        // dimensions as logoSrc.
        matrix.postScale(1, 1);

        Bitmap scaledLogo = Bitmap.createBitmap(
                logoSrc,
                0,
                0,
                logoSrc.getWidth(),
                logoSrc.getHeight(),
                matrix,
                true
        );

        int logoWidth = scaledLogo.getWidth();
        int logoHeight = scaledLogo.getHeight();
        // Centers the background in the widget area; for example, a 200 px wide background in a
        // 266 px widget gives logoLeft = padding + 33. A background larger than the widget gives a
        // negative offset, and its edges fall outside the bitmap.
        int logoLeft = padding + ((widgetWidth - logoWidth) / 2);
        int logoTop = padding + ((widgetHeight - logoHeight) / 2);

        canvas.drawBitmap(scaledLogo, logoLeft, logoTop, textPaint);
        // The overlay's top-left sits 10% of the background's width and height in from its
        // top-left corner.
        canvas.drawBitmap(fontOverlay, logoLeft+(int) (logoWidth * 10 / 100f), logoTop+(int) (logoHeight * 10 / 100f), textPaint);
        String ampm = DateFormatter.getInstance().getAmPm();
        String hour = DateFormatter.getInstance().getHour();
        String minute = DateFormatter.getInstance().getMinute();
        String day = DateFormatter.getInstance().getDay();
        String month = DateFormatter.getInstance().getMonth();
        String weekday = DateFormatter.getInstance().getWeekday();

        Rect textBounds = new Rect();

        // This typeface stays on the paint until the date branch replaces it, so the AM/PM and
        // battery text use the date typeface whenever a date was drawn, and the time typeface
        // otherwise.
        textPaint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.time_font_type)));


        // Hour and minute are drawn only when both are non-empty, and they share one size and
        // color.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.time_font_size));
            textPaint.setColor(context.getResources().getColor(R.color.time_font_color));
            textPaint.getTextBounds(hour, 0, hour.length(), textBounds);
            // drawText takes a baseline y, so adding the measured glyph height puts the glyph tops
            // near the 20% line; with logoHeight 400 and glyphs 60 px tall, hourY = logoTop + 80 +
            // 60.
            int hourY = logoTop + (int) (logoHeight * 20 / 100f) + textBounds.height();
            canvas.drawText(hour, logoLeft + (int) (logoWidth * 25 / 100f), hourY, textPaint);

            textPaint.getTextBounds(minute, 0, minute.length(), textBounds);
            int minuteY = logoTop + (int) (logoHeight * 50 / 100f) + textBounds.height();
            canvas.drawText(minute, logoLeft+(int) (logoWidth * 25 / 100f), minuteY, textPaint);
        }

        // All three parts must be non-empty; they are joined as upper-cased weekday, space, month,
        // comma, upper-cased day.
        if (!TextUtils.isEmpty(weekday) && !TextUtils.isEmpty(month)&& !TextUtils.isEmpty(day)) {
            String dateText = weekday.toUpperCase()+ " "+month+","+day.toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(FontLoader.loadTypeface(context,context.getResources().getString(R.string.date_font_type)));
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size));
            textPaint.setColor(context.getResources().getColor(R.color.date_font_color));
            textPaint.getTextBounds(dateText, 0, dateText.length(), textBounds);
            int dateY = logoTop + (int) (logoHeight * 80 / 100f)+textBounds.height();
            canvas.drawText(dateText, logoLeft+(int) (logoWidth * 10 / 100f), dateY, textPaint);
        }

        // Drawn only in 12-hour mode, rotated 90° clockwise about its anchor so it reads top to
        // bottom, 75% across and 35% down.
        if (is12Hour && !TextUtils.isEmpty(ampm)) {
            String ampmText = ampm.toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.ampm_font_size));
            textPaint.setColor(context.getResources().getColor(R.color.date_font_color));
            textPaint.getTextBounds(ampmText, 0, ampmText.length(), textBounds);
            int ampmY = logoTop + (int) (logoHeight * 35 / 100f)+textBounds.height();
            drawRotatedText(canvas,ampmText, logoLeft+(int) (logoWidth * 75 / 100f), ampmY, textPaint,90);
        }

        // Battery percentage text
        textPaint.setColor(context.getResources().getColor(R.color.date_font_color));
        // The percentage is always drawn, even 0% before any level arrives, in the same rotated
        // column as AM/PM but at 50% down.
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_1));
        textPaint.setTextAlign(Paint.Align.LEFT);
        String battText = batteryLevel+"%";
        textPaint.getTextBounds(battText, 0, battText.length(), textBounds);
        int battY = logoTop + (int) (logoHeight * 50 / 100f) + textBounds.height();
        drawRotatedText(canvas,battText, logoLeft+(int) (logoWidth * 75 / 100f), battY, textPaint,90);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.battery_color_1));
        // The gauge is a vertical strip from 61% to 64% of the width that starts 17% down; its
        // height is 55% of logoHeight × (1 − level/100). With level 40 and logoHeight 400 that
        // gives 400 × 0.55 × 0.6 = 132 px, and at 100% the height is zero.
        int left = logoLeft+(int) (scaledLogo.getWidth() * 61 / 100f);
        int top = logoTop+(int) (scaledLogo.getHeight() * 17 / 100f);
        int right = logoLeft+(int) (scaledLogo.getWidth() * 64 / 100f);
        int bottom = top+(int) (scaledLogo.getHeight() * 55 / 100f*(1f-(batteryLevel/100f)));
        canvas.drawRect(left,top, right, bottom, fillPaint);
    }
    /**
     * Targeting the provider's ComponentName sends the same views to every placed instance at
     * once.
     */
    private static void pushUpdate(Context context, RemoteViews views) {
        ComponentName cn = new ComponentName(context, ClockWidget1Provider.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        wm.updateAppWidget(cn, views);
    }

    // Draws text rotated by angle degrees around (x, y)
    static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint,float angle) {
        // The rotation pivots on the text anchor, and the inverse rotation afterwards returns the
        // shared canvas to normal so later draws are not rotated; an angle of 0 skips both.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }
}
