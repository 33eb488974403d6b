/*
 * Computes ages in whole years: getAge parses a yyyy-MM-dd string and passes now and the birth
 * date to getDiffYears.
 */
package com.normemex.missgorgeous.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgeUtils {

    /**
     * Whole years from a yyyy-MM-dd birth date to now. A missing date or input that can't be
     * parsed returns 0.
     */
    public static int getAge(String dob) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            //Setting dob into Calendar instance
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(dob));
            return getDiffYears(Calendar.getInstance().getTime(), c.getTime());

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //Calculating age

    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        // The plain year difference is one too many when the later date's month and day fall
        // before the earlier date's, and the next check takes that one off.
        int diff = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // Example: first 2024-03-10 and last 2000-03-11 give 24; the months match and day 10 is
        // before 11, so the result is 23.
        if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) < b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        // Locale.US gives a Gregorian calendar whatever the device locale; the default time zone
        // still applies.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

}
