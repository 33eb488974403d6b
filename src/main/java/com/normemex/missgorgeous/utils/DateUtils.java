/*
 * Converts between Date and two string layouts, yyyy-MM-dd for storage and dd-MM-yyyy for display,
 * through two shared static formatters. Parse failures are logged and give null.
 */
package com.normemex.missgorgeous.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final String LOG_TAG = "DateUtils";

    /**
     * SimpleDateFormat keeps parse state in the instance, so these shared public fields are to be
     * used from one thread at a time.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat uiDateFormater = new SimpleDateFormat("dd-MM-yyyy");

    public static String formatToString(Date date) {
        return dateFormatter.format(date);
    }
    public static String formatToUiString(Date date){
        return uiDateFormater.format(date);
    }

    /**
     * Parsing is lenient by default, so 2024-13-01 is read as 2025-01-01 instead of failing.
     */
    public static Date stringToDate(String dateString) {
        try {
            return dateFormatter.parse(dateString);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "stringToDate: ", e);
            return null;
        }
    }
    public static Date uiStringToDate(String dateString) {
        try {
            return uiDateFormater.parse(dateString);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "stringToDate: ", e);
            return null;
        }
    }

    /**
     * Example: 2024-03-05 becomes 05-03-2024; null, empty or unparseable input gives null.
     */
    public static String convertToUIformat(String dateString) {
        String dateToString = null;
        if (dateString != null && !dateString.isEmpty()) {
            Date frmDate = stringToDate(dateString);
            if (frmDate != null)
                dateToString = uiDateFormater.format(frmDate);
        }
        return dateToString;
    }
}
