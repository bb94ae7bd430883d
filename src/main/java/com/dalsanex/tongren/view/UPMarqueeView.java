/*
 * Vertical ticker built on ViewFlipper. The constructor sets the flip timing and the slide
 * animations once, setViews swaps in a new set of pages and starts flipping, and cleanView stops
 * and empties it. setViews always calls cleanView first, so pages never pile up across calls.
 */
package com.dalsanex.tongren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 向上滚动的公告栏：setViews 给出的每个 View 为一页，每 3 秒从下往上换一页
 */
public class UPMarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public UPMarqueeView(Context context) {
        this(context, null);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // Y goes from 1 to 0 of the view's own height, so the new page slides up from just below
        // into place over 500 ms. The out animation moves the old page from 0 to -1, off the top.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 换成这些页；多于一页时开始滚动
     */
    public void setViews(List<View> views) {
        cleanView();
        if (views == null || views.size() == 0) {
            return;
        }
        for (View view : views) {
            addView(view);
        }
        if (views.size() > 1) {
            startFlipping();
        }
    }

    /**
     * 清空并停止滚动
     */
    public void cleanView() {
        stopFlipping();
        removeAllViews();
    }
}
