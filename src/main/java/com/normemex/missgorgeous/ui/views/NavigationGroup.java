/*
 * Treats views keyed by string tags as a single-choice group, with selection kept in each view's
 * selected state. The constructor gives every view the same click listener. The map is held as
 * passed, not copied.
 */
package com.normemex.missgorgeous.ui.views;

import android.view.View;

import java.util.Map;

public class NavigationGroup {

    Map<String, View> navigationButtons;

    public NavigationGroup(Map<String, View> navigationButtons, View.OnClickListener clickListener) {
        this.navigationButtons = navigationButtons;
        for (Map.Entry<String, View> entry : navigationButtons.entrySet()) {
            entry.getValue().setOnClickListener(clickListener);
        }
    }

    /**
     * Marks only the view whose key equals tag; an unknown tag clears every view, just as
     * disselectAll does.
     */
    public void selectButton(String tag) {
        for (Map.Entry<String, View> entry : navigationButtons.entrySet()) {
            if (!entry.getKey().equals(tag)) {
                setButtonSelected(entry.getValue(), false);
            } else {
                setButtonSelected(entry.getValue(), true);
            }
        }
    }

    public void disselectAll() {
        for (Map.Entry<String, View> entry : navigationButtons.entrySet()) {
            entry.getValue().setSelected(false);
        }
    }

    private void setButtonSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

}
