/*
 * Manages a floating customer-service button in its own overlay window. show builds the view tree
 * once, a hidden list above a round button, and adds it to the WindowManager. After that it only
 * changes visibility, and hide and collapse hide views without ever removing the window. Tapping
 * the button toggles the list. Each time the list opens, expand rebinds the ServiceListHolder to
 * the current user's QQ value. show does nothing until attach has been called.
 */
package com.ixtador.slbuiness.view.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.base.BaseActivity;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.holder.ServiceListHolder;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.view.AutoSizeListView;

/**
 * @注释 悬浮客服按钮：点击展开当前用户的客服列表，再点击或选中一项后收起
 * @Package com.ixtador.slbuiness.view.floatview
 */
public class FloatManager {
    /**
     * Views and the window service both come from this context, not from the attached activity.
     */
    private final Context context;
    private final WindowManager windowManager;
    /**
     * Set by attach; its presence is what lets show proceed.
     */
    private BaseActivity activity;
    private LinearLayout rootView;
    private AutoSizeListView listView;
    private ServiceListHolder holder;

    public FloatManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** True once an activity has been attached. */
    public boolean isReady() {
        return activity != null;
    }

    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds the button window on the first call and makes it visible after. Nothing shows before
     * an activity is attached or while the overlay permission is missing.
     */
    public void show() {
        if (!isReady()) {
            return;
        }
        // rootView stays null until createView runs, so this branch adds the window exactly once.
        if (rootView == null) {
            if (!AppHelper.canShowFloatingWindow(context)) {
                return;
            }
            // createView assigns rootView as it builds, which the next line relies on.
            windowManager.addView(createView(), createParams());
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Collapsing first means the list is closed when the button is shown again.
        collapse();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /** Closes the service list back to the button. */
    public void collapse() {
        // Null before the view is first built, in which case this does nothing.
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    private void expand() {
        UserBean user = MyApplication.getCurrentUser();
        // When there is no current user, null is bound and left to the holder.
        holder.bind(user == null ? null : user.getQq());
        listView.setVisibility(View.VISIBLE);
    }

    private View createView() {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // END gravity right-aligns the 160 dp list and the 50 dp button against the screen edge.
        rootView.setGravity(Gravity.END);

        listView = new AutoSizeListView(context);
        listView.setBackgroundColor(Color.WHITE);
        // The list starts collapsed; only the button is visible at first.
        listView.setVisibility(View.GONE);
        rootView.addView(listView, new LinearLayout.LayoutParams(
                AppUtils.dip2px(160), LinearLayout.LayoutParams.WRAP_CONTENT));
        holder = new ServiceListHolder(context, listView);

        TextView button = new TextView(context);
        button.setText("客服");
        button.setTextColor(Color.WHITE);
        button.setTextSize(14);
        button.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(AppUtils.getColor(R.color.global_color));
        button.setBackground(circle);
        int size = AppUtils.dip2px(50);
        rootView.addView(button, new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's own visibility is the open or closed state; there is no separate
                // flag.
                if (listView.getVisibility() == View.VISIBLE) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        return rootView;
    }

    private WindowManager.LayoutParams createParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Android O and later take TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity beneath, and touches outside this
        // small window pass to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pinned to the right edge and centred vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        return params;
    }
}
