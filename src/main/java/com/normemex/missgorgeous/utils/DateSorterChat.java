/*
 * Orders dialogs ascending by the value from getLast_action, using that value's own compareTo;
 * reverse it for newest first.
 */
package com.normemex.missgorgeous.utils;

import com.normemex.missgorgeous.model.firebase_database_model.FirebaseDialog;

import java.util.Comparator;

public class DateSorterChat implements Comparator<FirebaseDialog> {

    @Override
    public int compare(FirebaseDialog c1, FirebaseDialog c2) {
        return c1.getLast_action().compareTo(c2.getLast_action());
    }

}
