/*
 * Same widget pipeline with a larger, taller face. updateWidget stores the battery level, sets the
 * hour mode and date formats on the shared DateFormatter, clears the reused static bitmap, and
 * draws a background scaled by 1.5. It then draws a battery icon chosen by level with its
 * percentage, followed by the time, date and AM/PM, and pushes the views to all instances.
 * drawClock and drawBattery each compute the background's position in the same way. drawBattery
 * draws on the static canvas, so it depends on renderBitmap having created that canvas first.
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

public class ClockWidget3Provider extends AppWidgetProvider {

    private static final float baseWidth = (ScreenMetrics.getWidth() > 1000)?540f:450f;
    private static final float aspectRatio = 800f/baseWidth;
    private static final float scale = baseWidth/1080f ;
    /**
     * Worked example for a 720 px screen: baseWidth is 450 and scale 450/1080, so widgetWidth is
     * min(300, 450) = 300; aspectRatio 800/450 ≈ 1.78 gives widgetHeight 533.
     */
    private static final int widgetWidth = Math.min((int) (ScreenMetrics.getWidth() * scale), (int) baseWidth);
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * Written only by updateSettings from updateWidget's argument and read by drawBattery; its
     * starting value of 0 selects the lowest icon.
     */
    public static int batteryLevel = 0;

    // Bitmap and canvas reused between updates
    private static Bitmap widgetBitmap = null;
    private static Canvas canvas = null;
    private static final int padding = ScreenMetrics.dpToPx(8f);
    /**
     * Set by updateSettings before each render and read by drawClock to decide whether AM/PM is
     * drawn.
     */
    private static boolean is12Hour = false;
    private static PendingIntent clickIntent = null;
    /**
     * Set after the first factory call even if it returns null, so creation is never retried.
     */
    private static boolean clickIntentReady = false;

    private static final String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Hands the refresh to ClockUpdateService.requestUpdate; the passed ids are not used because
     * pushUpdate targets all instances.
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
     * Runs when the first instance is placed; the matching WidgetUpdater.stop is in onDisabled.
     */
    @Override
    public void onEnabled(Context context) {
        WidgetUpdater.start(context);
    }

    /**
     * Runs when the last instance is removed: it frees the shared bitmap, then stops the updater.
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
     * The only redraw entry point, so every redraw must supply the battery value.
     */
    public static void updateWidget(Context context,int batteryValue) {
        RemoteViews views = buildViews(context,batteryValue);
        pushUpdate(context, views);
    }

    /**
     * Recycles the bitmap and drops the canvas that wraps it, so the next render allocates both
     * again.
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
     * updateSettings stores batt before renderBitmap runs, so drawBattery sees the new level in
     * the same pass.
     */
    private static RemoteViews buildViews(Context context,int batt) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_3);
        updateSettings(context,batt);
        views.setImageViewBitmap(R.id.widget_3, renderBitmap(context));

        if (!clickIntentReady) {
            clickIntent = ClickIntentFactory.createClickIntent(context);
            clickIntentReady = true;
        }
        if (clickIntent!=null) views.setOnClickPendingIntent(R.id.widget_clock_3, clickIntent);


        return views;
    }
    /**
     * Besides the hour mode and formats, this also commits the battery level; month and weekday
     * use longer patterns than in the 480 px clock.
     */
    private static void updateSettings(Context context,int batt){
        boolean newIs12Hour = !android.text.format.DateFormat.is24HourFormat(context);
        if (!newIs12Hour) {
            DateFormatter.getInstance().setTimeFormat("HH","mm");
            is12Hour = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh","mm");
            is12Hour = true;
        }
        batteryLevel = batt;
        DateFormatter.getInstance().setDateFormat("MMMM","dd","yyyy");
        DateFormatter.getInstance().update(context);
        DateFormatter.getInstance().setDayFormat("EEEE");
    }
    /**
     * Lazily allocates a bitmap of (widgetWidth + 2 × padding) by (widgetHeight + 2 × padding) and
     * clears it each time, because it still holds the previous frame.
     */
    private static Bitmap renderBitmap(Context context) {
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(widgetWidth+(padding*2), widgetHeight+(padding*2), Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(widgetBitmap);
        }
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawClock(context);
        return widgetBitmap;
    }

    /**
     * Layout order is background, then battery, then text, so the text lands on top of the icon.
     * Every position is a percentage of the scaled background's size.
     */
    private static void drawClock(
            Context context) {

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap logoSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);

        Matrix matrix = new Matrix();
        // Enlarges the decoded background by 1.5; a 200 × 300 source becomes 300 × 450, smoothed
        // because the filter flag is true.
        matrix.postScale(1.5f, 1.5f);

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
        // Centers the enlarged background; with a 300 px background in a 300 px widget, logoLeft
        // is just padding, and a larger background gets a negative offset.
        int logoLeft = padding+((widgetWidth - logoWidth) / 2);
        int logoTop = padding+((widgetHeight - logoHeight) / 2);

        canvas.drawBitmap(scaledLogo, logoLeft, logoTop, textPaint);
        // drawBattery decodes and scales the background again only to recompute this same
        // geometry.
        drawBattery(context);
        String ampm = DateFormatter.getInstance().getAmPm();
        String hour = DateFormatter.getInstance().getHour();
        String minute = DateFormatter.getInstance().getMinute();
        String year = DateFormatter.getInstance().getYear();
        String day = DateFormatter.getInstance().getDay();
        String month = DateFormatter.getInstance().getMonth();
        String weekday = DateFormatter.getInstance().getWeekday();

        Rect textBounds = new Rect();

        // A single typeface serves all the text drawn below.
        textPaint.setTypeface(FontLoader.loadTypeface(context, context.getResources().getString(R.string.date_font_type)));

        // Time is joined as hour, colon, minute and rotated 90° clockwise so it runs downward from
        // its anchor, 50% across and 4% down.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            String timeText = hour+":"+minute;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.time_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.date_font_color));
            textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
            int timeY = logoTop + (int) (logoHeight * 4 / 100f)+textBounds.height();
            drawRotatedText(canvas,timeText, logoLeft+(int) (logoWidth * 50 / 100f), timeY, textPaint,90);
        }

        // The weekday must be non-empty even though it is not part of the text.
        if (!TextUtils.isEmpty(weekday) && !TextUtils.isEmpty(month)&& !TextUtils.isEmpty(day)) {
            String dateText = month+ " "+day+" "+year;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.date_font_color));
            textPaint.getTextBounds(dateText, 0, dateText.length(), textBounds);
            int dateY = logoTop + (int) (logoHeight * 45 / 100f)+textBounds.height();
            // A −90° rotation turns the text counter-clockwise, so the date reads bottom to top
            // from its anchor, 35% across and 45% down.
            drawRotatedText(canvas,dateText, logoLeft+(int) (logoWidth * 35 / 100f), dateY, textPaint,-90);
        }

        // AM/PM is not rotated; its baseline sits 8% down plus its glyph height, aligned with the
        // time column at 50% across.
        if (is12Hour && !TextUtils.isEmpty(ampm)) {
            String ampmText = ampm.toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.ampm_font_size_3));
            textPaint.setColor(context.getResources().getColor(R.color.date_font_color));
            textPaint.getTextBounds(ampmText, 0, ampmText.length(), textBounds);
            int ampmY = logoTop + (int) (logoHeight * 8 / 100f) + textBounds.height();
            canvas.drawText(ampmText, logoLeft + (int) (logoWidth * 50 / 100f), ampmY, textPaint);
        }
    }
    /**
     * Draws on the static canvas, so calling it before renderBitmap has created that canvas throws
     * a NullPointerException.
     */
    public static void drawBattery(Context context){
        Bitmap logoSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 1.5f);
        Bitmap scaledLogo = Bitmap.createBitmap(
                logoSrc,
                0,
                0,
                logoSrc.getWidth(),
                logoSrc.getHeight(),
                matrix,
                true
        );

        // All four icons are decoded and scaled on every call, with the same 1.5 matrix so they
        // keep their proportion to the background; only one is drawn.
        Bitmap batt25 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_25);
        Bitmap batt50 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_50);
        Bitmap batt75 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_75);
        Bitmap batt100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_100);

        Bitmap scale25 = Bitmap.createBitmap(
                batt25,
                0,
                0,
                batt25.getWidth(),
                batt25.getHeight(),
                matrix,
                true
        );
        Bitmap scale50 = Bitmap.createBitmap(
                batt50,
                0,
                0,
                batt50.getWidth(),
                batt50.getHeight(),
                matrix,
                true
        );
        Bitmap scale75 = Bitmap.createBitmap(
                batt75,
                0,
                0,
                batt75.getWidth(),
                batt75.getHeight(),
                matrix,
                true
        );
        Bitmap scale100 = Bitmap.createBitmap(
                batt100,
                0,
                0,
                batt100.getWidth(),
                batt100.getHeight(),
                matrix,
                true
        );

        int logoWidth = scaledLogo.getWidth();
        int logoHeight = scaledLogo.getHeight();
        int logoLeft = padding+((widgetWidth - logoWidth) / 2);
        int logoTop = padding+((widgetHeight - logoHeight) / 2);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Icon choice by level: 25 or below (including 0) uses the first, 26–50 the second, 51–75
        // the third, and 76–100 the fourth; above 100 no icon is drawn. The icon sits 15% in from
        // the left and is centered vertically; with logoHeight 450 and a 150 px icon it starts 150
        // px below logoTop.
        if(batteryLevel<=25) canvas.drawBitmap(scale25, logoWidth*15/100f + logoLeft, (logoHeight-scale25.getHeight())/2 + logoTop, textPaint);
        if(batteryLevel>25 && batteryLevel<=50) canvas.drawBitmap(scale50, logoWidth*15/100f + logoLeft, (logoHeight-scale50.getHeight())/2 + logoTop, textPaint);
        if(batteryLevel>50 && batteryLevel<=75) canvas.drawBitmap(scale75, logoWidth*15/100f + logoLeft, (logoHeight-scale75.getHeight())/2 + logoTop, textPaint);
        if(batteryLevel>75 && batteryLevel<=100) canvas.drawBitmap(scale100, logoWidth*15/100f + logoLeft, (logoHeight-scale100.getHeight())/2 + logoTop, textPaint);

        Rect textBounds = new Rect();
        // CENTER alignment makes x the middle of the percentage text, placed 45% across with its
        // baseline at 70% down plus the glyph height.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontLoader.loadTypeface(context,context.getResources().getString(R.string.battery_font_type_3)));
        textPaint.setColor(context.getResources().getColor(R.color.battery_color_3));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_3));
        String battText = batteryLevel+"%";
        textPaint.getTextBounds(battText, 0, battText.length(), textBounds);
        int battY = logoTop + (int) (logoHeight * 70 / 100f) + textBounds.height();
        canvas.drawText(battText,logoLeft + (int) (logoWidth * 45 / 100f), battY, textPaint);
    }
    /**
     * Updates every placed instance of this provider with the same views.
     */
    private static void pushUpdate(Context context, RemoteViews views) {
        ComponentName cn = new ComponentName(context, ClockWidget3Provider.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        wm.updateAppWidget(cn, views);
    }

    // Draws text rotated by angle degrees around (x, y)
    static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint,float angle) {
        // The canvas is rotated about the anchor and then rotated back, so later draws on the
        // shared canvas stay upright; an angle of 0 skips both rotations.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }
}
