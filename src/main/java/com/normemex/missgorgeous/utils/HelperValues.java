/*
 * Shared dialog tags and age bounds, 18 to 65 for both the main page and search. The bounds are
 * static but not final, so a change is seen by every reader.
 */
package com.normemex.missgorgeous.utils;

public class HelperValues {

    public static final String DIALOG_V1 = "Dialog_V1";
    public static final String DIALOG_V2 = "Dialog_V2";
    public static final String DIALOG_V3 = "Dialog_V3";

    //main age range
    public static int minAgeMainPage = 18;
    public static int maxAgeMainPage = 65;
    //search age range
    public static int maxAgeSearch = 65;
    public static int minAgeSearch = 18;
}
