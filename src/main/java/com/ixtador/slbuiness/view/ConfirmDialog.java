/*
 * Builds a centred confirmation dialog, 80% of the screen wide, with a title and optional confirm
 * and cancel buttons. onCreate inflates the layout and finds the views, so setTitle and
 * setButtonTexts only work once the dialog has been shown. Any button click dismisses the dialog.
 * Only the confirm button first calls ConfirmListener.onConfirm, if one is set.
 */
package com.ixtador.slbuiness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.utils.AppUtils;

/**
 * @注释 自定义dialog确认框
 * @Package com.ixtador.slbuiness.view
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private ConfirmListener listener;
    private TextView titleText, cancelText, confirmText;
    private View dividerView;

    public ConfirmDialog(Context context) {
        super(context, R.style.BottomDialogTranslucentTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        Window win = this.getWindow();
        //获取LayoutParams对象，以设置dialog的具体属性
        WindowManager.LayoutParams wl = win.getAttributes();
        // For a 1080-pixel-wide screen, 1080 * 0.8 = 864.0. Adding 0.5 before the int cast rounds
        // to the nearest pixel, giving 864.
        double width = AppUtils.getScreenWidth() * 0.8;//屏幕宽度的80%
        wl.width = (int)(width+0.5);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;//设置窗体显示位置
        win.setAttributes(wl);

        initViews();
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        cancelText = findViewById(R.id.tv_cancel);
        confirmText = findViewById(R.id.tv_confirm);
        dividerView = findViewById(R.id.view_vertical_line);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // This overloads Dialog.setTitle(CharSequence). A String argument picks this method, which
        // sets the layout's title text rather than the window title.
        titleText.setText(title);
    }

    /**
     * 设置按钮显示名称，为空时隐藏
     *
     * @param positive 肯定按钮
     * @param negative 否定按钮
     */
    public void setButtonTexts(String positive, String negative) {
        // TextUtils.isEmpty treats both null and "" as empty, so either value hides the button.
        if (TextUtils.isEmpty(positive)) {
            confirmText.setVisibility(View.GONE);
        } else {
            confirmText.setVisibility(View.VISIBLE);
            confirmText.setText(positive);
        }
        if (TextUtils.isEmpty(negative)) {
            cancelText.setVisibility(View.GONE);
        } else {
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setText(negative);
        }
        // The divider shows only when both buttons are visible. For example, ("OK", null) leaves
        // confirm alone and hides the divider.
        if (!TextUtils.isEmpty(positive) && !TextUtils.isEmpty(negative)) {
            dividerView.setVisibility(View.VISIBLE);
        }else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel button falls to the default branch, so it only dismisses.
        switch (v.getId()) {
            case R.id.tv_confirm://确认
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
        // Runs for both buttons, after any confirm callback has returned.
        dismiss();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 点击确认回调
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
