/*
 * Draws one indicator slider as a rounded bar as tall as the view, stretched by rectWidth from the
 * side that location names.
 */
package com.fentalix.mobiadsdk.util.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 滑块：rectWidth 为 0 时是圆点，从中间（0）、左（1）或右（2）拉长
 */
public class BannerItemView extends View {
    public int location;

    public float rectWidth;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BannerItemView(Context context, int location, int color) {
        super(context);
        this.location = location;
        paint.setColor(color);
    }

    public int getLocation() {
        return location;
    }

    /**
     * invalidate schedules a redraw so the new stretch shows.
     */
    public void setRectWidth(float rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // At the sides the bar is h + rectWidth wide, at the centre h + 2 * rectWidth: with view
        // width 20, height 6 and location 2, rectWidth 14 spans 0 to 20, while 0 gives a dot from
        // 14 to 20.
        float left = location == 0 ? (getWidth() - h) / 2 - rectWidth : location == 2 ? getWidth() - h - rectWidth : 0;
        float right = location == 0 ? (getWidth() + h) / 2 + rectWidth : location == 2 ? getWidth() : h + rectWidth;
        // A corner radius of half the height makes both ends semicircles.
        canvas.drawRoundRect(new RectF(left, 0, right, h), h / 2, h / 2, paint);
    }
}
