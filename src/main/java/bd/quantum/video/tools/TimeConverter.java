/*
 * Parses a date-time string into Unix seconds, reading it at a fixed +05:30 offset.
 */
package bd.quantum.video.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeConverter {
    public static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm";

    public static long getUnixTime(String format, String dateTime) {
        long timestamp = 0L;
        // A null format becomes an empty pattern.
        SimpleDateFormat formatter = new SimpleDateFormat(format != null ? format : "", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        try {
            // With FORMAT_DEFAULT, "1970-01-01 05:30" parses to 0 ms; a parse failure also leaves
            // timestamp at 0.
            Date date = formatter.parse(dateTime);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // convert milliseconds to seconds
        return timestamp / 1000L;
    }

}
