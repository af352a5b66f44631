/*
 * Bottom-sheet dialog offering three share targets. onCreate stretches the window across the
 * bottom of the screen and routes clicks on the three target views to onClick. onClick forwards
 * each click, with the clicked view, to the matching ShareListener method. The listener is read at
 * click time, so it can be set before or after the dialog is shown.
 */
package com.ixtador.slbuiness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtador.slbuiness.R;

/**
 * @注释 分享选择框：QQ、微信好友、朋友圈
 * @Package com.ixtador.slbuiness.view
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private ShareListener listener;

    public ShareDialog(Context context) {
        // The translucent bottom style comes from the theme; the window size and gravity set in
        // onCreate are applied on top of it.
        super(context, R.style.BottomDialogTranslucentTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window win = this.getWindow();
        // Full screen width, the height of its content, anchored to the bottom edge.
        WindowManager.LayoutParams wl = win.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        win.setAttributes(wl);
        // All three ids must exist in dialog_share, since findViewById returns null for a missing
        // one and the call would throw.
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_moments).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing; closing is left to the listener.
        if (listener == null) {
            return;
        }
        // Ids other than the three registered ones are ignored.
        switch (v.getId()) {
            case R.id.tv_share_qq:
                listener.onQQ(v);
                break;
            case R.id.tv_share_wechat:
                listener.onWeChatFriend(v);
                break;
            case R.id.tv_share_moments:
                listener.onWeChatMoments(v);
                break;
            default:
                break;
        }
    }

    /**
     * Passing null turns every click into a no-op.
     */
    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * 点击分享目标回调
     */
    public interface ShareListener {
        void onQQ(View view);

        void onWeChatFriend(View view);

        void onWeChatMoments(View view);
    }
}
