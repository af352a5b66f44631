/*
 * Builds the home screen from one home-page request: a banner pager, a function grid, a card-pass
 * background image with a horizontal service list, and a horizontal online-query list.
 * getLoadState fetches the data for the current user and stores its parts in fields. createView
 * then binds the views, sets up listeners in initViews and fills every view in refreshViews.
 * Pull-to-refresh repeats the request through TaskSubmitter, replaces the fields, clears the
 * adapters and calls refreshViews again on the UI thread so that new adapters wrap the new lists.
 * Banner taps open the banner link either in FinalDetailActivity or in an external viewer,
 * depending on its jump method.
 */
package com.ixtador.slbuiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.adapter.HomeCardPassAdapter;
import com.ixtador.slbuiness.adapter.HomeFunctionAdapter;
import com.ixtador.slbuiness.adapter.HomeOnlineAdapter;
import com.ixtador.slbuiness.api.SearchApi;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.ApiTask;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.api.http.TaskSubmitter;
import com.ixtador.slbuiness.base.baseFragment.BaseFragment;
import com.ixtador.slbuiness.base.baseFragment.LoadingUI;
import com.ixtador.slbuiness.bean.AdBannerBean;
import com.ixtador.slbuiness.bean.FunctionBean;
import com.ixtador.slbuiness.bean.HomeBean;
import com.ixtador.slbuiness.fragmentation.SupportFragment;
import com.ixtador.slbuiness.fragmentation.anim.DefaultHorizontalAnimator;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;
import com.ixtador.slbuiness.holder.PicHolder;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.SpacingItemDecoration;
import com.ixtador.slbuiness.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.pager_pic)
    ViewPager mPagerPic;
    @BindView(R.id.pager_point)
    LinearLayout mPagerPoint;
    @BindView(R.id.grid_function)
    GridView mGridFunction;
    @BindView(R.id.iv_card_pass)
    ImageView mIvCardPass;
    @BindView(R.id.rv_card_pass)
    RecyclerView mRvCardPass;
    @BindView(R.id.rv_online)
    RecyclerView mRvOnline;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_card_pass)
    TextView viewCardPass;

    /*数据*/
    private ArrayList<HomeBean.NewModule> newModules;
    /**
     * These fields are filled by getLoadState, replaced by the refresh callback and read by
     * refreshViews.
     */
    private ArrayList<FunctionBean> oldModules;
    private ArrayList<AdBannerBean> roundImgs;
    private ArrayList<HomeBean.SearchModule> searchModules;
    private String oldModuleBg;

    /*controller*/
    private PicHolder picHolder;
    private HomeCardPassAdapter cardPassAdapter;
    private HomeOnlineAdapter onlineAdapter;

    /*主页功能列表*/
    private HomeFunctionAdapter functionAdapter;
    /**
     * Set while a pull-to-refresh request is in flight, so further refresh gestures are ignored
     * until onSuccess or onFailure clears it.
     */
    private boolean refreshing = false;

    @Override
    protected LoadingUI.LoadingState getLoadState() {
        // Only the status is checked: any nonzero status gives ERROR, and status 0 gives SUCCESS
        // without checking whether the parsed lists are empty.
        ApiResult apiResult = SearchApi.fetchIndexAll(MyApplication.getCurrentUser().getUserid());
        if (apiResult.getStatus() == 0) {
            Gson gson=new Gson();
            HomeBean homeBean = gson.fromJson(apiResult.getData(), HomeBean.class);
            newModules = homeBean.getNewModule();
            oldModules = homeBean.getOldModule();
            oldModuleBg = homeBean.getOldModuleBg();
            roundImgs = homeBean.getRoundImgs();
            searchModules=homeBean.getSearchModule();
            return LoadingUI.LoadingState.SUCCESS;
        } else {
            return LoadingUI.LoadingState.ERROR;
        }
    }

    @Override
    protected FragmentAnimator createAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_home, null);
        ButterKnife.bind(this, view);
        initViews();
        // initViews must come first, because refreshViews binds images through picHolder, which
        // initViews creates.
        refreshViews();
        return view;
    }

    private void initViews() {
        //设置图片轮播
        if (picHolder == null) {
            // Created only while the field is still null; a later call keeps the existing holder.
            picHolder = new PicHolder(mPagerPoint, mPagerPic, true);
        }

        picHolder.setOnItemClickListener(new PicHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转url
                AdBannerBean bannerBean = roundImgs.get(position);
                String imglink = bannerBean.getImglink();
                // A banner without a link does nothing when tapped.
                if (TextUtils.isEmpty(imglink)) {
                    return;
                }
                // Jump method "1" opens the link inside the app with user and device details added
                // as query parameters; any other value, including null, hands the link to an
                // external viewer.
                if ("1".equals(bannerBean.getJump_method())) {//跳转url方式为WebView
                    //构建url
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("userid", MyApplication.getCurrentUser().getUserid());
                    params.put("username", MyApplication.getCurrentUser().getUsername());
                    params.put("userenter", MyApplication.getCurrentUser().getCompanyname());
                    params.put("o", "android");
                    params.put("v", android.os.Build.VERSION.RELEASE);
                    params.put("h", "" + AppUtils.getScreenHeight());
                    params.put("w", "" + AppUtils.getScreenWidth());
                    params.put("d", MyApplication.getDeviceId2());
                    params.put("m", Build.MANUFACTURER + " " + Build.MODEL);
                    String paramsStr = HttpUtil.mapToQuery(params);
                    // The title, the query string and the link are passed to FinalDetailActivity
                    // in a bundle, under keys read from string resources.
                    Bundle bundle = new Bundle();
                    bundle.putString(AppUtils.getString(R.string.intent_title), bannerBean.getTitle());
                    bundle.putString(AppUtils.getString(R.string.intent_params), paramsStr);
                    bundle.putString(AppUtils.getString(R.string.intent_url), imglink);
                    ActivityUtils.startActivity(activity, FinalDetailActivity.class, bundle);
                } else {  //跳转url方式为浏览器
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(imglink));//Url 就是你要打开的网址
                    intent.setAction(Intent.ACTION_VIEW);
                    // setFlags replaces any flags already on the intent with this single one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                }


            }
        });

        //下拉刷新布局添加刷新事件
        swipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.global_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Guards against starting a second request while one is running; the spinner is
                // also switched on explicitly.
                if (!refreshing) {
                    refreshing = true;
                    swipeRefreshLayout.setRefreshing(true);

                    TaskSubmitter.submit(new ApiTask() {
                        @Override
                        public ApiResult request() {
                            return SearchApi.fetchIndexAll(MyApplication.getCurrentUser().getUserid());
                        }

                        @Override
                        public void onSuccess(String data) {
                            refreshing = false;
                            Gson gson=new Gson();
                            HomeBean homeBean = gson.fromJson(data, HomeBean.class);
                            // The fields are replaced here, and the views change only later,
                            // inside the runnable posted to the UI thread.
                            newModules = homeBean.getNewModule();
                            oldModules = homeBean.getOldModule();
                            oldModuleBg = homeBean.getOldModuleBg();
                            roundImgs = homeBean.getRoundImgs();
                            searchModules=homeBean.getSearchModule();
                            LogUtils.log("================" + Thread.currentThread().getName() + "================");
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    // the adapters hold the lists that were just replaced
                                    functionAdapter = null;
                                    cardPassAdapter = null;
                                    onlineAdapter = null;
                                    // With all three adapters null, refreshViews creates new ones
                                    // and sets them on their views instead of only notifying the
                                    // old ones.
                                    refreshViews();
                                }
                            });
                        }

                        @Override
                        public void onFailure(ApiResult errorResult) {
                            // The flag is cleared so that a new pull can start a fresh request;
                            // the error text from the result is shown as a toast.
                            refreshing = false;
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                            ToastUtils.showShortToast(activity,errorResult.getInfo());
                        }
                    });
                }
            }
        });
        mGridFunction.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当滑动到GridView顶部的时候开启下拉刷新
                boolean enable = false;
                if (mGridFunction != null && mGridFunction.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = firstVisibleItem == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mGridFunction.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // With no children the flag stays false, so pull-to-refresh is off for an empty
                // grid; it is on only when the grid is scrolled fully to its top.
                swipeRefreshLayout.setEnabled(enable);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mRvCardPass.setHasFixedSize(true);
        mRvCardPass.setLayoutManager(linearLayoutManager);
        // Adds a SpacingItemDecoration built from 60 dp converted to pixels to the horizontal
        // card-pass list.
        mRvCardPass.addItemDecoration(new SpacingItemDecoration(AppUtils.dip2px(60)));
        mRvCardPass.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        final LinearLayoutManager onlineLinearLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mRvOnline.setLayoutManager(onlineLinearLayoutManager);
        mRvCardPass.setHasFixedSize(true);
    }

    public void refreshViews() {
        LogUtils.log("================" + Thread.currentThread().getName() + "================");
        ArrayList<String> images = new ArrayList<>();
        // URLs are collected in roundImgs order so that pager positions match the banner click
        // handler; roundImgs must already be set by getLoadState or a refresh.
        for (AdBannerBean banner : roundImgs) {
            images.add(banner.getImgurl());
        }
        picHolder.bind(images);
        //顶部导航功能列表
        if (functionAdapter == null) {
            functionAdapter = new HomeFunctionAdapter(activity, newModules);
            mGridFunction.setAdapter(functionAdapter);
        } else {
            functionAdapter.notifyDataSetChanged();
        }

        //中部过卡放行图片
        Glide.with(activity).load(oldModuleBg).placeholder(R.mipmap.default_online).into(mIvCardPass);

        //过卡放行服务列表
        if (cardPassAdapter == null) {
            cardPassAdapter = new HomeCardPassAdapter(activity, oldModules);
            mRvCardPass.setAdapter(cardPassAdapter);
        } else {
            cardPassAdapter.notifyDataSetChanged();
        }

        //网络查询列表
        if (onlineAdapter == null) {
            onlineAdapter = new HomeOnlineAdapter(activity, searchModules);
            mRvOnline.setAdapter(onlineAdapter);
        } else {
            onlineAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.tv_card_pass)
    public void onClick() {
        // The click is only broadcast; opening the card-pass screen is left to whatever receives
        // this action.
        activity.sendBroadcast(new Intent("on_home_card_pass_click"));
        //跳转到过卡放行功能
    }

    @Override
    public boolean handleBack() {
        // Pops only when the child stack holds more than one entry, so the first child stays;
        // returning false lets the caller handle back.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popFragment();
            return true;
        }
        return false;
    }

    /**
     * The lifecycle overrides from here on only call super and log the callback name.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.log("homeFragment=============onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged flag is true for a fresh creation and false when the fragment is restored
        // from saved state.
        LogUtils.log("homeFragment=============onCreate" + "=============" + (savedInstanceState == null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.log("homeFragment=============onCreateView" + "=============" + (savedInstanceState == null));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.log("homeFragment=============onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.log("homeFragment=============onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("homeFragment=============onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.log("homeFragment=============onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.log("homeFragment=============onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.log("homeFragment=============onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log("homeFragment=============onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.log("homeFragment=============onDetach");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.log("homeFragment=============onSaveInstanceState");
    }

    /**
     * Declared to return the base SupportFragment type; the arguments bundle is empty.
     */
    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
