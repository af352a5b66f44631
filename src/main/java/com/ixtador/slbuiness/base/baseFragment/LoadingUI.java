/*
 * Stacks a loading, error, empty and content pane in a FrameLayout and shows one of them according
 * to an int state. load() sets state 1, runs the subclass's getLoadState on a pool thread, stores
 * the returned code and posts updateVisibility to the UI thread. The content view is built by
 * createContentView only the first time SUCCESS is reached, and is then kept. The retry button on
 * the error pane calls load() again.
 */
package com.ixtador.slbuiness.base.baseFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.update.ThreadPoolManager;
import com.ixtador.slbuiness.utils.AppUtils;

/**
 * 功能：统一处理Fragment的LoadingPage
 */
public abstract class LoadingUI extends FrameLayout implements View.OnClickListener {
    private View loadingView;
    private View errorView;
    private Button retryButton;
    private View emptyView;
    private View contentView;

    public LoadingUI(Context context) {
        this(context, null);
    }

    public LoadingUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 加载加载页面
        if (loadingView == null) {
            // The fields are always null at this point, so each pane is inflated once per
            // instance; addView without params gives it FrameLayout's default layout params.
            loadingView = View.inflate(getContext(), R.layout.pager_loading, null);
            addView(loadingView);
        }
        //错误页面
        if (errorView == null) {
            errorView = View.inflate(getContext(), R.layout.pager_error, null);
            addView(errorView);
            retryButton = errorView.findViewById(R.id.error_btn_retry);
            retryButton.setOnClickListener(this);
        }
        //空页面
        if (emptyView == null) {
            emptyView = View.inflate(getContext(), R.layout.pager_empty, null);
            addView(emptyView);
        }
        // state is still 0 here, so only the loading pane is visible after construction.
        updateVisibility();
    }

    // ===================数据加载===========================================================================================================

    /**
     * 加载数据
     */
    public void load() {
        // 1：加载中
        if (state != 1 && state != LoadingState.SUCCESS.getCode()) {
            // Setting 1 before submitting turns repeated calls, such as fast retry taps, into
            // no-ops until the loader stores a result.
            state = 1;
            postRefresh();
            // 异步拿到状态
            ThreadPoolManager.getPool().execute(new StateLoader());
        }
    }

    /**
     * 异步更新数据
     */
    private class StateLoader implements Runnable {

        @Override
        public void run() {
            // The returned code becomes the new state: 2 shows the error pane, 3 the empty pane, 4
            // the content.
            state = getLoadState().getCode();
            postRefresh();
        }
    }

    /**
     * 在UI线程刷新数据
     */
    private void postRefresh() {
        // 更新ui
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        });
    }

    /**
     * 更新4个页面的显示
     */
    private void updateVisibility() {
        // 加载页面的显示（未加载或加载中）
        loadingView.setVisibility(state == 0 || state == 1 ?
                View.VISIBLE : View.GONE);
        // 错误页面的显示
        errorView.setVisibility(state == LoadingState.ERROR.getCode() ?
                View.VISIBLE : View.GONE);
        // 空页面的显示
        emptyView.setVisibility(state == LoadingState.EMPTY.getCode() ?
                View.VISIBLE : View.GONE);
        // 创建内容页面
        if (contentView == null && state == LoadingState.SUCCESS.getCode()) {
            // Added last, so it sits above the other panes; later state changes only toggle its
            // visibility.
            contentView = createContentView();
            addView(contentView);
        }
        // 更新内容页面的显示
        if (contentView != null) {
            contentView.setVisibility(state == LoadingState.SUCCESS.getCode() ?
                    View.VISIBLE : View.GONE);
        }

    }

    /**
     * 当前加载状态：0 未加载，1 加载中，2 错误，3 空，4 成功
     */
    private int state = 0;

    // ===========================点击事件处============================================================================================

    /**
     * error view 的重试按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the retry button registers this listener, and any other view is ignored.
        if (v == retryButton) {
            // 重新加载数据
            load();
        }
    }

    /**
     * 加载状态 枚举类型
     */
    public enum LoadingState {
        /**
         * Codes must stay distinct from 0 and 1, which load() and updateVisibility use for not
         * loaded and loading.
         */
        EMPTY(3), ERROR(2), SUCCESS(4);
        private int code;

        private LoadingState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    //定义抽象方法，让子类实现
    //创建视图
    protected abstract View createContentView();

    //返回加载数据的状态
    protected abstract LoadingState getLoadState();
}
