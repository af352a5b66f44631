/*
 * Binds a list of image URLs to a ViewPager as an endless carousel with a row of dot indicators.
 * The adapter reports Integer.MAX_VALUE pages when data is present and maps each page to an item
 * by modulo; bindData starts near the middle on a page for item 0, so swiping works both ways.
 * onPageSelected uses the same modulo to pick which dot is lit. With autoScroll set and at least
 * two items, AutoScrollTask moves one page every 2000 ms, pauses while the pager is touched and
 * follows the pager's window attach and detach.
 */
package com.ixtador.slbuiness.holder;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.base.BaseItemBinder;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;

import java.util.List;

/**
 * 功能：轮播图
 */
public class PicHolder extends BaseItemBinder<List<String>> implements ViewPager.OnPageChangeListener {

    /**
     * These two fields come either from the constructor or, when createView inflates holder_pic,
     * from ButterKnife.
     */
    @BindView(R.id.holder_container_indicator)
    LinearLayout mIndicatorContainer;
    @BindView(R.id.holder_picture_pager)
    ViewPager mViewPager;

    private AutoScrollTask autoScrollTask; //自动滚动任务
    private boolean autoScroll;//是否自动滚动

    private PicPagerAdapter pagerAdapter;

    /**
     * Passing both views makes createView skip inflation and return null; if either is null,
     * createView inflates holder_pic and ButterKnife sets both fields from it, replacing what was
     * passed.
     */
    public PicHolder(LinearLayout mIndicatorContainer, ViewPager mViewPager, boolean autoScroll) {
        this.mIndicatorContainer = mIndicatorContainer;
        this.mViewPager = mViewPager;
        this.autoScroll = autoScroll;
    }

    @Override
    protected View createView() {
        View itemView = null;
        if (mIndicatorContainer == null || mViewPager == null) {
            itemView = View.inflate(AppUtils.getContext(), R.layout.holder_pic, null);
            ButterKnife.bind(this, itemView);
        }
        return itemView;
    }

    @Override
    protected void bindData(List<String> list) {
        // The adapter is made once per holder; later binds only notify it, and because
        // getItemPosition returns POSITION_NONE the pager rebuilds its pages from the new data.
        if (pagerAdapter == null) {
            pagerAdapter = new PicPagerAdapter();
            mViewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        LogUtils.log("轮播图设置数据");
        //设置指示器
        if (mIndicatorContainer != null) {
            mIndicatorContainer.removeAllViews();
        }
        // One dot per item, built from the inherited data field; the first dot starts focused to
        // match the starting page, and the others get 6 dp left and bottom margins.
        for (int i = 0; i < data.size(); i++) {
            ImageView iv = new ImageView(AppUtils.getContext());
            iv.setImageResource(R.mipmap.page_indicator_unfocused);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                iv.setImageResource(R.mipmap.page_indicator_focused);
            } else {
                layoutParams.leftMargin = AppUtils.dip2px(6);
                layoutParams.bottomMargin = AppUtils.dip2px(6);
            }
            mIndicatorContainer.addView(iv, layoutParams);
        }

        mViewPager.setOnPageChangeListener(this);
        // 轮播图和指示器
        int index = Integer.MAX_VALUE / 2;
        // This lands on a page that maps to item 0, with about a billion pages on either side. For
        // 4 items, 1073741823 % 4 = 3, so index is 1073741820. An empty list has no pages.
        if (!data.isEmpty()) {
            index -= index % data.size();  //滚动到最中间
        }
        // Moves the pager to the middle page computed above.
        mViewPager.setCurrentItem(index, true);

        //自动滚动
        if (autoScroll && data.size() > 1) {
            if (autoScrollTask == null) {
                autoScrollTask = new AutoScrollTask();
                mViewPager.addOnAttachStateChangeListener(autoScrollTask);
            }
            autoScrollTask.start();
        }

        // Down and move pause auto-scroll; up and cancel resume it. Returning false leaves the
        // event to the pager, so swiping still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (autoScrollTask != null) {
                            autoScrollTask.stop();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (autoScrollTask != null) {
                            autoScrollTask.stop();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (autoScrollTask != null) {
                            autoScrollTask.start();
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual page back to a dot: with 4 items, page 1073741821 gives 1, so the
        // second dot is lit.
        int realPosition = position % data.size();
        int count = mIndicatorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) mIndicatorContainer.getChildAt(i);
            iv.setImageResource(realPosition == i ? R.mipmap.page_indicator_focused : R.mipmap.page_indicator_unfocused);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reports Integer.MAX_VALUE pages (none for no data) and maps each page to data by modulo, so
     * swiping never reaches an end.
     */
    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An empty list reports no pages, so instantiateItem never runs its modulo with a size
            // of 0.
            return data.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again for new data
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // currentPosition is final so the click listener can report the item index in data
            // rather than the virtual page.
            final int currentPosition = position % data.size();
            String currentData = data.get(currentPosition);
            ImageView imageView = new ImageView(AppUtils.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            Glide.with(AppUtils.getContext())
                    .load(currentData)
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, currentPosition);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the ImageView itself, which is why
            // isViewFromObject compares by identity and this removes it directly.
            container.removeView((View) object);
        }

    }

    /**
     * Advances one page every 2000 ms by reposting itself after each step, while the pager is in a
     * window.
     */
    private class AutoScrollTask implements Runnable, View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            start();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            stop();
        }

        @Override
        public void run() {
            // Steps forward from the current virtual page; reposting keeps the loop going until
            // stop() removes the pending post.
            int newPosition = mViewPager.getCurrentItem() + 1;
            mViewPager.setCurrentItem(newPosition);

            AppUtils.postDelayed(this, 2000);
        }

        public void start() {
            // Clearing first means a second start() leaves only one pending post, not two loops.
            stop();
            AppUtils.postDelayed(this, 2000);
        }

        public void stop() {
            AppUtils.removeCallbacks(this);
        }

    }

    /**
     * Receives the item index in data, not the virtual page number.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
