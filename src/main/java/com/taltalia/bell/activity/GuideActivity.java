/*
 * Shows a guide as three full-size image pages in a ViewPager, with a caption and a page indicator
 * kept in step with the selected page, and a start button that opens MainTabActivity. onCreate
 * first finds the views, then attaches the click listener in initData. It then fills everything
 * else in initListeners: it loads the caption strings and drawables, builds one ImageView per
 * drawable and sets the adapter. Because the adapter is set only after titles is filled,
 * onPageSelected always finds a caption.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.ListPagerAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.BtnBeginEp;
import com.taltalia.bell.widget.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPagerIndicatorView indicator;
    private BtnBeginEp btnBeginEp;
    private ImageView[] imageViews;
    private List<View> views;
    private ListPagerAdapter<View> pagerAdapter;
    private String[] titles;
    private Drawable[] drawables;
    private TextView textView;
    /**
     * pages and titleResIds are read with the same index in initListeners, so they must keep equal
     * length. The loop there runs over titles.length, so a shorter pages array would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] pages = {R.drawable.guide_display1, R.drawable.guide_display2, R.drawable.guide_display3};
    private static int[] titleResIds = {R.string.GUIDE_More_locks, R.string.GUIDE_More_cameras, R.string.GUIDE_Quick_playback};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFitsWindows(false);
        this.setStatusBarDarkFont(true);
        // Must run before setContentView, since Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.vp);
        indicator = findViewById(R.id.vpIndicator);
        btnBeginEp = findViewById(R.id.btnStart);
        textView = findViewById(R.id.tvDescribe);
    }

    @Override
    protected void initData() {
        btnBeginEp.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        titles = new String[titleResIds.length];
        drawables = new Drawable[pages.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getResources().getString(titleResIds[i]);
            drawables[i] = getResources().getDrawable(pages[i]);
        }
        // The indicator is sized from the number of captions, which equals the number of pages
        // built below.
        indicator.setNumber(titleResIds.length);
        textView.setTextColor(getResources().getColor(R.color.guide_blue_tv));
        textView.setText(titles[0]);

        //将view加入到数组中
        imageViews = new ImageView[drawables.length];
        views = new ArrayList<>();
        // One LayoutParams instance is shared by every page ImageView, so each page fills the
        // pager.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(this);
            imageViews[i].setLayoutParams(layoutParams);
            imageViews[i].setImageDrawable(drawables[i]);
            views.add(imageViews[i]);
        }

        pagerAdapter = new ListPagerAdapter<>(this, views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Caption and indicator follow the selected index; with three pages, position 2 shows the
        // third title.
        indicator.setCurrentPosition(position);
        textView.setText(titles[position]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            // finish removes the guide from the back stack, so Back on the main screen does not
            // return here.
            finish();
        }
    }
}
