/*
 * Wraps each subclass's view in a LoadingUI, which shows a loading, error, empty or content pane
 * according to the state the subclass reports. onCreateView builds the LoadingUI once and reuses
 * it whenever the view is rebuilt, detaching it from any old parent first; onActivityCreated then
 * starts the load. The fragment also registers a broadcast receiver in onCreate that forwards to
 * onBroadcastReceived, and unregisters it in onDestroy. When the fragment is recreated, it
 * restores the hidden or shown state saved in onSaveInstanceState.
 */
package com.ixtador.slbuiness.base.baseFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixtador.slbuiness.fragmentation.SupportFragment;
import com.ixtador.slbuiness.utils.AppUtils;

public abstract class BaseFragment extends SupportFragment {
    protected FragmentActivity activity;
    protected IntentFilter intentFilter;   //广播intentFilter
    protected BroadcastReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The receiver is registered once per create and unregistered in onDestroy, so the two
        // calls stay paired over the fragment's life.
        registerReceiver();
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the saved hidden flag is
        // replayed and a fragment that was hidden comes back hidden instead of visible.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN)) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
    }


    /*当为内存重启时, 所有Activity下的所有Fragment对象都会被重新创建, 所以尽可能的将数据状态进行保存 */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current visibility under the key that onCreate reads back.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    //emptyView   loadingView  和 errorView通过 loadingUI显示和隐藏, 这里只创建了contentView
    private LoadingUI loadingUI;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // loadingUI outlives onCreateView, so the subclass content and load state survive when
        // only the view is torn down and rebuilt.
        if (loadingUI == null) {
            //loadingUI还没有初始化
            loadingUI = new LoadingUI(AppUtils.getContext()) {
                protected LoadingState getLoadState() {
                    return BaseFragment.this.getLoadState();
                }

                protected View createContentView() {
                    return BaseFragment.this.createView(inflater, container, savedInstanceState);
                }
            };
        } else {
            //移除自己
            ViewParent parent = loadingUI.getParent();
            // A View can have only one parent, and returning a view that is still attached to an
            // old container would make the framework throw when it adds the view again.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(loadingUI);
            }
        }
        return loadingUI;
    }

    protected abstract LoadingUI.LoadingState getLoadState();

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load() does nothing while loading or after SUCCESS, so a rebuilt view does not fetch
        // again after a successful load; after ERROR or EMPTY it loads again.
        loadingUI.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here lets the retained loadingUI be added again by the next onCreateView.
        ViewParent parent = loadingUI.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(loadingUI);
        }
    }

    /**
     * 设置intentFilter
     */
    protected void initIntentFilter() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("");
    }

    /**
     * 注册广播
     */
    protected void registerReceiver() {
        initIntentFilter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastReceived(context, intent);
            }
        };
        // Subclasses override initIntentFilter to choose the actions, and onBroadcastReceived to
        // handle them.
        AppUtils.registerAppReceiver(getActivity(), receiver, intentFilter);
    }

    /**
     * 接收到广播的时候调用
     *
     * @param context
     * @param intent
     */
    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
