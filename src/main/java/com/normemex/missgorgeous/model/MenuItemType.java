/*
 * Menu entries, each pairing a numeric id with the drawable shown for that entry.
 */
package com.normemex.missgorgeous.model;

import com.normemex.missgorgeous.R;

public enum MenuItemType {

    FAVORITES(0, R.drawable.menu_favourites_logo_new),
    HOLIDAY(1, R.drawable.menu_find_holiday_partner_logo_new),
    MY_TRIP(2, R.drawable.menu_my_trip_logo_new),
    WHOS_WHERE(3, R.drawable.menu_whos_where_logo_new),
    ACTIVITY(4, R.drawable.menu_activity_logo_new),
    MESSAGES(5, R.drawable.menu_messages_logo_new),
    BLOCKED(6, R.drawable.menu_blocked_logo_new),
    SETTINGS(7, R.drawable.menu_settings_logo_new),
    CONTACTS(8, R.drawable.menu_contact_logo_new);

    /**
     * Each id equals the constant's ordinal, 0 through 8. Reordering the constants would break
     * that match, while code that uses id keeps the same value.
     */
    public final int id;
    public final int resourceId;

    MenuItemType(int id, int resourceId) {
        this.id = id;
        this.resourceId = resourceId;
    }

}
