/*
 * Hosts a ViewPager of alarm-record pages behind three tabs (all activity, rings, motion) and
 * reports tab changes to three caller-supplied TabListener objects. Page selection, tab clicks and
 * the delete-all dialog call onSelected on the listener for page index 0, 1 or 2. Scroll-state
 * tracking calls onDeselected on the page left behind. The listeners are used without null checks,
 * so all three setters must run before any page change, tab click or delete confirmation. The
 * radio tab row is hidden at setup, and the text and underline colors mark the chosen tab.
 */
package com.taltalia.bell.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.DevicePagerAdapter;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.device.PushManager;
import com.taltalia.core.util.Logger;

/**
 * <p>
 * Class:DialInfoFragment
 * </p>
 */


public class DialInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Container of the tab row; initTabs hides it together with tabGroup.
     */
    private LinearLayout tabLayout;
    /*
     * Tab
     */
    public ViewPager viewPager;
    public RadioButton allActivityTab;
    public RadioButton ringsTab;
    public RadioButton motionTab;
    public ImageView allActivityLine;
    public ImageView ringsLine;
    public ImageView motionLine;

    /**
     * Kept from onAttach and used for the confirm dialog and the underline colors, so those paths
     * need the fragment to be attached.
     */
    private Activity activity;

    private RadioGroup tabGroup;

    public ProgressDialogCallback presenter;
    public ImageView deleteAllIcon;

    /**
     * Page index recorded when a drag starts. It is -1 until the first drag, and no listener
     * matches -1, so an idle event before any drag only records the current page.
     */
    private int currentPage = -1;

    private AllActivityListener allActivityListener;
    private RingsListener ringsListener;
    private MotionListener motionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_dial_info, null);
        viewPager = view.findViewById(R.id.dial_info_viewpager);
        presenter = new ProgressDialogCallback(getActivity());
        allActivityTab = view.findViewById(R.id.tv_all_activity);
        ringsTab = view.findViewById(R.id.tv_rings);
        motionTab = view.findViewById(R.id.tv_motion);
        allActivityLine = view.findViewById(R.id.line_all_activity);
        ringsLine = view.findViewById(R.id.line_rings);
        motionLine = view.findViewById(R.id.line_motion);
        tabGroup = view.findViewById(R.id.rg_alarm_type);
        tabLayout = view.findViewById(R.id.ll_alarm_type);
        deleteAllIcon = view.findViewById(R.id.iv_del_all);

        deleteAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the attached activity; both buttons dismiss it, and only
                // the positive one clears the call log.
                new AlertDialog.Builder(activity).setTitle(getString(R.string.CL_ConfirmDelete)).
                        setPositiveButton(getString(R.string.CL_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the call log is cleared, the visible page's listener is
                                // called again so that page can reload.
                                PushManager.getInstance().clearCallLogs(activity);
                                // Only indexes 0 to 2 have a listener; any other current item
                                // clears the log without a refresh.
                                switch (viewPager.getCurrentItem()) {
                                    case 0:
                                        Logger.error("0");
                                        allActivityListener.onSelected();
                                        break;
                                    case 1:
                                        Logger.error("1");
                                        ringsListener.onSelected();
                                        break;
                                    case 2:
                                        Logger.error("2");
                                        motionListener.onSelected();
                                        break;
                                }
                            }
                        }).setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

            }
        });

        /*
         * 初始化Tab
         */
        initTabs();
        /*
         * 设置标签页联动
         */
        setPageListener();
        return view;
    }

    private void initTabs() {
        // Both the radio group and its container are set GONE, so the tab buttons start out
        // invisible even though their click listeners are attached.
        tabGroup.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        allActivityTab.setOnClickListener(this);
        ringsTab.setOnClickListener(this);
        motionTab.setOnClickListener(this);

        // The child fragment manager ties the pager's pages to this fragment's lifecycle.
        DevicePagerAdapter pagerAdapter = new DevicePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * FragmentPagerAdapter联动
     */
    private void setPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each case first calls the page's listener, then checks its radio button, gives
                // its text the selected color and the other two the normal color, and colors only
                // its own underline.
                switch (position) {
                    case 0:
                        allActivityListener.onSelected();
                        allActivityTab.setChecked(true);

                        allActivityTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        ringsTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        motionTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));

                        allActivityLine.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
                        ringsLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        motionLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        break;
                    case 1:
                        ringsListener.onSelected();
                        ringsTab.setChecked(true);

                        ringsTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        allActivityTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        motionTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));

                        allActivityLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        ringsLine.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
                        motionLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        break;
                    case 2:
                        motionListener.onSelected();
                        motionTab.setChecked(true);

                        motionTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        allActivityTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        ringsTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));

                        allActivityLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        ringsLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        motionLine.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Trace for a swipe from page 0 to page 1: DRAGGING stores 0 and onPageSelected(1)
                // calls ringsListener.onSelected. IDLE then finds that 0 differs from 1, calls
                // allActivityListener.onDeselected and stores 1. The new page is therefore
                // selected before the old one is deselected.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    currentPage = viewPager.getCurrentItem();
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Logger.error("---进入正常模式" + currentPage);
                    // A swipe that springs back to the same page ends with equal indexes, so no
                    // onDeselected is sent.
                    if (currentPage != viewPager.getCurrentItem()) {
                        switch (currentPage) {
                            case 0:
                                allActivityListener.onDeselected();
                                break;
                            case 1:
                                ringsListener.onDeselected();
                                break;
                            case 2:
                                motionListener.onDeselected();
                                break;
                        }
                        // Storing the new index here means that when a scroll started by a tab
                        // click settles without any drag, the page left behind is still compared
                        // against the right value.
                        currentPage = viewPager.getCurrentItem();
                    }
                }
            }
        });
    }


    /**
     * The adapter holds one page (DeviceFragment, which filters by the listener called), so
     * setCurrentItem stays on page 0 and each tab calls its listener itself.
     */
    public void onClick(View view) {
        // Because the listener is called before setCurrentItem, a click on the tab already shown
        // still notifies its listener. A click on a different tab notifies that listener a second
        // time through onPageSelected.
        if (view.getId() == R.id.tv_all_activity) {
            allActivityListener.onSelected();
            viewPager.setCurrentItem(0);
        } else if (view.getId() == R.id.tv_rings) {
            ringsListener.onSelected();
            viewPager.setCurrentItem(1);
        } else if (view.getId() == R.id.tv_motion) {
            motionListener.onSelected();
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * The three sub-interfaces add no methods; they only give each setter its own parameter type,
     * so the type names the tab the listener serves.
     */
    public interface MotionListener extends DialInfoFragment.TabListener {
    }

    public interface RingsListener extends DialInfoFragment.TabListener {
    }

    public interface AllActivityListener extends DialInfoFragment.TabListener {
    }

    /**
     * onSelected is sent when a tab's page becomes current, when its tab is tapped, or when it is
     * refreshed after a delete; onDeselected is sent when a settled scroll leaves that page.
     */
    public interface TabListener {
        void onSelected();

        void onDeselected();
    }

    /**
     * Replaces any earlier listener; the field is read at every page event, so a replacement takes
     * effect at the next one.
     */
    public void setOnDiaInfoSideAllActivityListener(DialInfoFragment.AllActivityListener allActivityListener) {
        this.allActivityListener = allActivityListener;
    }

    public void setOnDiaInfoSideRingsListener(DialInfoFragment.RingsListener ringsListener) {
        this.ringsListener = ringsListener;
    }

    public void setOnDiaInfoSideMotionListener(DialInfoFragment.MotionListener motionListener) {
        this.motionListener = motionListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
