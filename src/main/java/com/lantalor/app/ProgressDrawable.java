/*
 * Draws a fixed-color background with five hour labels ("1h", "5h", "9h", "16h", "20h") in
 * centered anti-aliased text along the bottom edge. Their x positions are fractions of the bounds
 * width minus twice the offset, spread over 144 steps.
 */
package com.lantalor.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ProgressDrawable extends Drawable {

    private Paint mPaint;

    /**
     * Inset subtracted from both sides of the bounds; only the resulting width affects where
     * labels go.
     */
    private int mOffset;

    public ProgressDrawable(int offset) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFEEEEEE);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mOffset = offset;
    }

    @Override
    public void draw(Canvas canvas) {
        Log.i("offset",""+mOffset);
        canvas.drawColor(0xFF0000AA);
        Rect bounds = getBounds();
        Integer c=0,i=0,m=0;
        int left = bounds.left + mOffset;
        int right = bounds.right - mOffset;

        // c = i / 6 and m = (i % 6) * 10, so m is zero only when i is a multiple of 6 and each
        // label is drawn once: at i = 6, 30, 54, 96 and 120.
        for (i = 1; i <= 144; i++) {
            c=i/6;
            m=i%6;
            m=m*10;
            if(c==1 && m==0)
            {
                // The left terms cancel, leaving x = (right - left) * i / 144 + shift, with a
                // separate shift per label. For example, bounds 0..720 with offset 10 give width
                // 700, and 5h at i = 30 lands at 700 * 30 / 144 + 13 ≈ 158.8.
                canvas.drawText(c + "h", left + (right - left) * i / 144f - (left - 7), bounds.bottom - mPaint.descent(), mPaint);
            }
            if(c==5 && m==0)
            {
                canvas.drawText(c + "h", left + (right - left) * i / 144f - (left - 13), bounds.bottom - mPaint.descent(), mPaint);
            }
            if(c==9 && m==0)
            {
                canvas.drawText(c + "h", left + (right - left) * i / 144f - (left - 21), bounds.bottom - mPaint.descent(), mPaint);
            }
            if(c==16 && m==0)
            {
                canvas.drawText(c + "h", left + (right - left) * i / 144f - (left - 40), bounds.bottom - mPaint.descent(), mPaint);
            }
            if(c==20 && m==0)
            {
                canvas.drawText(c + "h", left + (right - left) * i / 144f - (left - 45), bounds.bottom - mPaint.descent(), mPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // nothing to implement here
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // nothing to implement here
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // Three lines of the paint's text size, so it follows any text size set on the paint.
        return (int) (mPaint.getTextSize() * 3);
    }
}
