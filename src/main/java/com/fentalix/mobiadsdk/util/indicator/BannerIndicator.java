/*
 * Draws a horizontal row of slider views, one per real banner item, and animates which one is
 * selected. Size, gap, color and alignment come from XML attributes with dp defaults.
 * setUpWidthViewPager rebuilds the children from an adapter, and setSelectedPosition then grows
 * the new slider's "rectWidth" while shrinking the old one, with the distance set by each
 * BannerItemView's location through computeLocationWidth.
 */
package com.fentalix.mobiadsdk.util.indicator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.fentalix.mobiadsdk.R;
import com.fentalix.mobiadsdk.model.banner.BannerAdapter;

import adsdk.inner.core.util.DensityUtil;

public class BannerIndicator extends LinearLayout {

    /**
     * Left margin in pixels before every slider but the first; defaults to 3dp.
     */
    public int gap;

    public int sliderWidth;

    public int sliderHeight;

    /**
     * Passed by value to each BannerItemView when it is built, so setIndicatorColor only affects
     * sliders created by a later setUpWidthViewPager call.
     */
    public int indicatorColor = Color.RED;


    // 滑块对齐方式，传给每个 BannerItemView
    public int align;

    /**
     * Index of the child last made fully opaque; reset to 0 on every rebuild.
     */
    public int selectedPosition;


    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Dimensions come back in pixels and are truncated to int; missing attributes fall back to
        // 3, 12 and 4 dp and align 1.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        gap = (int) ta.getDimension(R.styleable.BannerIndicator_gap, DensityUtil.dp2px(context, 3));
        sliderWidth = (int) ta.getDimension(R.styleable.BannerIndicator_slider_width, DensityUtil.dp2px(context, 12));
        sliderHeight = (int) ta.getDimension(R.styleable.BannerIndicator_slider_height, DensityUtil.dp2px(context, 4));
        indicatorColor = ta.getColor(R.styleable.BannerIndicator_slider_color, indicatorColor);
        align = ta.getInt(R.styleable.BannerIndicator_sleider_align, 1);
        ta.recycle();
    }


    /**
     * ObjectAnimator drives a "rectWidth" setter on BannerItemView by reflection, from 0 up to the
     * location-based width.
     */
    public final ValueAnimator createExpandAnimator(BannerItemView target) {
        return ObjectAnimator.ofFloat(target, "rectWidth", 0, computeLocationWidth(target));
    }

    public final ValueAnimator createCollapseAnimator(BannerItemView target) {
        return ObjectAnimator.ofFloat(target, "rectWidth", computeLocationWidth(target), 0);
    }


    private void setLarge(int index) {
        if (getChildAt(index) instanceof BannerItemView) {
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator animator = createExpandAnimator((BannerItemView) getChildAt(index));
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getChildAt(index), "alpha", 0.4F, 1F);
            animatorSet.play(animator).with(objectAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }


    /**
     * Amount a slider's rect grows: width minus height, halved for location 0; e.g. sliderWidth 24
     * and sliderHeight 8 give 8 for location 0, 16 for locations 1 and 2, and 0 otherwise.
     */
    public final int computeLocationWidth(BannerItemView bannerItemView) {
        switch (bannerItemView.getLocation()) {
            case 0:
                return (sliderWidth - sliderHeight) / 2;

            case 1:
                return sliderWidth - sliderHeight;

            case 2:
                return sliderWidth - sliderHeight;

            default:
                return 0;
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    /**
     * Runs over 618 ms against 300 ms for the expand; setSelectedPosition calls it with the old
     * selectedPosition, so the fade to 0.4 and the collapse act on the same child there.
     */
    public void setSmall(int index) {
        if (getChildAt(index) instanceof BannerItemView) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getChildAt(selectedPosition), "alpha", 1F, 0.4F);
            ValueAnimator animator = createCollapseAnimator((BannerItemView) getChildAt(index));
            animatorSet.play(animator).with(objectAnimator);
            animatorSet.setDuration(618);
            animatorSet.start();
        }
    }

    public void setSelectedPosition(int position) {
        // A repeated position does nothing; an index with no child makes getChildAt return null,
        // which fails instanceof, so no animation runs but selectedPosition still changes.
        if (selectedPosition != position) {
            // Expands first and updates selectedPosition last, because setSmall reads the old
            // value.
            setLarge(position);
            setSmall(selectedPosition);
            selectedPosition = position;
        }
    }


    /**
     * Rebuilds from scratch; with no adapter or fewer than two real items the indicator is left
     * empty.
     */
    public void setUpWidthViewPager(BannerAdapter adapter) {
        removeAllViews();
        if (adapter == null || adapter.getRealCount() < 2)
            return;
        selectedPosition = 0;
        int size = adapter.getRealCount();
        for (int i = 0; i < size; i++) {
            BannerItemView bannerItemView = new BannerItemView(getContext(), align, indicatorColor);
            LayoutParams layoutParams = new LayoutParams(sliderWidth, sliderHeight);
            // Only the first slider starts opaque and without a margin, matching selectedPosition
            // 0.
            if (i > 0) {
                layoutParams.setMargins(gap, 0, 0, 0);
                bannerItemView.setAlpha(0.4F);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
                bannerItemView.setAlpha(1F);
            }
            bannerItemView.setLayoutParams(layoutParams);
            addView(bannerItemView);
            setLarge(0);
        }

    }
}
