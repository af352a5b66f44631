/*
 * Hosts the main screen, where six tab fragments share one container. The radio group selects the
 * first five; the sixth, the card pass tab, is reached only through broadcasts or activity
 * results. onCreate either creates the fragments or, when restoring, finds the ones the fragment
 * manager kept. switchTab shows one fragment, hides the current one and swaps the title bar, so
 * that only the card pass tab uses OCSTitleView. Broadcast actions open card pass functions, move
 * between tabs and keep the unread count in step with the tip view and the launcher badge.
 */
package com.ixtador.slbuiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.AppointmentActivity;
import com.ixtador.slbuiness.activity.ocs.CarBindActivity;
import com.ixtador.slbuiness.activity.ocs.CyPlanActivity;
import com.ixtador.slbuiness.activity.ocs.PayCheckActivity;
import com.ixtador.slbuiness.activity.ocs.TicketActivity;
import com.ixtador.slbuiness.activity.ocs.TrackingActivity;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseActivity;
import com.ixtador.slbuiness.bean.FunctionBean;
import com.ixtador.slbuiness.fragment.CardPassFragment;
import com.ixtador.slbuiness.fragment.HomeFragment;
import com.ixtador.slbuiness.fragment.MessageFragment;
import com.ixtador.slbuiness.fragment.MyOrderFragment;
import com.ixtador.slbuiness.fragment.MyScoreFragment;
import com.ixtador.slbuiness.fragment.MySlFragment;
import com.ixtador.slbuiness.fragmentation.SupportFragment;
import com.ixtador.slbuiness.fragmentation.anim.DefaultHorizontalAnimator;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.view.OCSTitleView;
import com.ixtador.slbuiness.view.TitleView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 主 Activity
 */
