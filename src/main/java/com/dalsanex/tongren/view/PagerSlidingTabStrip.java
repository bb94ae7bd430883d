/*
 * Scrollable tab row kept in step with a ViewPager. setViewPager hooks a page listener and builds
 * one TextView per page in an inner LinearLayout; the listener records the scroll position for
 * onDraw, which slides the indicator between tabs, and on a new page restyles the tabs and scrolls
 * the chosen one to the centre. Text and background setters restyle existing tabs at once, color
 * setters for the indicator and dividers only redraw. setViewPager must come before
 * notifyDataSetChanged, which reads the pager's adapter.
 */
package com.dalsanex.tongren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的横向标签栏：标签文字取自适配器的 getPageTitle，
 * 点击标签切换页面，当前标签为选中态（文字颜色、可加粗、背景 selected 状态），下方画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Written by onPageScrolled and notifyDataSetChanged, read by onDraw.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page.
     */
    private float currentPositionOffset;

    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF000000;
    private int indicatorColor = 0xFF2D81EC;
    private int dividerColor = 0x1A000000;
    private int tabBackgroundResId;
    private boolean isSelectBold;

    private int indicatorHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    /**
     * In sp, applied to each new tab in addTab.
     */
    private int tabTextSize;

    private Paint rectPaint;
    private Paint dividerPaint;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the tab row at least as wide as the strip when there are few tabs.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator and dividers are never
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(12);
        tabTextSize = 14;

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private int dp(int value) {
        // The cast truncates: at density 1.5, dp(1) gives 1 pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 可重复调用（数据刷新后再调一次即重建标签），同一个 ViewPager 只监听一次
     */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            // Tab titles come from the adapter, so one is required.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Passing the same pager again adds no second listener, but the tabs are still rebuilt.
        if (this.pager != pager) {
            this.pager = pager;
            pager.addOnPageChangeListener(pageListener);
        }
        notifyDataSetChanged();
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Redraws only the indicator; tab styles change in onPageSelected.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles();
            scrollToChild(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 按适配器重建标签
     */
    public void notifyDataSetChanged() {
        // Drops all old tabs, so calling this again never duplicates them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab.
            addTab(i, title == null ? "" : title.toString());
        }
        // Lines the indicator up with the current page right away, before any scroll event.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each tab opens its own page.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        // With no pager yet, the first tab counts as selected.
        int selected = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean isSelected = i == selected;
            // Applied only when set; 0 keeps each tab's existing background.
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            // The selected state lets a state-list background show the chosen tab.
            tab.setSelected(isSelected);
            tab.setTextColor(isSelected ? selectedTabTextColor : tabTextColor);
            tab.setTypeface(null, isSelected && isSelectBold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void scrollToChild(int position) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            // Centres the tab: strip width 400, tab left 500 and width 100 give scroll 350; the
            // scroll view clamps values outside its range.
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing to draw before tabs exist, and the editor preview skips drawing.
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();

        // 指示条：在当前标签和下一个标签之间按滑动比例移动
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float left = currentTab.getLeft();
            float right = currentTab.getRight();
            // Interpolates only while moving toward a next tab that exists.
            if (currentPositionOffset > 0f && currentPosition < count - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                // Linear blend by the scroll fraction: current tab 0–100, next tab 100–220 and
                // offset 0.25 give an indicator from 25 to 130.
                left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
                right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
            }
            rectPaint.setColor(indicatorColor);
            // A bar indicatorHeight pixels tall along the bottom edge.
            canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
        }

        dividerPaint.setColor(dividerColor);
        // A divider at the right edge of every tab but the last, inset dividerPadding from top and
        // bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    public void setTabTextColor(int color) {
        this.tabTextColor = color;
        // The text and background setters restyle the existing tabs at once.
        updateTabStyles();
    }

    public void setSelectedTabTextColor(int color) {
        this.selectedTabTextColor = color;
        updateTabStyles();
    }

    public void setIsSelectBold(boolean isSelectBold) {
        this.isSelectBold = isSelectBold;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        // Indicator and divider colors are read in onDraw, so a redraw is enough.
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }
}
