package de.mitalio.utils;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities to convert between julian and gregorian calendars.
 * 
 * <p>See also <a href="http://en.wikipedia.org/wiki/Julian_day">http://en.wikipedia.org/wiki/Julian_day</a> and <a
 * href="http://de.wikipedia.org/wiki/Julianisches_Datum">http://de.wikipedia.org/wiki/Julianisches_Datum</a>.
 * </p>
 */
public final class JulianDateUtils {

    // set to midnight as otherwise up to 2 days offset (by rounding) are possible
    private static final int MIDNIGHT = 23;

    private static final Logger LOGGER = LoggerFactory.getLogger(JulianDateUtils.class);

    private JulianDateUtils() {
    }

    /**
     * Converts a gregorian date to julian date.
     * 
     * @param gregorianDate
     *            Gregorian date
     * @return Julian date
     */
    public static int toJulian(final Calendar gregorianDate) {
        LOGGER.debug("Our day: {}", gregorianDate.getTime());

        // Calendar.MONTH is zero-based and Joda months are one-based, hence the +1. The calendar's
        // time zone and time of day are dropped, and the DateTime uses the default zone.
        DateTime dt = new DateTime(gregorianDate.get(Calendar.YEAR), gregorianDate.get(Calendar.MONTH) + 1, gregorianDate.get(Calendar.DAY_OF_MONTH),
                MIDNIGHT, 0);
        double julianDay = DateTimeUtils.toJulianDay(dt.getMillis());
        LOGGER.debug("Julian day: {}", julianDay);
        // The cast truncates toward zero, discarding the fraction of the day.
        return (int) julianDay;
    }

    /**
     * Converts a julian date to a gregorian calendar date.
     * 
     * @param julianDate
     *            Julian date
     * @return Gregorian date
     */
    public static Calendar fromJulian(final int julianDate) {
        LOGGER.debug("Julian day: {}", julianDate);
        // An integral Julian day is the instant at noon UTC. It is then shown in the default time
        // zone.
        long millis = DateTimeUtils.fromJulianDay(julianDate);
        DateTime dt = new DateTime(millis);
        LOGGER.debug("Our day: {}", dt.toString());
        // The locale only affects calendar conventions such as the first day of the week, not the
        // time zone.
        return dt.toCalendar(Locale.GERMANY);
    }
}
