/*
 * Stores a dot count and the highlighted index and redraws on each change; all geometry comes from
 * the view's size at draw time.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred; the dot of the current page is drawn in the highlight colour.
 */
public class ViewPagerIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private int currentPosition;

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot takes a cell three radii wide, the radius being a third of the view's height.
        float radius = getHeight() / 3f;
        float step = radius * 3;
        // Centres the row: with width 300 and height 30, the radius is 10 and the step 30, so
        // three dots sit at 120, 150 and 180.
        float startX = (getWidth() - step * number) / 2 + step / 2;
        for (int i = 0; i < number; i++) {
            // An index outside 0 to number - 1 leaves every dot grey; a count of 0 draws nothing.
            paint.setColor(i == currentPosition ? Color.rgb(0x33, 0x99, 0xff) : Color.LTGRAY);
            canvas.drawCircle(startX + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
