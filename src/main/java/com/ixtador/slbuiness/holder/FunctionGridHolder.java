/*
 * Fills a caller-supplied grid with tiles built from a list of FunctionBean items, and opens a
 * matching screen when a tile is tapped. bindData picks the column count and a row height from the
 * list size and the given screen height, then installs FunctionAdapter. The adapter reads the
 * inherited data list, sizes new tiles with itemHeight, loads icons with Glide and attaches a
 * click handler that sends user and device details as a query string. Each bound tile also
 * registers a resume callback with the fragment, which replays a two-stage bounce on the tile's
 * icon.
 */
package com.ixtador.slbuiness.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.AppointmentActivity;
import com.ixtador.slbuiness.activity.ocs.CarBindActivity;
import com.ixtador.slbuiness.activity.ocs.CyPlanActivity;
import com.ixtador.slbuiness.activity.ocs.PayCheckActivity;
import com.ixtador.slbuiness.activity.ocs.TicketActivity;
import com.ixtador.slbuiness.activity.ocs.TrackingActivity;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseItemBinder;
import com.ixtador.slbuiness.bean.FunctionBean;
import com.ixtador.slbuiness.fragment.CardPassFragment;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.view.AutoSizeGridView;
import com.ixtador.slbuiness.view.FunctionView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FunctionGridHolder extends BaseItemBinder<ArrayList<FunctionBean>> {

    private Context mContext;
    private AutoSizeGridView gridView;
    /**
     * Row height in dp, written by bindData and read by the adapter; it is converted back to
     * pixels only when a new tile is inflated.
     */
    int itemHeight;
    /**
     * Treated as pixels, because the grid's pixel paddings and spacing are subtracted from it
     * before the dp conversion.
     */
    private int screenHeight;

    /**
     * Receives one resume callback per bound tile, so that icons can bounce when the fragment
     * resumes.
     */
    private CardPassFragment fragment;

    public FunctionGridHolder(Context mContext, AutoSizeGridView gridView, int screenHeight, CardPassFragment fragment) {
        this.mContext = mContext;
        this.gridView = gridView;
        this.screenHeight = screenHeight;
        this.fragment = fragment;
    }

    @Override
    protected View createView() {
        // No view is created here; the grid passed to the constructor is the view this holder
        // fills.
        return null;
    }

    @Override
    protected void bindData(ArrayList<FunctionBean> bean) {
        // More than six items gives three columns, otherwise two: 7 items give 3 columns and 6
        // items give 2.
        gridView.setNumColumns(data.size() > 6 ? 3 : 2);
        // Under nine items, every row must fit on screen, e.g. 8 items give calcItemHeight(3, 8)
        // and 5 give calcItemHeight(2, 5). From nine up, the height is computed as if there were
        // six items in three columns (two rows), so the rows past the second fall outside the
        // given screen height.
        if (data.size() < 9) {
            itemHeight = calcItemHeight(data.size() > 6 ? 3 : 2, data.size());
        } else {
            itemHeight = calcItemHeight(3, 6);
        }
        gridView.setAdapter(new FunctionAdapter());
    }

    /**
     * Splits screenHeight, minus the grid's top and bottom padding and the spacing between rows,
     * evenly across the number of rows needed for funSize items in spanCount columns.
     */
    private int calcItemHeight(int spanCount, int funSize) {
        int rowCount;
        // Ceiling division: 8 items in 3 columns give 8 / 3 + 1 = 3 rows, and 6 items give exactly
        // 2.
        if (funSize % spanCount == 0) {
            rowCount = funSize / spanCount;
        } else {
            rowCount = funSize / spanCount + 1;
        }

        int verticalSpacing;
        // GridView.getVerticalSpacing only exists from API 16, so older devices use the same
        // spacing from a dimension resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            verticalSpacing = gridView.getVerticalSpacing();
        } else {
            verticalSpacing = AppUtils.getResources().getDimensionPixelSize(R.dimen.oncard_function_vertical_spacing);
        }

        // Worked case for 3 rows: a 1200 px screenHeight, 20 px padding top and bottom and 10 px
        // spacing give 1200 - 20 - 20 - 10 * 2 = 1140 px, which goes through px2dip before the
        // division by 3.
        int paddingBottom = gridView.getPaddingBottom();
        int paddingTop = gridView.getPaddingTop();

        // available height is converted to dp before being split across the rows
        return AppUtils.px2dip(screenHeight - paddingBottom - paddingTop - verticalSpacing * (rowCount - 1)) / rowCount;
    }

    /**
     * Reads the holder's inherited data list directly, so its item count matches whatever list was
     * last bound.
     */
    private class FunctionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int index) {
            return data == null ? null : data.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView;
            LogUtils.log("getView--position" + position);
            // Only newly inflated tiles get layout params; a recycled convertView keeps the height
            // it was first given.
            if (convertView == null) {
                itemView = View.inflate(AppUtils.getContext(), R.layout.item_function, null);
                // itemHeight is stored in dp, so it is turned back into pixels for the tile's
                // fixed height.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dip2px(itemHeight));
                ((FunctionView) itemView).setLayoutParams(params);
            } else {
                itemView = convertView;
            }

            final FunctionBean bean = data.get(position);

            ((FunctionView) itemView).setName(bean.getTitle());
            String bgcolor = bean.getBgcolor();
            // Color.parseColor throws IllegalArgumentException unless "#" plus the server value
            // forms a valid hex colour string.
            int color = Color.parseColor("#"+bgcolor);
            ((FunctionView) itemView).setBackground(color);

            final ImageView iconView = ((FunctionView) itemView).getIconView();

            // Glide is bound to mContext, so the icon request follows that context's lifecycle.
            Glide.with(mContext).load(bean.getIcon()).into(iconView);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String typename = bean.getTypename();

                    // A LinkedHashMap keeps the keys in insertion order: user id, name and
                    // company, then OS, OS release, screen height and width, device id, and
                    // manufacturer plus model.
                    LinkedHashMap<String,String> param = new LinkedHashMap<>();
                    param.put("userid", MyApplication.getCurrentUser().getUserid());
                    param.put("username", MyApplication.getCurrentUser().getUsername());
                    param.put("userenter", MyApplication.getCurrentUser().getCompanyname());
                    param.put("o", "android");
                    param.put("v", Build.VERSION.RELEASE);
                    param.put("h", AppUtils.getScreenHeight()+"");
                    param.put("w", AppUtils.getScreenWidth()+"");
                    param.put("d", MyApplication.getDeviceId2());
                    param.put("m", Build.MANUFACTURER + " " + Build.MODEL);

                    String params = HttpUtil.mapToQuery(param);

                    // Every destination receives the title, the query string and the search value;
                    // only the URL differs per type.
                    Bundle args = new Bundle();
                    args.putString(AppUtils.getString(R.string.intent_title), bean.getTitle());
                    args.putString(AppUtils.getString(R.string.intent_params), params);
                    args.putString(AppUtils.getString(R.string.intent_title_search), bean.getSearch());

                    // Only an isOpen value of exactly 1 opens a screen; any other value shows the
                    // "not open" toast.
                    if(1 == bean.getIsOpen()) {
                        // Type "5", and any type not matched below, opens AppointmentActivity.
                        // Types "1", "2", "3", "6" and "4" open car binding, pay check, tracking,
                        // plan and ticket screens, each with its own server page as the default
                        // URL.
                        if("5".equals(typename)) {
                            String url = MyApplication.getServerUrl() + "/html/Appointment.php";
                            // A non-empty linkurl from the item always replaces the default server
                            // page, in every branch.
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext, AppointmentActivity.class, args);
                        } else if("1".equals(typename)) {
                            String url = MyApplication.getServerUrl() + "/html/notOpen.php";
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext, CarBindActivity.class, args);
                        } else if("2".equals(typename)) {
                            String url = MyApplication.getServerUrl() + "/html/PayCheck.php";
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext, PayCheckActivity.class, args);
                        } else if("3".equals(typename)) {
                            String url = MyApplication.getServerUrl() + "/html/Track.php";
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext, TrackingActivity.class, args);
                        }else if("6".equals(typename)) {
                            String url = MyApplication.getServerUrl() + "/html/Track.php";
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext, CyPlanActivity.class, args);
                        } else if("4".equals(typename)) {
                            String url = MyApplication.getServerUrl() + "/html/BoxTicket.php";
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext,TicketActivity.class, args);
                        } else {
                            String url = MyApplication.getServerUrl() + "/html/Appointment.php";
                            if(!TextUtils.isEmpty(bean.getLinkurl())) {
                                url = bean.getLinkurl();
                            }
                            args.putString(AppUtils.getString(R.string.intent_url), url);
                            ActivityUtils.startActivity(mContext, AppointmentActivity.class, args);
                        }
                        // The item's title is shown as a toast after the screen is started.
                        ToastUtils.showShortToast(mContext, bean.getTitle());
                    } else {
                        ToastUtils.showShortToast(mContext, AppUtils.getString(R.string.function_not_open));
                    }

                }
            });

            // Registered on every getView call, including for recycled views, together with the
            // position. How repeated registrations for one position are handled is decided by
            // CardPassFragment.addCallback.
            fragment.addCallback(new CardPassFragment.ResumeCallback() {

                @Override
                public void onResumed() {
                    playBounceAnimation(iconView);
                }

            }, position);

            return itemView;
        }

    }

    /**
     * Two-stage pulse on both axes at once: scale goes from 0.8 to 1.2 over 500 ms, then from 1.2
     * back to 1 over another 500 ms, so each bounce takes one second.
     */
    private void playBounceAnimation(final View image) {
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(image, "scaleX", .8f, 1.2f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(image, "scaleY", .8f, 1.2f);
        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Starts the settle-back stage. Android also calls onAnimationEnd after a cancel, so
            // this stage runs even if the first stage is cancelled.
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet secondAnimatorSet = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(image, "scaleX", 1.2f, 1f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(image, "scaleY", 1.2f, 1f);
                secondAnimatorSet.playTogether(animator1, animator2);
                secondAnimatorSet.setDuration(500).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        });
        animatorSet.setDuration(500).start();
    }
}
