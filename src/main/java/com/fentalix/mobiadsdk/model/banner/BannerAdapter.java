/*
 * Wraps the banner list; getRealCount gives its size, which sets how many indicator sliders
 * appear.
 */
package com.fentalix.mobiadsdk.model.banner;

import java.util.List;

public class BannerAdapter {
    public List<?> banners;

    public BannerAdapter(List<?> banners) {
        this.banners = banners;
    }

    public int getRealCount() {
        return banners.size();
    }
}
