/*
 * Fills an AdapterView with HomeBean.NewModule entries, each shown as an icon and a title, and
 * decides what a tap on a module does. Views are recycled through a ViewHolder kept in the view's
 * tag. A tap first checks whether the module is open, and closed ones only show their message as a
 * toast. Open ones branch on typename and then jump_method: type 2 broadcasts
 * on_home_card_pass_click, and types 4 to 6 open GatewayActivity with the title and link. Jump
 * method 1 opens OrderSearchActivity with the link plus a query string of user and device details,
 * and anything else hands the link to an external viewer through ACTION_VIEW.
 */
package com.ixtador.slbuiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import com.ixtador.slbuiness.activity.GatewayActivity;
import com.ixtador.slbuiness.activity.OrderSearchActivity;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.bean.HomeBean;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 首页 功能模块 适配器
 */
public class HomeFunctionAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied.
     */
    private final ArrayList<HomeBean.NewModule> items;

    public HomeFunctionAdapter(Context context, ArrayList<HomeBean.NewModule> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of a crash.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh view is inflated and gets a holder stored in its tag; recycled views reuse
        // that holder, so each view's children are looked up once.
        if (view == null) {
            view = View.inflate(context, R.layout.item_home_function, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HomeBean.NewModule module = items.get(position);
        holder.bindData(module);
        // The listener is replaced on every call because a recycled view would otherwise keep the
        // listener, and the module, of the row it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOpen "0" means closed; any other value, null included, counts as open.
                if ("0".equals(module.getIsOpen())) {
                    //当前功能暂未开放
                    ToastUtils.showShortToast(context, module.getMessage());
                } else {
                    String typename = module.getTypename();
                    // typename is compared as text and the checks run in order, so a module of
                    // type 2, 4, 5 or 6 never looks at jump_method.
                    if ("2".equals(typename)) {
                        //卡口通道
                        context.sendBroadcast(new Intent("on_home_card_pass_click"));
                    } else if ("4".equals(typename) || "5".equals(typename) || "6".equals(typename)) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppUtils.getString(R.string.intent_title), module.getTitle());
                        bundle.putString(AppUtils.getString(R.string.intent_url), module.getLinkurl());
                        ActivityUtils.startActivity(context, GatewayActivity.class, bundle);
                    } else {
                        if ("1".equals(module.getJump_method())) {
                            //自己模块窗口打开
                            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
                            paramsMap.put("userid", MyApplication.getCurrentUser().getUserid());
                            paramsMap.put("username", MyApplication.getCurrentUser().getUsername());
                            paramsMap.put("userenter", MyApplication.getCurrentUser().getCompanyname());
                            paramsMap.put("o", "android");
                            paramsMap.put("v", Build.VERSION.RELEASE);
                            paramsMap.put("h", AppUtils.getScreenHeight() + "");
                            paramsMap.put("w", AppUtils.getScreenWidth() + "");
                            paramsMap.put("d", MyApplication.getDeviceId2());
                            paramsMap.put("m", Build.MANUFACTURER + " " + Build.MODEL);
                            String params = HttpUtil.mapToQuery(paramsMap);
                            Bundle bundle = new Bundle();
                            bundle.putString(AppUtils.getString(R.string.intent_title), module.getTitle());
                            bundle.putString(AppUtils.getString(R.string.intent_params), params);
                            bundle.putString(AppUtils.getString(R.string.intent_url), module.getLinkurl());
                            ActivityUtils.startActivity(context, OrderSearchActivity.class, bundle);
                        } else {
                            //通过浏览器打开
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(module.getLinkurl()));
                            intent.setAction(Intent.ACTION_VIEW);
                            // setFlags replaces any existing flags; this one keeps the current
                            // activity from getting its user-leave callback when the viewer opens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        return view;
    }

    class ViewHolder {

        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_name)
        TextView tvName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bindData(HomeBean.NewModule module) {
            // centerCrop fills the icon view and dontAnimate skips Glide's fade, so recycled rows
            // swap icons without a cross-fade.
            Glide.with(context).load(module.getIcon()).centerCrop().dontAnimate().into(ivIcon);
            tvName.setText(module.getTitle());
        }
    }
}
