/*
 * A ViewPager that also passes each touch event to a GestureDetector and turns an
 * IllegalArgumentException or ArrayIndexOutOfBoundsException during interception into a logged
 * "don't intercept".
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.taltalia.core.util.Logger;

/**
 * 拦截触摸事件时出现IllegalArgumentException等异常，在此捕获
 */
public class HackyViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // setGestureDetector must be called before the first touch, since the detector is used
        // without a null check.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger.error("hacky viewpager error1");
            // Returning false lets the touch continue to the child views.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.error("hacky viewpager error2");
            return false;
        }
    }
}
