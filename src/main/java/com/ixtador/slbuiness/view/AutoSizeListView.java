/*
 * A ListView that measures itself to the full height of all its rows instead of a bounded,
 * scrolling height. It also passes every size change to one optional listener set with
 * setOnSizeChangListener. The listener runs from onSizeChanged before the superclass handles the
 * change.
 */
package com.ixtador.slbuiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @注释 带尺寸监听的ListView
 * @Package com.ixtador.slbuiness.view
 */
public class AutoSizeListView extends ListView {
    /**
     * view尺寸变化的监听
     */
    private OnSizeChangeListener sizeListener;

    public AutoSizeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoSizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeListView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A null listener is skipped, and the superclass call below still runs.
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting Integer.MAX_VALUE right by 2 gives 536870911, which stays inside the size bits
        // of a MeasureSpec and leaves the mode bits alone. AT_MOST with that bound lets the list
        // measure every row and report their summed height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);//高度不受限制，展开全部内容
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 设置view尺寸变化的监听
     */
    public void setOnSizeChangListener(OnSizeChangeListener listner) {
        this.sizeListener = listner;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
