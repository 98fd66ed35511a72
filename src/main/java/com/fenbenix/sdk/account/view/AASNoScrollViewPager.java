/*
 * A ViewPager whose swipe paging is off until setScroll(true) is called: isScroll starts false and
 * gates both touch hooks, so while it is false the pager neither takes touches from its children
 * nor turns pages on its own touches.
 */
package com.fenbenix.sdk.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 实现了ViewPager 禁止滑动的方法
 */
public class AASNoScrollViewPager extends ViewPager {

    /**
     * 设置是否可以滑动 默认不可以滑动
     */
    private boolean isScroll;

    public AASNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AASNoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true while paging is disabled consumes the gesture, so it does not pass to
        // views behind the pager, yet no page change happens.
        if (isScroll) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