public class HostActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.fl_contain)
    FrameLayout mFlContain;
    @BindView(R.id.rg_main)
    RadioGroup mRgMain;
    @BindView(R.id.rb_home)
    RadioButton mRbHome;
    @BindView(R.id.rb_message)
    RadioButton mRbMessage;
    @BindView(R.id.rb_my_sl)
    RadioButton mRbMySl;
    @BindView(R.id.rb_my_order)
    RadioButton mRbMyOrder;
    @BindView(R.id.rb_my_score)
    RadioButton mRbMyScore;
    @BindView(R.id.title)
    TitleView mTitleView;
    @BindView(R.id.otv_title)
    OCSTitleView mOCSTitleView;
    @BindView(R.id.tv_tip)
    TextView mTvTip;

    /**
     * Index into fragments of the tab now shown. switchTab hides this fragment before it changes
     * the index.
     */
    private int currentTab = 0;
    /**
     * Indexed by tab position, with 0 for home and TAB_COUNT - 1 for the card pass tab. It is
     * filled in onCreate.
     */
    private SupportFragment[] fragments = new SupportFragment[TAB_COUNT];
    /**
     * 双击退出标志
     */
    private boolean exitPending = false;
    /**
     * 双击退出计时器
     */
    private Timer exitTimer = new Timer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host;
    }

    /**
     * 返回一个用于设定启动/加载Fragment时 的FragmentAnimator对象
     */
    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        try {
            // The stored count is a string. A value that is not a number lands in the catch, which
            // hides the tip and leaves unreadCount unchanged.
            unreadCount = Integer.parseInt(MyApplication.getNewMessageNum());
            mTvTip.setVisibility(0 < unreadCount ? View.VISIBLE : View.GONE);
            // The text caps at 99+ and the badge at 99. A count of zero or less hides the tip and
            // clears the badge; for example, 150 shows 99+ with badge 99, and 7 shows 7 with badge
            // 7.
            mTvTip.setText(99 < unreadCount ? "99+" : "" + unreadCount);
            ShortcutBadger.applyCount(this, 99 < unreadCount ? 99 : 0 < unreadCount ? unreadCount : 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mTvTip.setVisibility(View.GONE);
        }

        mRgMain.setOnCheckedChangeListener(this);
        // Checking home fires onCheckedChanged, which selects tab 0 through switchTab.
        mRgMain.check(R.id.rb_home);
    }

    /**
     * TAB_COUNT also fixes the card pass tab at index TAB_COUNT - 1, which is 5.
     */
    private static final int HOME_TAB = 0, TAB_COUNT = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first start, all six fragments are created and loaded into fl_contain with home
        // shown. On recreation the fragment manager already holds them, so only their references
        // are looked up by class.
        if (savedInstanceState == null) {
            fragments[HOME_TAB] = HomeFragment.newInstance();
            fragments[1] = MessageFragment.newInstance();
            fragments[2] = MySlFragment.newInstance();
            fragments[3] = MyOrderFragment.newInstance();
            fragments[4] = MyScoreFragment.newInstance();
            fragments[5] = CardPassFragment.newInstance();
            loadMultiRootFragment(R.id.fl_contain, HOME_TAB, fragments[HOME_TAB], fragments[1], fragments[2], fragments[3], fragments[4], fragments[5]);
        } else {
            fragments[HOME_TAB] = findFragment(HomeFragment.class);
            fragments[1] = findFragment(MessageFragment.class);
            fragments[2] = findFragment(MySlFragment.class);
            fragments[3] = findFragment(MyOrderFragment.class);
            fragments[4] = findFragment(MyScoreFragment.class);
            fragments[5] = findFragment(CardPassFragment.class);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // No radio button maps to tab 5, so the card pass tab is never reached from here. Home
        // passes false with empty text to setTitleMode; the other tabs pass true with their names.
        switch (checkedId) {
            case R.id.rb_home:
                mTitleView.setTitleMode(false, "");
                switchTab(0);
                break;
            case R.id.rb_message:
                mTitleView.setTitleMode(true, "消息中心");
                switchTab(1);
                break;
            case R.id.rb_my_sl:
                mTitleView.setTitleMode(true, getString(R.string.my_sl));
                switchTab(2);
                break;
            case R.id.rb_my_order:
                mTitleView.setTitleMode(true, getString(R.string.my_order));
                switchTab(3);
                break;
            case R.id.rb_my_score:
                mTitleView.setTitleMode(true, getString(R.string.my_score));
                switchTab(4);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.rb_home)
    public void onClick() {
        // onCheckedChanged fires only when the checked button changes. A tap on home while it is
        // already checked, as it stays while the card pass tab is shown, is caught here and
        // returns to tab 0.
        if (R.id.rb_home == mRgMain.getCheckedRadioButtonId()) {
            switchTab(0);
        }
    }

    private void switchTab(int position) {
        // Entering the card pass tab swaps in OCSTitleView, and leaving it brings TitleView back.
        // Moves between other tabs leave the title views alone.
        if (TAB_COUNT - 1 == position) {
            mOCSTitleView.setVisibility(View.VISIBLE);
            mTitleView.setVisibility(View.GONE);
        } else if (TAB_COUNT - 1 == currentTab) {
            mOCSTitleView.setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
        }
        // The new fragment is shown and the old one hidden before currentTab moves, so the hide
        // applies to the tab being left. When position equals currentTab, the same fragment is
        // passed for both.
        showHideFragment(fragments[position], fragments[currentTab]);
        currentTab = position;

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Logs each fragment's class name only when the manager holds more than one fragment. Null
        // entries are skipped.
        if (null != fragmentList && 1 < fragmentList.size()) {
            for (Fragment fragment : fragmentList) {
                if (null != fragment) {
                    LogUtils.log("##################################" + fragment.getClass().getSimpleName());
                }
            }
        }
    }

    public View getRadioGroup() {
        return mRgMain;
    }

    public OCSTitleView getOCSTitleView() {
        return mOCSTitleView;
    }

    @Override
    protected void initFilter() {
        super.initFilter();

        // These five actions are the ones handleBroadcast branches on below.
        screenFilter.addAction("on_home_card_pass_item_click");
        screenFilter.addAction("on_card_pass_back");
        screenFilter.addAction("on_home_card_pass_click");
        screenFilter.addAction("on_message_click");
        screenFilter.addAction("new_message");
    }

    /**
     * Last known unread message count. It is set at start and by new_message broadcasts that carry
     * a count, and lowered by one when a broadcast has none.
     */
    private int unreadCount;

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        Bundle bundle = intent.getExtras();

        if ("on_home_card_pass_item_click".equals(intent.getAction())) {
            // 集卡通行
            if (null != bundle) {
                FunctionBean functionBean = (FunctionBean) bundle.getSerializable(getString(R.string.intent_function_bean));
                // Only functions with isOpen equal to 1 are launched; any other value shows the
                // not-open toast.
                if (1 == functionBean.getIsOpen()) {

                    // 未知的 typeName 按预约放行处理
                    String typeName = functionBean.getTypename();

                    String prams = "";

                    // LinkedHashMap keeps insertion order, so the query string lists the fields in
                    // the order they are put here, from userid first to m last.
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("userid", MyApplication.getCurrentUser().getUserid());
                    map.put("username", MyApplication.getCurrentUser().getUsername());
                    map.put("userenter", MyApplication.getCurrentUser().getCompanyname());
                    map.put("o", "android");
                    map.put("v", Build.VERSION.RELEASE);
                    map.put("h", "" + AppUtils.getScreenHeight());
                    map.put("w", "" + AppUtils.getScreenWidth());
                    map.put("d", MyApplication.getDeviceId2());
                    map.put("m", Build.MANUFACTURER + " " + Build.MODEL);
                    prams = HttpUtil.mapToQuery(map);

                    Bundle b = new Bundle();

                    b.putString(AppUtils.getString(R.string.intent_title), functionBean.getTitle());
                    b.putString(AppUtils.getString(R.string.intent_params), prams);
                    b.putString(AppUtils.getString(R.string.intent_title_search), functionBean.getSearch());

                    // Each typeName picks a screen and a default page under the server URL, and a
                    // non-empty linkurl from the bean replaces that default. Every launch uses
                    // request code 901, which onActivityResult turns into a switch to the card
                    // pass tab.
                    if ("5".equals(typeName)) {
                        // 5 为预约放行
                        String url = MyApplication.getServerUrl() + "/html/Appointment.php";
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, AppointmentActivity.class, b, 901);
                    } else if ("1".equals(typeName)) {
                        // 车辆绑定
                        String url = MyApplication.getServerUrl() + "/html/notOpen.php";
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, CarBindActivity.class, b, 901);
                    } else if ("2".equals(typeName)) {
                        // 支付查询
                        String url = MyApplication.getServerUrl() + "/html/PayCheck.php";
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, PayCheckActivity.class, b, 901);
                    } else if ("3".equals(typeName)) {
                        // 车辆轨迹
                        String url = MyApplication.getServerUrl() + "/html/Track.php";
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, TrackingActivity.class, b, 901);
                    } else if ("6".equals(typeName)) {
                        // Type 6 opens CyPlanActivity with the same Track.php default as type 3.
                        String url = MyApplication.getServerUrl() + "/html/Track.php";
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, CyPlanActivity.class, b, 901);
                    } else if ("4".equals(typeName)) {
                        String url = MyApplication.getServerUrl() + "/html/BoxTicket.php";
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, TicketActivity.class, b, 901);
                    } else {
                        // 其他类型按预约放行处理
                        String url = MyApplication.getServerUrl() + "/html/Appointment.php";
                        // Any typeName other than 1 to 6, including null, falls back to the
                        // appointment screen.
                        b.putString(AppUtils.getString(R.string.intent_url), TextUtils.isEmpty(functionBean.getLinkurl()) ? url : functionBean.getLinkurl());
                        ActivityUtils.startActivityForResult(HostActivity.this, AppointmentActivity.class, b, 901);
                    }
                } else {
                    ToastUtils.showShortToast(this, AppUtils.getString(R.string.function_not_open));
                }
            }
        } else if ("on_card_pass_back".equals(intent.getAction())) {
            // 集卡返回
            switchTab(0);
        } else if ("on_home_card_pass_click".equals(intent.getAction())) {
            // 集卡点击
            switchTab(5);
        } else if ("on_message_click".equals(intent.getAction())) {
            // 消息点击
            mRgMain.check(R.id.rb_message);

        } else if ("new_message".equals(intent.getAction())) {
            // 新消息
            try {
                if (null != bundle) {
                    // A value of -1 means no count was sent. For example, an extra of 12 sets the
                    // count to 12, while a missing extra or bundle lowers it by one. The count can
                    // fall below zero, and then the tip is hidden and the badge cleared.
                    int temp = bundle.getInt(AppUtils.getString(R.string.intent_message), -1);
                    if (-1 != temp) unreadCount = temp;
                    else unreadCount--;
                } else unreadCount--;
                mTvTip.setVisibility(0 < unreadCount ? View.VISIBLE : View.GONE);
                mTvTip.setText(99 < unreadCount ? "99+" : "" + unreadCount);
                ShortcutBadger.applyCount(this, 99 < unreadCount ? 99 : 0 < unreadCount ? unreadCount : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes first to the fragment of the tab shown when the launched screen returns,
        // before any 901 tab switch happens.
        fragments[currentTab].onActivityResult(requestCode, resultCode, data);
        if (901 == requestCode) {
            // Every card pass function is launched with 901, so returning from one always lands on
            // the card pass tab.
            switchTab(TAB_COUNT - 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer discards a pending exit-reset task and stops the timer's thread
        // once the activity is gone.
        exitTimer.cancel();
        super.onDestroy();
    }

    /**
     * 返回键：集卡页回到首页，否则两次按下退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercept;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back on the card pass tab returns to home instead of starting the exit sequence.
            if (TAB_COUNT - 1 == currentTab) {
                switchTab(0);
            } else {
                // The first press sets exitPending and shows the exit toast. A timer task clears
                // the flag 1000 ms later on the timer's thread, so a second press within that
                // second finishes the activity and ends the process.
                if (exitPending) {
                    finish();
                    System.exit(0);
                } else {
                    exitPending = true;
                    ToastUtils.showLongToast(this, AppUtils.getString(R.string.exit_program));
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    };
                    exitTimer.schedule(timerTask, 1000);
                }
            }
            // Back is always consumed here, so the base handling never receives it.
            intercept = true;
        } else {
            intercept = super.onKeyDown(keyCode, event);
        }
        return intercept;
    }
}
