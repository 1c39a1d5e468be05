/*
 * Feeds a single page, a DeviceFragment, to a FragmentPagerAdapter.
 */
package com.taltalia.bell.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.taltalia.bell.fragment.DeviceFragment;

/**
 * 设备分页
 */
public class DevicePagerAdapter extends FragmentPagerAdapter {
    /**
     * Created once with the adapter; getItem returns this same instance for position 0 and throws
     * for any other index.
     */
    private Fragment[] fragments = new Fragment[]{new DeviceFragment()};

    public DevicePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
