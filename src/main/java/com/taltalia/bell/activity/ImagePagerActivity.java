/*
 * A full-screen viewer for a list of image files passed in the launch intent, paged by a
 * HackyViewPager with one fragment per image and a page-number indicator. A confirmed single tap
 * switches between two modes: white, with the title and action bars shown, and black, with both
 * hidden. Landscape also turns on full screen and hides the bars after two seconds. Share, delete
 * and save all act on the entry at currentPosition, which the page listener keeps equal to the
 * shown page. onCreate runs initViews, then initListeners (reads the extras, sets the adapter and
 * indicator), then initData (listeners), so the page listener finds indicatorText already set.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.ImageEntity;
import com.taltalia.bell.fragment.ImageFragmentFactory;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.FileShareUtil;
import com.taltalia.bell.utils.HackyViewPager;
import com.taltalia.core.util.FileUtil;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the image_urls extra in initListeners; every action indexes this list with
     * currentPosition.
     */
    private List<ImageEntity> imageEntities = new ArrayList<>();
    private HackyViewPager viewPager;
    /**
     * Index of the shown page, updated by onPageSelected and read by share, delete and save.
     */
    private int currentPosition;
    private GestureDetector gestureDetector;
    private TextView indicatorText;

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private LinearLayout editLayout;
    private int screenHeight;
    private int screenWidth;

    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView backButton;
    private ImageView saveButton;

    private ViewGroup.LayoutParams editLayoutParams;
    /**
     * Records which of the two toggleBars modes is active; it is set to white once the extras are
     * read.
     */
    private BarColor barColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // Restores the page stored by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.pager);
        editLayout = findViewById(R.id.ll_edit);
        shareButton = findViewById(R.id.iv_file_share);
        deleteButton = findViewById(R.id.iv_file_delete);
        rootLayout = findViewById(R.id.rl);
        backButton = findViewById(R.id.iv_back);
        titleLayout = findViewById(R.id.rl_title);
        saveButton = findViewById(R.id.iv_file_save);
        // The save action is offered only when NetworkUtils.isAndroidQOrLater() returns true;
        // otherwise the button takes up no space.
        saveButton.setVisibility(NetworkUtils.isAndroidQOrLater() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Formats the 1-based page number with the page count, e.g. position 0 of 5 images
                // passes 1 and 5.
                String text = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(text);
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initListeners() {
        // Screen size is read once here, and applyOrientation later sizes the action bar from this
        // stored height.
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Unchecked cast of the image_urls extra; the adapter counts a null list as zero
                // pages.
                imageEntities = (List<ImageEntity>) bundle.get("image_urls");
                currentPosition = getIntent().getIntExtra("image_index", 0);
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageEntities);
                viewPager.setAdapter(pagerAdapter);
                indicatorText = findViewById(R.id.indicator);
                String text = getString(R.string.viewpager_indicator, currentPosition + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(text);
                gestureDetector = new GestureDetector(this, new TapGestureListener());
                viewPager.setGestureDetector(gestureDetector);
                // The requested index is applied after the adapter is set, since the pager can
                // only move to a page it already has.
                viewPager.setCurrentItem(currentPosition);
                barColor = BarColor.white;
                editLayoutParams = editLayout.getLayoutParams();
                // Multiplying before dividing keeps integer precision, e.g. a stored height of
                // 2640 gives 2640 * 23 / 264 = 230 px.
                editLayoutParams.height = screenHeight * 23 / 264;
                editLayout.setLayoutParams(editLayoutParams);
            } else {
                // Without extras there is nothing to show, so the activity closes; initData still
                // runs afterwards but only attaches listeners.
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_file_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The MIME type comes from the file path and FileShareUtil attaches the file. The
                // intent is started only if some app can handle it, otherwise the tap does
                // nothing.
                intent.setType(AppUtils.getMimeType(new File(imageEntities.get(currentPosition).getPath()).getAbsolutePath()));
                FileShareUtil.attachFile(this, intent, imageEntities.get(currentPosition).getPath());
                if (AppUtils.isIntentResolvable(getApplicationContext(), intent)) {
                    startActivity(intent);
                }
                break;
            case R.id.iv_file_delete:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.DM_Confirm_to_delete))
                        .setPositiveButton(getString(R.string.FM_DeleteFile),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The file is deleted only inside onGranted, after the
                                        // permission request made through LogSender succeeds.
                                        LogSender.requestPermission(ImagePagerActivity.this, new LogSender.ActivityPermissionCallback(ImagePagerActivity.this) {
                                            @Override
                                            public void onGranted() {
                                                File file = new File(imageEntities.get(currentPosition).getPath());
                                                file.delete();
                                                Intent intent = new Intent();
                                                intent.putExtra("key", "value");
                                                // Result code 200 with the key/value extra goes back
                                                // to the launching activity, then the viewer closes
                                                // rather than keep showing the removed image.
                                                ImagePagerActivity.this.setResult(200, intent);
                                                ImagePagerActivity.this.finish();
                                            }
                                        });
                                    }
                                })
                        .setNegativeButton(getString(R.string.CL_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create()
                        .show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_file_save:
                File file = new File(imageEntities.get(currentPosition).getPath());
                // saveImage returns a boolean that selects the success or failure toast.
                boolean ret = FileUtil.saveImage(currentActivity, file);
                Logger.info("save ret " + ret);
                showToastById(ret ? R.string.DM_Device_Save : R.string.DM_Operation_Fail);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies full screen and the action bar height for the current orientation each time
        // the viewer returns to the front.
        applyOrientation(getResources().getConfiguration().orientation);
    }


    /**
     * white means title and action bars shown on a white background; black means both hidden on
     * black.
     */
    public enum BarColor {
        white, black
    }

    /**
     * Flips between the two BarColor modes. The status bar colour changes only when the
     * immersionBar inherited from the base activity is non-null.
     */
    public void toggleBars() {
        if (barColor == BarColor.white) {
            barColor = BarColor.black;
            rootLayout.setBackgroundColor(Color.BLACK);
            editLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            if (immersionBar != null) {
                immersionBar.statusBarColor(R.color.black_bg).init();
            }
        } else if (barColor == BarColor.black) {
            barColor = BarColor.white;
            rootLayout.setBackgroundColor(Color.WHITE);
            editLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            if (immersionBar != null) {
                immersionBar.statusBarColor(R.color.app_title_bg).init();
            }
        }
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleBars();
            return true;
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<ImageEntity> items;

        public ImagePagerAdapter(androidx.fragment.app.FragmentManager fm, List<ImageEntity> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh fragment from the factory for its ImageEntity.
            // FragmentStatePagerAdapter drops far-off page fragments and calls this again when
            // they come back into range.
            return ImageFragmentFactory.newInstance(items.get(position));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    public void applyOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                editLayoutParams = editLayout.getLayoutParams();
                // Same height formula as initListeners, based on the height stored at start.
                editLayoutParams.height = screenHeight * 23 / 264;
                editLayout.setLayoutParams(editLayoutParams);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏，隐藏状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared along
                // with setting full screen.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                editLayoutParams = editLayout.getLayoutParams();
                // Landscape uses a seventh of the stored height, e.g. 1080 / 7 = 154 px after
                // integer division.
                editLayoutParams.height = screenHeight / 7;
                editLayout.setLayoutParams(editLayoutParams);
                // After two seconds the bars are hidden, but only if they are still shown, so bars
                // the user already hid are not toggled back into view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barColor == BarColor.white) {
                            toggleBars();
                        }
                    }
                }, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's current item so the same image reopens after recreation.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

}
