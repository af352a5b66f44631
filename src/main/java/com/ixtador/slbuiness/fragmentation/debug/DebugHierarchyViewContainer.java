/*
 * A vertical scroll view that, from any of its three constructors, builds one vertical
 * LinearLayout as its only child and works out an item height and padding in pixels from dp
 * values.
 */
package com.ixtador.slbuiness.fragmentation.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class DebugHierarchyViewContainer extends ScrollView {

    private Context context;
    private LinearLayout contentLayout;

    private int itemHeight; // 条目高度
    private int itemPadding;

    public DebugHierarchyViewContainer(Context context) {
        super(context);
        initViews(context);
    }

    public DebugHierarchyViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DebugHierarchyViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Must be set before dpToPx is called, since dpToPx reads the display density through it.
        this.context = context;

        // 初始化内容布局
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // ScrollView accepts a single direct child, so contentLayout is that child and any rows go
        // inside it.
        addView(contentLayout);

        // 设置条目高度和内边距
        itemHeight = dpToPx(50);
        itemPadding = dpToPx(16);
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 50 dp at density 1.33 is 66.5, plus 0.5 gives 67.0, cast to
        // 67.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
