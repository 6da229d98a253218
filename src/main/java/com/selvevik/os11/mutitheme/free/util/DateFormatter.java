/*
 * Turns timestamps into short labels, comparing calendar days in the device's default time zone,
 * and also holds a keyboard-hiding helper. formatDate walks backward from now by shifting one
 * Calendar, so its checks must stay in this order: today, yesterday, then the weekday window.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {

    /**
     * "Today", "Yesterday", the weekday within the last week, else the short date.
     */
    public static String formatDate(long date) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(date);
        Calendar today = Calendar.getInstance();
        if (!isDifferentDay(date, today.getTimeInMillis())) {
            return "Today";
        }
        // today now holds the same clock time one day earlier.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (!isDifferentDay(date, today.getTimeInMillis())) {
            return "Yesterday";
        }
        // Six days back from now, truncated to midnight. With now on day D, weekday names cover
        // D-6 through D-2, because D and D-1 already matched Today or Yesterday.
        today.add(Calendar.DAY_OF_YEAR, -5);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The date < now test sends timestamps in the future to the short date instead of a
        // weekday.
        if (day.after(today) && date < System.currentTimeMillis()) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(day.getTime());
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(day.getTime());
    }

    public static String formatTime(long date) {
        // Always a 24-hour clock, whatever the locale's usual style.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static boolean isDifferentDay(long date1, long date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(date2);
        // Both fields are needed, because the same day of year in different years is a different
        // day.
        return c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)
                || c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
