package com.mivorio.dev711371.app839063;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the feeds: reads RFC 822 dates (RSS), ISO 8601 dates (Atom, dc:date) and its own
 * format, in which it writes the times the app stores (UTC, so they sort as text).
 */
public final class DateParser {

    private static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String NOW = "yyyy-MM-dd HH:mm:ss";
    /**
     * Tried in order. A pattern counts only if it reads the whole text, so "yyyy" never matches a
     * full date.
     */
    private static final String[] FORMATS = {TIMESTAMP, NOW,
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"};

    private DateParser() {
    }

    private static SimpleDateFormat format(String pattern) {
        // Locale.US reads English day and month names whatever the device's language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // A text without a zone is read as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Rejects out-of-range fields, such as month 13, instead of rolling them over.
        format.setLenient(false);
        return format;
    }

    /**
     * The time now, to the second, in this class's own format.
     */
    static String now() {
        return format(NOW).format(new Date());
    }

    /**
     * The time now, to the millisecond, in this class's own format.
     */
    static String currentTimestamp() {
        return format(TIMESTAMP).format(new Date());
    }

    /**
     * The date of the text, or null when no known format reads all of it.
     */
    static Date parse(String text) {
        String date = text.trim();
        // 'T' at index 10 follows a "yyyy-MM-dd" date, so only ISO date-times are rewritten.
        if (date.indexOf('T') == 10) {
            // ISO 8601: drop fractions of a second and write the zone as RFC 822 does
            date = date.replaceFirst("(:\\d\\d)\\.\\d+", "$1").replaceFirst("Z$", "+0000")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        }
        for (String pattern : FORMATS) {
            ParsePosition position = new ParsePosition(0);
            Date parsed = format(pattern).parse(date, position);
            if (parsed != null && position.getIndex() == date.length()) {
                return parsed;
            }
        }
        return null;
    }

    /**
     * How long before now the date was, for example "5 minutes ago".
     */
    static String getTimeAgo(Date date, Date now) {
        // Differences under a minute are given in minutes, not seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
