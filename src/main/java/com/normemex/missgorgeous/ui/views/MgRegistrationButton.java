/*
 * Registration button that switches between an active and an inactive look, starting from the
 * mgActive attribute. Each constructor applies that state and then sets POPPINS_LIGHT last, so
 * this typeface wins over any chosen earlier during construction.
 */
package com.normemex.missgorgeous.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.utils.FontCache;

public class MgRegistrationButton extends MgButton {

    /**
     * Mirrors the last value given to setActive; isActive only reads it.
     */
    private boolean isActive;

    public MgRegistrationButton(Context context) {
        super(context);
        setIsActiveFromAttrs(context, null);
        setTypeface(FontCache.getTypeface(context, FontCache.POPPINS_LIGHT));
    }

    public MgRegistrationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsActiveFromAttrs(context, attrs);
        setTypeface(FontCache.getTypeface(context, FontCache.POPPINS_LIGHT));
    }

    public MgRegistrationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIsActiveFromAttrs(context, attrs);
        setTypeface(FontCache.getTypeface(context, FontCache.POPPINS_LIGHT));
    }

    private void setIsActiveFromAttrs(Context context, AttributeSet attrs) {
        // The active flag defaults to inactive.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgRegistrationButton, 0, 0);
        try {
            setActive(styledAttrs.getBoolean(R.styleable.MgRegistrationButton_mgActive, false));
        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Active uses the drawable background, 22 sp text and the gradient, and leaves the text color
     * as it was. Inactive removes the background, takes its text color from a resource and uses 18
     * sp text with no gradient.
     */
    public void setActive(boolean active) {
        isActive = active;
        if(active) {
            setBackgroundResource(R.drawable.button_2_background);
            setTextSize(22f);
            setWithGradient(true);
        } else {
            setBackground(null);
            setTextColor(getResources().getColor(R.color.registration_inactive_button_text));
            setTextSize(18f);
            setWithGradient(false);
        }
    }

    public boolean isActive() {
        return isActive;
    }
}
