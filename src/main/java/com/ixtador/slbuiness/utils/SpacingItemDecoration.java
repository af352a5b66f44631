/*
 * Adds a fixed gap in px between neighbouring items of a RecyclerView. There is no gap before the
 * first item or after the last.
 */
package com.ixtador.slbuiness.utils;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the given number of px between neighbouring items, along the list's orientation. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no offset, so the gap falls only between items. NO_POSITION (-1),
        // reported for a view being removed, is skipped too.
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager and is handled by its
        // orientation; any other manager counts as vertical and gets top spacing.
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // A left offset on every item but the first gives gaps of exactly spacing: with 16 and
            // three items, 16 px between each pair.
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
