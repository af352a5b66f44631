/*
 * Shows a list of subscription entries in a supplied AutoSizeListView, one row per SubscribeBean
 * with a Glide-loaded icon and a title. createView returns null because the list view comes from
 * the caller; bindData stores the list and either attaches a new MineAdapter or refreshes the
 * existing one. Binding a row builds a query string of current-user and device details plus a
 * Bundle holding the entry's link, title, search value and that query, and tapping the row opens
 * AppointmentActivity with the Bundle.
 */
package com.ixtador.slbuiness.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.AppointmentActivity;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseItemBinder;
import com.ixtador.slbuiness.bean.UserMineBean;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.view.AutoSizeListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 功能：我的
 */
public class UserMineHolder extends BaseItemBinder<ArrayList<UserMineBean.SubscribeBean>> {
    private Context context;

    private MineAdapter adapter;
    private AutoSizeListView listView;

    public UserMineHolder(Context context, AutoSizeListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    protected View createView() {
        // No view of its own: rows go into the listView passed to the constructor.
        return null;
    }

    @Override
    protected void bindData(ArrayList<UserMineBean.SubscribeBean> data) {
        // Must be stored before the adapter is notified, since MineAdapter reads this holder's
        // data field directly.
        this.data = data;
        if (adapter == null) {
            adapter = new MineAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public class MineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            return (data != null) ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (data != null) ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycles rows: a row is inflated and its ViewHolder stored in the tag only when no
            // view is offered; otherwise the tag's holder is reused, so every row view must carry
            // one.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_user_mine, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only reached for positions below getCount, which is 0 when data is null.
            viewHolder.bind(data.get(position));
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.iv_icon)
            ImageView ivIcon;
            @BindView(R.id.tv_font)
            TextView tvFont;
            View itemView;

            ViewHolder(View itemView) {
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);
            }

            public void bind(UserMineBean.SubscribeBean subscribeBean) {
                Glide.with(context).load(subscribeBean.imgpath).into(ivIcon);
                tvFont.setText(subscribeBean.title);

                // LinkedHashMap keeps insertion order, so mapToQuery sees the keys in the order
                // they are put here. getCurrentUser() is dereferenced three times and must return
                // a user.
                LinkedHashMap<String, String> newParams = new LinkedHashMap<>();
                newParams.put("userid", MyApplication.getCurrentUser().getUserid());
                newParams.put("username", MyApplication.getCurrentUser().getUsername());
                newParams.put("userenter", MyApplication.getCurrentUser().getCompanyname());
                newParams.put("o", "android");
                newParams.put("v", android.os.Build.VERSION.RELEASE);
                // Screen height and width are turned into strings by concatenating with an empty
                // string.
                newParams.put("h", AppUtils.getScreenHeight() + "");
                newParams.put("w", AppUtils.getScreenWidth() + "");
                newParams.put("d", MyApplication.getDeviceId2());
                newParams.put("m", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
                String params = HttpUtil.mapToQuery(newParams);

                // Final so the click listener can read it. It is rebuilt and the listener replaced
                // on every bind, so a recycled row opens the entry it currently shows.
                final Bundle propertyBundle = new Bundle();
                // Bundle keys are read from string resources, so the receiving activity must look
                // them up by the same resource strings.
                propertyBundle.putString(AppUtils.getString(R.string.intent_url), subscribeBean.linkurl);
                propertyBundle.putString(AppUtils.getString(R.string.intent_title), subscribeBean.title);
                propertyBundle.putString(AppUtils.getString(R.string.intent_params), params);
                propertyBundle.putString(AppUtils.getString(R.string.intent_title_search), subscribeBean.search);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startActivity(context, AppointmentActivity.class, propertyBundle);
                    }
                });

            }
        }
    }
}
