/*
 * Holds search filters in static fields shared across the whole process. Values last until
 * overwritten and start as null, 0 or false.
 */
package com.normemex.missgorgeous.utils;

public class SearchRequestBodyHelper {

    public static String cityId;
    public static String userName;
    public static String locationName;
    public static String countryCode;
    public static int minAge;
    public static int maxAge;
    public static boolean chat;
    public static boolean partner;
    public static boolean relationship;
    public static boolean marriage;
    public static boolean gifts;
    public static boolean fun;
}
