/*
 * Location and time helpers: reverse geocoding to a country code, same-day checks, short message
 * timestamps, and a country code looked up from an address string.
 */
package com.normemex.missgorgeous.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.normemex.missgorgeous.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocalizationUtils {

    /**
     * Asks the Geocoder for at most one result. The call blocks for the lookup, and an IOException
     * reaches the caller; no result gives null.
     */
    public static String getCountryCodeFromPlace(Context context, double latitude, double longitude) throws IOException {
        Geocoder gcd = new Geocoder(context);
        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        if (address == null) {
            return null;
        }
        return address.getCountryCode();
    }

    /**
     * Compares calendar days in the default time zone, so 23:59 and 00:01 the next day give false
     * although they are two minutes apart.
     */
    public static boolean isTheSameDay(long milli1, long millis2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String dateFirst = format.format(milli1);
        String dateSecond = format.format(millis2);
        return dateFirst.equals(dateSecond);
    }

    /**
     * Days are whole 24-hour periods, not calendar days. A message 10 hours old shows HH:mm even
     * if sent yesterday, 30 hours old shows the yesterday string, and 50 hours old shows
     * dd-MM-yyyy. A future time gives null.
     */
    public static String getFormatedDate(Context context, long messageTime) {
        Calendar currentTime = Calendar.getInstance();
        String messageDate = null;
        long differenceInMilli = currentTime.getTimeInMillis() - messageTime;
        if (differenceInMilli < 0) {
            return null;
        }
        long differenceInDays = TimeUnit.MILLISECONDS.toDays(differenceInMilli);
        if (differenceInDays == 0) {
            messageDate = new SimpleDateFormat("HH:mm").format(new Date(messageTime));
        } else if (differenceInDays == 1) {
            messageDate = context.getResources().getString(R.string.fragment_activity_yesterday_label);
        } else {
            messageDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date(messageTime));
        }
        return messageDate;
    }

    /**
     * Takes the text after the last comma and space, maps USA and UK to full names, then matches
     * against country names in the default locale's language. Example: Paris, France gives FR. A
     * name with no match, or one spelled differently in the device language, gives US.
     */
    public static String getCountryCodeFromAddress(String address) {
        if (address.contains("United Arab Emirates"))
            address = "United Arab Emirates";
        else if (address.contains("Ukraine"))
            address = "Ukraine";

        int position = address.lastIndexOf(',');
        if (position > 0) {
            String countryName = address.substring(position + 2, address.length());
            if (countryName.equalsIgnoreCase("USA")) {
                countryName = "United States";
            } else if (countryName.equalsIgnoreCase("UK")) {
                countryName = "United Kingdom";
            }
            address = countryName;
        }

        String[] isoCountryCodes = Locale.getISOCountries();
        for (String countryCode : isoCountryCodes) {
            Locale locale = new Locale("", countryCode);
            String countryName = locale.getDisplayCountry(); // Get by default language locale
            if (address.equalsIgnoreCase(countryName)) {
                return countryCode;
            }
        }
        return "US";
    }

}
