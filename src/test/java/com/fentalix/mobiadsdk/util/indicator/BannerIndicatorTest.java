/*
 * Builds BannerIndicator from attributes given in dp and checks its sliders after animations end.
 * The selected slider is stretched and opaque, the others are dots at 0.4 alpha. A new adapter
 * replaces the old sliders.
 */
package com.fentalix.mobiadsdk.util.indicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.fentalix.mobiadsdk.R;
import com.fentalix.mobiadsdk.model.banner.BannerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.Arrays;

// Robolectric 默认 mdpi：1dp = 1px
@RunWith(RobolectricTestRunner.class)
public class BannerIndicatorTest {
    // 播完动画后每个滑块的：左边距 对齐 拉长量 透明度
    static String sliders(BannerIndicator indicator) {
        // Runs the looper a second ahead so the selection animations finish before values are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String s = "";
        for (int i = 0; i < indicator.getChildCount(); i++) {
            BannerItemView v = (BannerItemView) indicator.getChildAt(i);
            // Each slider reads as "leftMargin location rectWidth alpha*10;", e.g. "4 2 0.0 4;"
            // for an unselected dot.
            s += ((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin + " " + v.getLocation() + " " + v.rectWidth + " " + Math.round(v.getAlpha() * 10) + ";";
        }
        return s;
    }

    @Test
    public void showsOneSliderPerBannerAndFollowsSelection() {
        BannerIndicator indicator = new BannerIndicator(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slider_width, "20dp").addAttribute(R.attr.slider_height, "6dp")
                .addAttribute(R.attr.gap, "4dp").addAttribute(R.attr.slider_color, "#ff00ff00")
                .addAttribute(R.attr.sleider_align, "right").build());
        // The slider_color attribute is parsed from "#ff00ff00" into an ARGB int.
        assertEquals(0xff00ff00, indicator.indicatorColor);
        indicator.setUpWidthViewPager(new BannerAdapter(Arrays.asList(1, 2, 3)));
        // The first slider starts selected: margin 0, align "right" as location 2, stretch 14 =
        // width 20 - height 6, full alpha; the others sit a 4dp gap apart.
        assertEquals("0 2 14.0 10;4 2 0.0 4;4 2 0.0 4;", sliders(indicator));
        indicator.setSelectedPosition(2);
        // Selecting index 2 moves the stretch and full alpha to the last slider and turns the
        // first back into a dot.
        assertEquals("0 2 0.0 4;4 2 0.0 4;4 2 14.0 10;", sliders(indicator));
        indicator.setUpWidthViewPager(new BannerAdapter(Arrays.asList(1)));
        // A list of one banner is expected to leave no sliders at all.
        assertEquals("", sliders(indicator));
    }
}
