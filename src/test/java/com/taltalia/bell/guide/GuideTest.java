/*
 * Checks that GuideActivity's pager holds three intro pages, that the title follows the current
 * page, and that the start button opens MainTabActivity and finishes the guide.
 */
package com.taltalia.bell.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.GuideActivity;
import com.taltalia.bell.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: the guide's three intro pages follow the swipe with title and indicator; start -> MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void swipesThroughPagesAndStartsMainTabs() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        TextView title = guide.findViewById(R.id.tvDescribe);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(guide.getString(R.string.GUIDE_More_locks), title.getText().toString());

        // Jumping straight to the last page, then draining the looper so any posted title update
        // has run before it is read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guide.getString(R.string.GUIDE_Quick_playback), title.getText().toString());

        guide.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
