/*
 * A ViewPager that takes every touch for itself and, during a drag, asks its parent to stop
 * intercepting unless the swipe would go past the first or last page. The press point saved on
 * ACTION_DOWN is compared with each ACTION_MOVE point, and every event still ends in normal
 * ViewPager handling.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class AdvViewpager extends ViewPager {
    private int size = -1;
    private PointF sp = new PointF();
    AdvViewpager viewpager;

    public AdvViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture, taps included, to onTouchEvent instead of to child
        // views.
        return  true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       int ac = ev.getAction();
        switch (ac){
            case MotionEvent.ACTION_DOWN:

                sp = new PointF(ev.getX(), ev.getY());

                break;
            case MotionEvent.ACTION_MOVE:
                PointF ep = new PointF(ev.getX(), ev.getY());
                // Positive means the finger moved left: pressing at x=300 and moving to x=200
                // gives 100.
                float move_x = sp.x - ep.x;
                if(move_x < 0 && getCurrentItem() == 0){

                }else if(getParent() != null){
                    if(move_x >0 && getCurrentItem() == (getAdapter().getCount()-1)){

                    }
                    else if(sp.x > 50){
                        Log.i("DEBUG","intercept move event");
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
        }
        return super.onTouchEvent(ev);
    }
}
