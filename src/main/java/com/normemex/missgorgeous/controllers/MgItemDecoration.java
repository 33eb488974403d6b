/*
 * Adds the same spacing around every item of a RecyclerView. The four margins are given in dp and
 * converted to pixels by DisplayUtils.dpToPx on each offset query, so the item's position has no
 * effect on the insets.
 */
package com.normemex.missgorgeous.controllers;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.utils.DisplayUtils;

public class MgItemDecoration extends RecyclerView.ItemDecoration {

    private int leftDp;
    private int topDp;
    private int rightDp;
    private int bottomDp;

    public MgItemDecoration(int leftDp, int topDp, int rightDp, int bottomDp) {
        this.leftDp = leftDp;
        this.topDp = topDp;
        this.rightDp = rightDp;
        this.bottomDp = bottomDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side overwrites the zero offsets that the base call sets.
        outRect.left = DisplayUtils.dpToPx(leftDp);
        outRect.top = DisplayUtils.dpToPx(topDp);
        outRect.right = DisplayUtils.dpToPx(rightDp);
        outRect.bottom = DisplayUtils.dpToPx(bottomDp);
    }
}
