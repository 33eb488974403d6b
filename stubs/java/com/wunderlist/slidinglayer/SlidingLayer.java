/*
 * Stand-in for the SlidingLayer view: the library is not served here, so this small replacement is
 * a FrameLayout that shows itself when opened and hides when closed, without animation. Like the
 * real layer it starts closed.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    /** Shows the layer; smooth is ignored. */
    public void openLayer(boolean smooth) {
        setVisibility(VISIBLE);
    }

    /** Hides the layer; smooth is ignored. */
    public void closeLayer(boolean smooth) {
        setVisibility(GONE);
    }
}
