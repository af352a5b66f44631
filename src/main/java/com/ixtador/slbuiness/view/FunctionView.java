/*
 * A percent-based layout that inflates a tile into itself, made of a name label, an icon and an
 * inner background layout. It offers setters for the name and background colour, and returns the
 * icon view so callers can load an image into it.
 */
package com.ixtador.slbuiness.view;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.slbuiness.R;

/**
 * @注释 功能模块小view
 * @Package com.ixtador.slbuiness.view
 */
public class FunctionView extends PercentRelativeLayout {
    private Context context;
    private TextView nameText;
    private ImageView iconView;
    private PercentRelativeLayout parentLayout;

    public FunctionView(Context context) {
        this(context, null);
    }

    public FunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With this as the root, the inflated layout becomes a child of this view and inflate
        // returns this view, so the lookups below search inside it.
        View parent = View.inflate(context, R.layout.view_function, this);
        nameText = parent.findViewById(R.id.view_txt_name);
        iconView = parent.findViewById(R.id.view_img_icon);
        parentLayout = parent.findViewById(R.id.view_llayout_parent);
    }


    public void setName(String name) {
        nameText.setText(name);
    }

    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Takes a colour value, not a resource id, and colours the inner layout rather than this view
     * itself.
     */
    public void setBackground(int color) {
        parentLayout.setBackgroundColor(color);
    }
}
