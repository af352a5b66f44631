/*
 * Lists MessageBean.MessageData entries in an AdapterView, each with a category, a time, the
 * content and an unread marker. The adapter keeps its own list: the constructor and setMessages
 * copy the given entries into it, so later changes to the caller's list only show after
 * setMessages is called again. With no messages it reports one row and shows the item_empty layout
 * there.
 */
package com.ixtador.slbuiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.bean.MessageBean;

import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<MessageBean.MessageData> messages;

    public MsgAdapter(Context context, ArrayList<MessageBean.MessageData> list) {
        this.context = context;
        if (messages == null) {
            messages = new ArrayList<>();
        } else {
            messages.clear();
        }
        // A null list leaves the adapter empty, which shows the single empty row.
        if (list != null) {
            messages.addAll(list);
        }
    }

    /**
     * Replaces every entry and redraws the rows; a null list empties the adapter.
     */
    public void setMessages(ArrayList<MessageBean.MessageData> list) {
        if (messages == null) {
            messages = new ArrayList<>();
        } else {
            messages.clear();
        }
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row is reported when empty so that the empty-state layout has a slot, e.g. zero
        // messages give a count of 1 and three give 3.
        return messages == null || messages.size() == 0 ? 1 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no item.
        return messages == null || messages.size() == 0 ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (messages == null || messages.size() == 0) {
            view = View.inflate(context, R.layout.item_empty, null);
        } else {
            ViewHolder holder;
            // The empty-state view carries no tag, so a recycled view without a tag is replaced by
            // a fresh message view rather than cast.
            if (view == null || view.getTag() == null) {
                view = View.inflate(context, R.layout.item_message, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.bindData(messages.get(position));
        }
        return view;
    }

    class ViewHolder {

        View view;
        @BindView(R.id.tv_classification)
        TextView tvClassification;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.iv_isRead)
        ImageView ivIsRead;

        ViewHolder(View view) {
            this.view = view;
            ButterKnife.bind(this, view);
        }

        public void bindData(MessageBean.MessageData data) {
            tvContent.setText(data.getContent());
            tvClassification.setText(data.getList_title());
            tvTime.setText(data.getIntime());
            // isRead "1" hides the marker but keeps its space; any other value, null included,
            // shows it.
            ivIsRead.setVisibility("1".equals(data.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
