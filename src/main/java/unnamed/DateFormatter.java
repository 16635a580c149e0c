/*
 * Formats one stored instant into the separate fields that the clock widgets draw. update captures
 * the time and the locale, and the setters choose a pattern for each field. Each getter then
 * formats the stored instant, so a getter should follow both update and the setter for its field.
 * Because one instance is shared, patterns set while drawing one widget stay in force for the
 * other until they are set again.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time of the last update, given in the SimpleDateFormat patterns set when a getter is
 * called. One instance is shared by both widgets.
 */
public class DateFormatter {

    /**
     * It is created eagerly, so getInstance needs no locking and always returns the same object.
     */
    private static final DateFormatter instance = new DateFormatter();

    /**
     * These defaults hold until a setter runs: 24-hour hour, zero-padded minute, short month name,
     * two-digit day, four-digit year and short weekday name.
     */
    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MMM";
    private String dayPattern = "dd";
    private String yearPattern = "yyyy";
    private String weekdayPattern = "EEE";
    /**
     * Set at creation, so getters return the load time if update has never been called.
     */
    private Date time = new Date();
    private Locale locale = Locale.getDefault();

    public static DateFormatter getInstance() {
        return instance;
    }

    public void setTimeFormat(String hourPattern, String minutePattern) {
        this.hourPattern = hourPattern;
        this.minutePattern = minutePattern;
    }

    public void setDateFormat(String monthPattern, String dayPattern, String yearPattern) {
        this.monthPattern = monthPattern;
        this.dayPattern = dayPattern;
        this.yearPattern = yearPattern;
    }

    public void setDayFormat(String weekdayPattern) {
        this.weekdayPattern = weekdayPattern;
    }

    /**
     * Takes the current time, in the locale of the context's configuration.
     */
    public void update(Context context) {
        time = new Date(System.currentTimeMillis());
        // Month and weekday names and the AM/PM marker come out in this locale.
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    public String getHour() {
        return format(hourPattern);
    }

    public String getMinute() {
        return format(minutePattern);
    }

    public String getAmPm() {
        // The pattern here is fixed rather than settable. At 15:07 in an English locale it gives
        // "PM".
        return format("a");
    }

    public String getYear() {
        return format(yearPattern);
    }

    public String getDay() {
        return format(dayPattern);
    }

    public String getMonth() {
        return format(monthPattern);
    }

    public String getWeekday() {
        return format(weekdayPattern);
    }

    private String format(String pattern) {
        // A new formatter on each call, so it always uses the current pattern and locale.
        return new SimpleDateFormat(pattern, locale).format(time);
    }
}
