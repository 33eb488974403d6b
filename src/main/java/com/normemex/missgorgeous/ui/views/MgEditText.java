/*
 * Edit text whose font comes from the MgTextView typeface attribute, read once in every
 * constructor; it takes no gradient.
 */
package com.normemex.missgorgeous.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.normemex.missgorgeous.R;

/**
 * Edit text that takes its font from the MgTextView styleable attributes, as MgTextView does.
 */
public class MgEditText extends AppCompatEditText {

    public MgEditText(Context context) {
        super(context);
        setTypefaceFromAttrs(context, null);
    }

    public MgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefaceFromAttrs(context, attrs);
    }

    public MgEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypefaceFromAttrs(context, attrs);
    }

    private void setTypefaceFromAttrs(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, the attribute is not found and
        // typeface 6 is used.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgTextView, 0, 0);
        try {
            setTypeface(MgTextView.getCorrectTypeface(context, styledAttrs.getInteger(R.styleable.MgTextView_mgTypeface, 6)));
        } finally {
            // Recycling in finally releases the TypedArray even if the typeface lookup throws.
            styledAttrs.recycle();
        }
    }
}
