/*
 * Shows a list of FunctionBean entries as icon-and-title cells in a RecyclerView. Each holder
 * loads the icon with Glide and tints the icon's shaped background from the bean's colour code. A
 * tap raises the bean's click count by one and re-sorts the shared list in place by FunctionBean's
 * own ordering. It then redraws every row and broadcasts the tapped bean under the action
 * on_home_card_pass_item_click, so a receiver elsewhere can react.
 */
package com.ixtador.slbuiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.bean.FunctionBean;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 首页 卡口通道 适配器
 */
public class HomeCardPassAdapter extends RecyclerView.Adapter<HomeCardPassAdapter.HomeCardPassViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied, so the in-place sort on tap also reorders the caller's list.
     */
    private final ArrayList<FunctionBean> items;

    public HomeCardPassAdapter(Context context, ArrayList<FunctionBean> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public HomeCardPassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //填充item布局，view，创建viewholder
        View root = View.inflate(context, R.layout.item_card_pass, null);
        // Inflating with a null parent leaves the root without RecyclerView layout params, so they
        // are set here: width follows the content and height fills the list.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new HomeCardPassViewHolder(root);
    }

    @Override
    public void onBindViewHolder(HomeCardPassViewHolder holder, int position) {
        //绑定数据
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        return items == null ? 0 : items.size();
    }

    class HomeCardPassViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_name)
        TextView tvName;

        public HomeCardPassViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData(final FunctionBean function) {
            tvName.setText(function.getTitle());
            Glide.with(context).load(function.getIcon()).into(ivIcon);
            // mutate() gives this view its own drawable state, so the colour set below does not
            // tint other views sharing the same background resource; the background must be a
            // GradientDrawable or the cast throws.
            GradientDrawable drawable= (GradientDrawable) ivIcon.getBackground().mutate();
            // The colour code is stored without the leading hash, e.g. 3A8FE0 becomes #3A8FE0
            // before parsing.
            drawable.setColor(Color.parseColor("#"+function.getBgcolor()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click count is kept as text, so it is parsed, incremented and turned
                    // back into a string, e.g. "4" becomes "5".
                    function.setClick_num(Integer.parseInt(function.getClick_num()) + 1+"");
                    // Sorting may move items to new positions, so every row is redrawn rather than
                    // only the tapped one.
                    Collections.sort(items);
                    notifyDataSetChanged();
                    Intent intent = new Intent("on_home_card_pass_item_click");
                    intent.putExtra(context.getString(R.string.intent_function_bean), function);
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
