/*
 * Turns a millisecond time into a label. A time on the current or previous local calendar day gets
 * the app's "today" or "yesterday" string. Any other time, future days included, is formatted with
 * the given SimpleDateFormat pattern.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.Context;

import com.ralromex.selfie.beautycamera.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateFormatter {

    public static String formatDateLabel(Context ctx, long timeStamp, String format) {
        String sDate = "";

        try {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            // Local days come from each moment's offset, daylight saving included, divided into
            // 86,400,000 ms days. Example: offset 3,600,000 and timeStamp 82,800,000 give day 1.
            long now = System.currentTimeMillis();
            long day_start = (now + tz.getOffset(now)) / 86400000;
            long imagetime_start = (timeStamp + tz.getOffset(timeStamp)) / 86400000;
            // Zero means the same local day and -1 the day before. Example: day 1 against a
            // current day 2 gives -1.
            long imagetime_distance = imagetime_start - day_start;
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            sDate = dateFormat.format(timeStamp);
            if (imagetime_distance == 0) {
                sDate = ctx.getString(R.string.album_today);
            } else if (imagetime_distance == -1) {
                sDate = ctx.getString(R.string.album_yesterday);
            }
        } catch (Exception e) {
            // A failure such as an invalid pattern is logged, and sDate keeps its initial value.
            e.printStackTrace();
        }

        return sDate;
    }

}
