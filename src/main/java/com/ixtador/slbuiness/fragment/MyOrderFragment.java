/*
 * A placeholder fragment that skips any loading and shows a single TextView with the my_order
 * string.
 */
package com.ixtador.slbuiness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.base.baseFragment.BaseFragment;
import com.ixtador.slbuiness.base.baseFragment.LoadingUI;
import com.ixtador.slbuiness.fragmentation.SupportFragment;

public class MyOrderFragment extends BaseFragment{

    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        SupportFragment fragment = new MyOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected LoadingUI.LoadingState getLoadState() {
        return LoadingUI.LoadingState.SUCCESS;
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code from the activity field rather than inflated from a layout,
        // and it uses neither the container nor the saved state.
        TextView tv = new TextView(activity);
        tv.setText(getString(R.string.my_order));
        return tv;
    }
}
