/*
 * Shows HomeBean.SearchModule entries as tiles in a RecyclerView, each a quarter of the screen
 * wide, with a background image, a name and a total. Glide fills the image and shows
 * default_online until it loads. A tap does nothing when is_jump is "0" or the link is empty.
 * Otherwise jump_method "0" hands the link to an external viewer, and any other value opens
 * FinalDetailActivity with the link, a title and a query string of user and device details.
 */
package com.ixtador.slbuiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.bean.HomeBean;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 首页 在线查询 适配器
 */
public class HomeOnlineAdapter extends RecyclerView.Adapter<HomeOnlineAdapter.HomeOnlineViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied.
     */
    private final ArrayList<HomeBean.SearchModule> items;

    public HomeOnlineAdapter(Context context, ArrayList<HomeBean.SearchModule> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public HomeOnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //填充item布局，view，创建viewholder
        View root = View.inflate(context, R.layout.item_online, null);
        // Each tile takes a quarter of the screen width, e.g. a 1080-pixel screen gives 270-pixel
        // tiles; the int cast drops any fraction, so 1081 pixels still gives 270.
        int width = (int) (AppUtils.getScreenWidth() * 0.25);
        root.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new HomeOnlineViewHolder(root);
    }

    @Override
    public void onBindViewHolder(HomeOnlineViewHolder holder, int position) {
        //绑定数据
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero tiles instead of a crash.
        return items == null ? 0 : items.size();
    }

    class HomeOnlineViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_bg)
        ImageView ivBg;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_total)
        TextView tvTotal;

        public HomeOnlineViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData(final HomeBean.SearchModule module) {
            Glide.with(context).load(module.getImglink()).placeholder(R.mipmap.default_online).into(ivBg);
            tvName.setText(module.getName());
            tvTotal.setText(module.getTotal());
            // The listener is set on each bind so that a recycled holder acts on its current
            // module, not on the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = module.getLinkurl();
                    // Early return: tiles marked is_jump "0", or with a null or empty link, ignore
                    // taps; a null is_jump does not count as "0".
                    if ("0".equals(module.getIs_jump()) || TextUtils.isEmpty(url)) {
                        return;
                    }
                    // Only jump_method "0" goes to the external viewer here; null or any other
                    // value opens the in-app page, the reverse of HomeFunctionAdapter, where only
                    // "1" opens in-app.
                    if ("0".equals(module.getJump_method())) {
                        //通过浏览器打开
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        context.startActivity(intent);
                    } else {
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
                        // A null or empty title falls back to a fixed caption.
                        bundle.putString(AppUtils.getString(R.string.intent_title), TextUtils.isEmpty(module.getTitle()) ? "浏览详情" : module.getTitle());
                        bundle.putString(AppUtils.getString(R.string.intent_params), params);
                        bundle.putString(AppUtils.getString(R.string.intent_url), url);
                        ActivityUtils.startActivity(context, FinalDetailActivity.class, bundle);
                    }
                }
            });
        }
    }
}
