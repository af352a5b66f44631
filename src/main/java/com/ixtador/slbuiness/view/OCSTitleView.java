/*
 * A title bar with back, title, search and close controls, set up first from XML attributes and
 * then at runtime. Clicks route through onClick. Back and close call the TitleBarListener when one
 * is set, and otherwise finish the hosting Activity with the exit animation. Search acts only when
 * a listener is set. The context must be an Activity, because the fallbacks and the keyboard code
 * cast it. Search and close act as alternatives: showing one through setSearchHint or setCloseHint
 * hides the other.
 */
package com.ixtador.slbuiness.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtador.slbuiness.R;

/**
 * @注释 自定义标题栏
 * @Package com.ixtador.slbuiness.view
 */
public class OCSTitleView extends LinearLayout implements View.OnClickListener {
    public Context context;
    private ImageView backImage;
    private TextView titleText;
    private ImageView searchImage;
    private TitleBarListener listener;
    private TextView closeText;

    public OCSTitleView(Context context) {
        this(context, null);
    }

    public OCSTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        // The back and search buttons show by default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.title_view);
        // When ocsTitle is absent, getString returns null and the title shows as empty.
        titleText.setText(array.getString(R.styleable.title_view_ocsTitle));
        boolean isBack = array.getBoolean(R.styleable.title_view_showBack, true);
        if (!isBack) {
            // INVISIBLE keeps the button's space in the layout, and disabling also blocks clicks
            // on it.
            backImage.setVisibility(INVISIBLE);
            backImage.setEnabled(false);
        }
        boolean isSearch = array.getBoolean(R.styleable.title_view_showSearch, true);
        if (!isSearch) {
            searchImage.setVisibility(INVISIBLE);
            searchImage.setEnabled(false);
        }
        // recycle must come after the last read from the array, because the array cannot be used
        // once released.
        array.recycle();
    }

    private void initViews() {
        View parentLayout = View.inflate(context, R.layout.view_ocs_title, this);
        backImage = parentLayout.findViewById(R.id.title_img_back);
        titleText = parentLayout.findViewById(R.id.title_txt_title);
        searchImage = parentLayout.findViewById(R.id.title_img_search);
        closeText = parentLayout.findViewById(R.id.title_tv_close);

        searchImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    /**
     * 动态设置标题
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 是否隐藏返回按钮
     */
    public void setBackHint(boolean hide) {
        // true disables and hides the button; false shows and enables it.
        if (hide) {
            backImage.setEnabled(false);
            backImage.setVisibility(INVISIBLE);
        } else {
            backImage.setVisibility(VISIBLE);
            backImage.setEnabled(true);
        }
    }

    /**
     * 是否隐藏搜索按钮
     */
    public void setSearchHint(boolean hide) {
        // Hiding search also hides and disables close.
        if (hide) {
            searchImage.setEnabled(false);
            searchImage.setVisibility(INVISIBLE);
            closeText.setEnabled(false);
            closeText.setVisibility(INVISIBLE);
        } else {
            searchImage.setVisibility(VISIBLE);
            searchImage.setEnabled(true);
            // Showing search always hides and disables close.
            closeText.setEnabled(false);
            closeText.setVisibility(INVISIBLE);
        }
    }

    /**
     * 是否隐藏关闭按钮
     */
    public void setCloseHint(boolean hide) {
        // Hiding close also hides search, so after setCloseHint(true) neither control is shown.
        if (hide) {
            closeText.setEnabled(false);
            closeText.setVisibility(INVISIBLE);
            searchImage.setEnabled(false);
            searchImage.setVisibility(INVISIBLE);
        } else {
            closeText.setEnabled(true);
            closeText.setVisibility(VISIBLE);
            // Showing close always hides and disables search.
            searchImage.setEnabled(false);
            searchImage.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img_back:
                // Back hides the keyboard before leaving, whether or not a listener is set. Close
                // does not.
                toggleKeyboard(false);
                if (listener != null) {
                    listener.onBackClick(context);
                } else {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
                }
                break;
            case R.id.title_tv_close:
                if (listener != null) {
                    listener.onCloseClick(context);
                } else {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
                }
                break;
            case R.id.title_img_search:
                // Without a listener, the search tap is ignored and the keyboard is left as it is.
                if (listener != null) {
                    toggleKeyboard(false);
                    listener.onSearchClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开/关闭软键盘
     */
    public void toggleKeyboard(boolean isShow) {
        // Any failure is swallowed, so a call with no focused view, where getCurrentFocus yields
        // null, simply does nothing.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                // Showing needs a focused view to attach the keyboard to.
                inputMethodManager.showSoftInput(((Activity) context).getCurrentFocus(), 0);
            } else {
                //动态的隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getApplicationWindowToken(), 0);
            }
        } catch (NullPointerException e) {

        } catch (Exception e) {

        }
    }

    /**
     * 自定义对外监听
     */
    public static abstract class TitleBarListener {
        /**
         * This default matches the fallback in onClick, so a subclass that only implements
         * onSearchClick keeps the finish-and-animate behaviour for back and close.
         */
        public void onBackClick(Context context) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
        }

        public void onCloseClick(Context context) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
        }

        public abstract void onSearchClick();
    }

    /**
     * 暴露接口
     */
    public void setOnTitleBtnClick(TitleBarListener listener) {
        // Passing null brings back the built-in finish fallbacks for back and close.
        this.listener = listener;
    }
}
