package com.ixdatix.culturebd.components;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date text conversions for display. Month names are French. A date that is empty or cannot be
 * read gives "", never null, so callers can test the result with Utils.isNullOrEmpty.
 */
public class DateHelper {

    private static final Locale LOCALE = Locale.FRENCH;

    /**
     * Leading year and month of a server date: "2015-03-07", "2015-03-07 10:20:00", "2015-03",
     * or "2015-00-00" when only the year is known.
     */
    private static final Pattern YEAR_MONTH = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})(?:\\D.*)?$");

    /**
     * Reads date with fromFormat and writes it with toFormat, for example ("2015-03-07",
     * "yyyy-MM-dd", "dd/MM/yyyy") gives "07/03/2015". Text after the parsed part is ignored.
     * Returns "" when date is empty or does not match fromFormat.
     */
    public String getFormattedDate(String date, String fromFormat, String toFormat) {
        Date parsed = parse(date, fromFormat);
        if (parsed == null || toFormat == null) {
            return "";
        }
        return new SimpleDateFormat(toFormat, LOCALE).format(parsed);
    }

    /**
     * Month and year of a release date, for example "2015-03-07" gives "Mars 2015". A date whose
     * month is unknown ("2015-00-00") gives the year alone. Returns "" when nothing can
     * be read.
     */
    public String getMonthYearDate(String date) {
        if (date == null || date.trim().length() == 0) {
            return "";
        }

        Matcher m = YEAR_MONTH.matcher(date);
        if (m.matches()) {
            int year = Integer.parseInt(m.group(1));
            int month = Integer.parseInt(m.group(2));
            if (year == 0) {
                return "";
            }
            if (month < 1 || month > 12) {
                return String.valueOf(year);
            }
            return monthYear(year, month);
        }

        return "";
    }

    private String monthYear(int year, int month) {
        Calendar cal = Calendar.getInstance(LOCALE);
        cal.clear();
        cal.set(year, month - 1, 1);
        String res = new SimpleDateFormat("MMMM yyyy", LOCALE).format(cal.getTime());
        // "mars 2015" becomes "Mars 2015", as the text may stand alone as a title.
        return res.substring(0, 1).toUpperCase(LOCALE) + res.substring(1);
    }

    /**
     * Strict parse: "2015-13-45" is refused instead of rolling over. Returns null on failure.
     */
    private Date parse(String date, String format) {
        if (date == null || format == null || date.trim().length() == 0) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
            sdf.setLenient(false);
            return sdf.parse(date.trim());
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }
}
