/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a list of strings as
 * centred text rows and a cancel button. The layout is inflated and its views are found in
 * onCreate, which runs when the dialog is first shown, so setItems needs the dialog shown
 * beforehand because it uses listView. Tapping a row calls the ItemClickListener's onItemClick and
 * then dismisses. Cancel calls onCancel, which dismisses by default, or dismisses directly when no
 * listener is set.
 */
package com.ixtador.slbuiness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.utils.AppUtils;

import java.util.ArrayList;

/**
 * @注释 自定义选择框
 * @Package com.ixtador.slbuiness.view
 */
public class BottomListDialog extends Dialog {
    AutoSizeListView listView;
    private final Context context;
    ItemClickListener clickListener;
    /**
     * ItemAdapter reads this field on every call, so replacing it through setItems changes what
     * the list shows.
     */
    ArrayList<String> items;
    ItemAdapter adapter;
    TextView cancelText;

    public BottomListDialog(Context context) {
        super(context, R.style.BottomDialogTranslucentTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom);
        Window win = this.getWindow();
        //获取LayoutParams对象，以设置dialog的具体属性
        WindowManager.LayoutParams wl = win.getAttributes();
        // Full screen width, height of the content, pinned to bottom centre.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;//设置窗体显示位置
        win.setAttributes(wl);
        initViews();
    }

    private void initViews() {
        listView = findViewById(R.id.aslv_function);
        cancelText = findViewById(R.id.dialog_tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancel(BottomListDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        // The first call creates the adapter and attaches it. Later calls keep that adapter and
        // only notify it, because it reads the outer items field directly.
        if (adapter == null) {
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a fresh row view.
            TextView textView = new TextView(context);
            textView.setTextColor(AppUtils.getColor(R.color.global_color));
            textView.setTextSize(18.0F);
            // Converts 10 dp to pixels for equal padding on all four sides.
            int padding = AppUtils.dip2px(10);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(items.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a row tap does nothing and the dialog stays open. With
                    // one, the dialog closes after the callback returns.
                    if (clickListener != null) {
                        clickListener.onItemClick(position, v);
                        dismiss();
                    }
                }
            });
            return textView;
        }
    }

    /**
     * Only onItemClick must be implemented. onCancel can be overridden to do more than the default
     * dismiss.
     */
    public static abstract class ItemClickListener {
        public abstract void onItemClick(int index, View view);

        public void onCancel(Dialog dialog) {
            dialog.dismiss();
        }
    }
}
