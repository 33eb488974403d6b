/*
 * Button whose font and optional gold text gradient come from the MgTextView attributes, read once
 * in every constructor. setWithGradient can switch the gradient later.
 */
package com.normemex.missgorgeous.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.normemex.missgorgeous.R;

/**
 * Button that takes its font and gradient from the MgTextView styleable attributes, as
 * MgTextView does.
 */
public class MgButton extends AppCompatButton {

    public MgButton(Context context) {
        super(context);
        setFromAttrs(context, null);
    }

    public MgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFromAttrs(context, attrs);
    }

    public MgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFromAttrs(context, attrs);
    }

    private void setFromAttrs(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no attribute is found and the
        // defaults apply: typeface 6 and no gradient.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgTextView, 0, 0);
        try {
            setTypeface(MgTextView.getCorrectTypeface(context, styledAttrs.getInteger(R.styleable.MgTextView_mgTypeface, 6)));
            setWithGradient(styledAttrs.getBoolean(R.styleable.MgTextView_mgGradient, false));
        } finally {
            // Recycling in finally releases the TypedArray even if the typeface lookup throws.
            styledAttrs.recycle();
        }
    }

    public void setWithGradient(boolean with) {
        // The shader is built from the text size at the time of the call; null removes it, leaving
        // the plain text color.
        getPaint().setShader(with ? MgTextView.goldGradient(getTextSize()) : null);
    }
}
