/*
 * Fills a caller-supplied list view with one row per entry of the inherited data list, showing a
 * name and a flag-dependent icon. A tapped row sends a broadcast that carries its entry, so other
 * components can react without a direct reference to this holder.
 */
package com.ixtador.slbuiness.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.base.BaseItemBinder;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.view.AutoSizeListView;

import java.util.ArrayList;

public class ServiceListHolder extends BaseItemBinder<ArrayList<UserBean.QQ>> {

    private Context mContext;
    private AutoSizeListView listView;

    public ServiceListHolder(Context mContext, AutoSizeListView listView) {
        this.mContext = mContext;
        this.listView = listView;
    }

    @Override
    protected View createView() {
        // No view is created here; the list view passed to the constructor is the one being
        // filled.
        return null;
    }

    @Override
    protected void bindData(ArrayList<UserBean.QQ> bean) {
        // Installs a new adapter that reads the inherited data list on every count and row lookup.
        listView.setAdapter(new ServiceAdapter());
    }

    private class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so each row
            // starts from a clean layout.
            View itemView = View.inflate(mContext, R.layout.item_service, null);
            final ImageView icon = itemView.findViewById(R.id.img_icon);
            TextView txtName = itemView.findViewById(R.id.txt_name);

            final UserBean.QQ qq = data.get(position);

            // A flag of exactly "1" selects the first icon; any other value, including null,
            // selects the second.
            icon.setImageResource("1".equals(qq.getFlag()) ? R.mipmap.overmes_01_06 : R.mipmap.overmes_03);
            txtName.setText(qq.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent as a broadcast with action "on_server_click", so only receivers
                    // registered for that action get the tapped entry.
                    Intent intent = new Intent("on_server_click");
                    intent.putExtra(AppUtils.getString(R.string.intent_qq_flag), qq);
                    mContext.sendBroadcast(intent);
                }
            });

            return itemView;
        }

    }

}
