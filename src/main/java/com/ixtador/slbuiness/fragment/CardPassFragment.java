/*
 * Shows the card-pass screen: a banner pager fed from the round-image request and a grid of
 * function entries fed from the block request. getLoadState fetches both results into fields.
 * createView must run after it, because it parses their JSON into AdBannerBean and FunctionBean
 * lists and hands them to PicHolder and FunctionGridHolder. calcSurplusHeight sizes the pager from
 * the screen width and works out the height left for the grid, which is passed to the grid holder.
 * Callers register ResumeCallback objects with a position through addCallback, and the registered
 * callbacks are fired when the fragment resumes or is shown again.
 */
package com.ixtador.slbuiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.api.ApiRequests;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.base.baseFragment.BaseFragment;
import com.ixtador.slbuiness.base.baseFragment.LoadingUI;
import com.ixtador.slbuiness.bean.AdBannerBean;
import com.ixtador.slbuiness.bean.FunctionBean;
import com.ixtador.slbuiness.fragmentation.anim.DefaultHorizontalAnimator;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;
import com.ixtador.slbuiness.holder.FunctionGridHolder;
import com.ixtador.slbuiness.holder.PicHolder;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.view.AutoSizeGridView;
import com.ixtador.slbuiness.view.OCSTitleView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 过卡放行页面
 */
public class CardPassFragment extends BaseFragment {
    @BindView(R.id.pager_ad)
    ViewPager mPager_ad;
    @BindView(R.id.ll_point)
    LinearLayout mLlPoint;
    @BindView(R.id.asgv_function)
    AutoSizeGridView mAsgv_function;

    /**
     * Raw results of the two requests made in getLoadState; createView reads their data strings,
     * so these stay null until loading has run.
     */
    private ApiResult cardData;
    private ApiResult functionData;

    private OCSTitleView titleView;
    /**
     * Pixels left for the function grid once the status bar, title bar, host tab bar and banner
     * pager are subtracted; set by calcSurplusHeight.
     */
    private int surplusHeight;

    /**
     * Registered resume callbacks mapped to their position, created lazily by addCallback; its
     * insertion order is the order in which onResume and onHiddenChanged call them.
     */
    private LinkedHashMap<ResumeCallback, Integer> callbacks;

    public static CardPassFragment newInstance() {
        Bundle args = new Bundle();
        CardPassFragment fragment = new CardPassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FragmentAnimator createAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected LoadingUI.LoadingState getLoadState() {
        // Both requests run one after the other in this call; status 0 on both counts as success,
        // and any other status on either gives ERROR.
        cardData = ApiRequests.fetchIndexRound();
        functionData = ApiRequests.fetchIndexBlock();
        if (cardData.getStatus() == 0 && functionData.getStatus() == 0) {
            // Both data strings must be non-empty for SUCCESS; if either is null or empty the
            // EMPTY state is shown instead.
            if (!TextUtils.isEmpty(cardData.getData()) && !TextUtils.isEmpty(functionData.getData())) {
                return LoadingUI.LoadingState.SUCCESS;
            }
            return LoadingUI.LoadingState.EMPTY;
        }
        return LoadingUI.LoadingState.ERROR;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(AppUtils.getContext(), R.layout.fragment_oncard, null);
        ButterKnife.bind(this, view);
        // The title bar belongs to the host activity, so this cast assumes a HostActivity host;
        // titleView must be set here before calcSurplusHeight reads its height.
        titleView = ((HostActivity) activity).getOCSTitleView();
        mAsgv_function.setFocusable(false);
        titleView.setOnTitleBtnClick(new OCSTitleView.TitleBarListener() {
            @Override
            public void onSearchClick() {

            }

            @Override
            public void onBackClick(Context context) {
                // Back is not handled by this fragment; it is announced by broadcast to whatever
                // receiver listens for this action.
                activity.sendBroadcast(new Intent("on_card_pass_back"));
            }
        });
        calcSurplusHeight();
        PicHolder picHolder = new PicHolder(mLlPoint, mPager_ad, true);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<AdBannerBean>>() {
        }.getType();

        // Only the image URLs go to the pager, in the same order as the parsed banners.
        ArrayList<AdBannerBean> cards = gson.fromJson(cardData.getData(), type);
        ArrayList<String> images = new ArrayList<>();
        for (AdBannerBean card : cards) {
            images.add(card.getImgurl());
        }
        picHolder.bind(images);

        //绑定url条目数据
        FunctionGridHolder functionHolder = new FunctionGridHolder(activity, mAsgv_function, surplusHeight, this);
        Type type2 = new TypeToken<ArrayList<FunctionBean>>() {
        }.getType();
        ArrayList<FunctionBean> functions = gson.fromJson(functionData.getData(), type2);
        // The grid holder gets the remaining height computed by calcSurplusHeight and a reference
        // to this fragment.
        functionHolder.bind(functions);
        return view;
    }

    private void calcSurplusHeight() {
        //剩余高度=应用占满的屏幕高度-TitleView高度-状态栏高度-RadioGroup高度-PagerHeight
        int height_copm, height_status, height_tiv, height_host, height_pager;
        WindowManager wm = (WindowManager) AppUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        height_copm = wm.getDefaultDisplay().getHeight();

        //动态计算ViewPager的适配高度
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = mPager_ad.getLayoutParams();
        // The banner keeps a 2.25:1 width-to-height ratio, truncated to whole pixels: a
        // 1080-pixel-wide screen gives 1080 / 2.25 = 480.
        layoutParams.height = (int) (width / 2.25);
        mPager_ad.setLayoutParams(layoutParams);

        height_status = AppUtils.getStatusBarHeight(activity);
        height_tiv = titleView.getLayoutParams().height;
        // Uses the tab bar's measured height, so the result depends on the host layout having been
        // measured.
        height_host = ((HostActivity) activity).getRadioGroup().getMeasuredHeight();
        height_pager = mPager_ad.getLayoutParams().height;
        // Example: screen height 1920, title bar 120, tab bar 150, pager 480 and status bar 75
        // leave 1920 - 120 - 150 - 480 - 75 = 1095 pixels.
        surplusHeight = height_copm - height_tiv - height_host - height_pager - height_status;
        LogUtils.log("height_status:" + height_status + "--height_tiv:" + height_tiv + "--height_host:" + height_host + "--height_pager:" + height_pager + "--mSurplus_height:" + surplusHeight);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (callbacks != null) {
            for (Map.Entry<ResumeCallback, Integer> resumeCallbackIntegerEntry : callbacks.entrySet()) {
                resumeCallbackIntegerEntry.getKey().onResumed();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment after it was hidden fires the same callbacks as onResume; hiding
        // fires nothing.
        if (!hidden) {
            if (callbacks != null) {
                for (Map.Entry<ResumeCallback, Integer> resumeCallbackIntegerEntry : callbacks.entrySet()) {
                    resumeCallbackIntegerEntry.getKey().onResumed();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.log("CardPassFragment ====== onStop");
    }

    public void addCallback(ResumeCallback callback, int position) {
        if (callbacks == null) {
            callbacks = new LinkedHashMap<>();
        }
        // Positions are unique: if any callback already holds this position the new one is
        // ignored, so the first registration for a position wins; re-adding an already stored
        // callback with a new position replaces its stored position.
        if (!callbacks.containsValue(position)) {
            callbacks.put(callback, position);
            LogUtils.log("" + position);
        }
    }

    /**
     * Implemented by code that must refresh when this fragment resumes or is shown again.
     */
    public interface ResumeCallback {
        void onResumed();
    }
}
