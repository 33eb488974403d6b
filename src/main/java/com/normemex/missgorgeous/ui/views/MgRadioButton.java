/*
 * Radio button whose typeface and optional vertical text gradient come from the MgTextView
 * styleable attributes in its layout XML. Each constructor runs the superclass first, then applies
 * the typeface and then the gradient, and each step opens and recycles its own TypedArray. Font
 * numbers map onto FontCache assets through a private switch. That switch matches MgTextView's for
 * 0 to 5 but sends every other number, including 7 and 8, to POPPINS_LIGHT.
 */
package com.normemex.missgorgeous.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.utils.FontCache;

public class MgRadioButton extends AppCompatRadioButton {

    public MgRadioButton(Context context) {
        super(context);
        setTypefaceFromAttrs(context, null);
        setGradientFromAttrs(context, null);
    }

    public MgRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefaceFromAttrs(context, attrs);
        setGradientFromAttrs(context, attrs);
    }

    public MgRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypefaceFromAttrs(context, attrs);
        setGradientFromAttrs(context, attrs);
    }

    private void setGradientFromAttrs(Context context, AttributeSet attrs) {
        // The gradient flag defaults to false when the attribute isn't set, as with the no-attrs
        // constructor.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgTextView, 0, 0);
        // recycle sits in finally so the TypedArray goes back to the pool even if applying the
        // value throws.
        try {
            setWithGradient(styledAttrs.getBoolean(R.styleable.MgTextView_mgGradient, false));
        } finally {
            styledAttrs.recycle();
        }
    }

    private void setTypefaceFromAttrs(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgTextView, 0, 0);
        try {
            // When the font number is unset, 6 is used, which lands in the default branch
            // (Poppins Light).
            setTypeface(getCorrectTypeface(context, styledAttrs.getInteger(R.styleable.MgTextView_mgTypeface, 6)));
        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * FontCache returns null when an asset can't be loaded, and that null is passed straight on to
     * setTypeface.
     */
    private Typeface getCorrectTypeface(Context context, int fontInt) {
        switch (fontInt) {
            case 0:
                return FontCache.getTypeface(context, FontCache.ROBOTO_BOLD);
            case 1:
                return FontCache.getTypeface(context, FontCache.ROBOTO_REGULAR);
            case 2:
                return FontCache.getTypeface(context, FontCache.ROBOTO_MEDIUM);
            case 3:
                return FontCache.getTypeface(context, FontCache.ROBOTO_LIGHT);
            case 4:
                return FontCache.getTypeface(context, FontCache.DROID_SERIF_BOLD);
            case 5:
                return FontCache.getTypeface(context, FontCache.DROID_SERIF_REGULAR);
            default:
                return FontCache.getTypeface(context, FontCache.POPPINS_LIGHT);
        }
    }

    /**
     * Turning it on also sets the text color to white. Turning it off clears only the shader and
     * leaves that white in place. The span is half the line height measured at this call, so a
     * later text size change keeps the old span until this runs again.
     */
    public void setWithGradient(boolean with) {
        if(with) {
            setTextColor(Color.parseColor("#FFFFFF"));
            // Example: a line height of 41 px gives an end of 20 by integer division. White sits
            // at y 0 and the second color at y 20, and MIRROR runs back to white at y 40,
            // repeating down the view.
            getPaint().setShader(new LinearGradient(0, 0, 0, getLineHeight() / 2, Color.WHITE, Color.parseColor("#d4af37"), Shader.TileMode.MIRROR));
        } else {
            getPaint().setShader(null);
        }
    }

}
