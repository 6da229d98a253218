/*
 * Checks DateFormatter, which names a day relative to today and compares calendar days, and
 * NinePatchUtils, which turns the black marker pixels on a bitmap's top row and left column into
 * stretch segments and a drawable that excludes that one-pixel border.
 */
package com.selvevik.os11.mutitheme.free;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;

import com.selvevik.os11.mutitheme.free.util.DateFormatter;
import com.selvevik.os11.mutitheme.free.util.NinePatchUtils;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormatTest extends AppFixture {

    /**
     * GregorianCalendar months start at 0, so at(2020, 0, 15, 12, 0) is 15 January 2020, noon.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void datesAreNamedRelativeToToday() {
        Calendar day = Calendar.getInstance();
        assertEquals("Today", DateFormatter.formatDate(day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Yesterday", DateFormatter.formatDate(day.getTimeInMillis()));
        // Three days back is named by its weekday; a date from 2020 falls back to the short date
        // format.
        day.add(Calendar.DAY_OF_YEAR, -2);
        assertEquals(new SimpleDateFormat("EEEE").format(day.getTime()), DateFormatter.formatDate(day.getTimeInMillis()));
        long old = at(2020, Calendar.JANUARY, 15, 12, 0);
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(old), DateFormatter.formatDate(old));

        // One minute after midnight and one minute before the next midnight are the same day; the
        // same date a year apart is not.
        assertFalse(DateFormatter.isDifferentDay(at(2020, 0, 15, 0, 1), at(2020, 0, 15, 23, 59)));
        assertTrue(DateFormatter.isDifferentDay(at(2020, 0, 15, 23, 59), at(2020, 0, 16, 0, 1)));
        assertTrue(DateFormatter.isDifferentDay(at(2020, 0, 15, 12, 0), at(2021, 0, 15, 12, 0)));
    }

    @Test
    public void ninePatchSegmentsComeFromBlackMarkers() {
        Bitmap bitmap = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Top markers at x 3, 4, 5 and 8 give horizontal segments 2 to 5 and 7 to 8: the border
        // column is dropped, shifting each start left by one, and each end is exclusive.
        for (int x : new int[]{3, 4, 5, 8}) {
            bitmap.setPixel(x, 0, Color.BLACK);
        }
        // Left markers at y 2 and 3 give the vertical segment 1 to 3.
        bitmap.setPixel(0, 2, Color.BLACK);
        bitmap.setPixel(0, 3, Color.BLACK);
        // translucent black is no marker
        bitmap.setPixel(0, 4, 0x80000000);
        NinePatchUtils.Patches patches = NinePatchUtils.computePatches(bitmap);
        assertSegments(patches.horizontalSegments, 2, 5, 7, 8);
        assertSegments(patches.verticalSegments, 1, 3);

        NinePatchDrawable drawable = NinePatchUtils.createDrawable(app.getResources(), bitmap);
        // The 10 by 6 bitmap loses its one-pixel border on each side, leaving 8 by 4.
        assertEquals(8, drawable.getIntrinsicWidth());
        assertEquals(4, drawable.getIntrinsicHeight());
    }

    /**
     * The bounds are read as start and end pairs, one pair per expected segment, in order.
     */
    static void assertSegments(List<NinePatchUtils.Segment> segments, int... bounds) {
        assertEquals(bounds.length / 2, segments.size());
        for (int i = 0; i < segments.size(); i++) {
            assertEquals(bounds[2 * i], segments.get(i).start);
            assertEquals(bounds[2 * i + 1], segments.get(i).end);
        }
    }
}
