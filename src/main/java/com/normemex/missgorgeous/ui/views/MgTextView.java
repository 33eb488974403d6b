/*
 * Text view whose typeface and optional vertical color gradient come from the mgTypeface and
 * mgGradient XML attributes. Each constructor runs the superclass, then sets the typeface, then
 * the gradient. The font switch and the gradient builder are static and package-visible, so other
 * classes in this package can call them without an instance.
 */
package com.normemex.missgorgeous.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.utils.FontCache;

public class MgTextView extends AppCompatTextView {

    public MgTextView(Context context) {
        super(context);
        setTypefaceFromAttrs(context, null);
        setGradientFromAttrs(context, null);
    }

    public MgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefaceFromAttrs(context, attrs);
        setGradientFromAttrs(context, attrs);
    }

    public MgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypefaceFromAttrs(context, attrs);
        setGradientFromAttrs(context, attrs);
    }

    private void setGradientFromAttrs(Context context, AttributeSet attrs) {
        // The gradient flag defaults to false when unset.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgTextView, 0, 0);
        try {
            setWithGradient(styledAttrs.getBoolean(R.styleable.MgTextView_mgGradient, false));
        } finally {
            styledAttrs.recycle();
        }
    }

    private void setTypefaceFromAttrs(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MgTextView, 0, 0);
        try {
            // When the font number is unset, 6 is used, which falls to the default branch
            // (Poppins Light).
            setTypeface(getCorrectTypeface(context, styledAttrs.getInteger(R.styleable.MgTextView_mgTypeface, 6)));
        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Numbers 0 to 5, 7 and 8 each select a fixed FontCache asset; anything else, such as 6, -1 or
     * 9, gets POPPINS_LIGHT. The result is null when FontCache can't load the asset.
     */
    static Typeface getCorrectTypeface(Context context, int fontInt) {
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
            case 7:
                return FontCache.getTypeface(context, FontCache.POPPINS_BOLD);
            case 8:
                return FontCache.getTypeface(context, FontCache.POPPINS_MEDIUM);
            default:
                return FontCache.getTypeface(context, FontCache.POPPINS_LIGHT);
        }
    }

    /**
     * The gradient span comes from the text size at this call, and the text color isn't changed;
     * turning it off clears only the shader.
     */
    public void setWithGradient(boolean with) {
        if (with) {
            getPaint().setShader(goldGradient(getTextSize()));
        } else {
            getPaint().setShader(null);
        }
    }

    /**
     * With null positions the five colors are spread evenly at 0, 25, 50, 75 and 100 percent of
     * the span, so the repeated first and last colors hold flat at each end. Example: a text size
     * of 48 px gives a span of 0 to 24 px. The first color holds up to y 6, the third sits at y 12
     * and the fourth holds from 18 to 24. MIRROR then reverses it back by y 48.
     */
    static LinearGradient goldGradient(float textSize) {
        int[] gradientColor = {Color.parseColor("#ffe9b9"), Color.parseColor("#ffe9b9"),
                Color.parseColor("#f9d876"), Color.parseColor("#f8cf54"), Color.parseColor("#f8cf54")};
        return new LinearGradient(0, 0, 0, textSize / 2, gradientColor, null, Shader.TileMode.MIRROR);
    }

}
