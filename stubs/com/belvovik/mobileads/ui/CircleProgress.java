// Stand-in for the ad SDK's CircleProgress: a ring that fills with the progress and shows the
// progress number (the seconds left) in its middle.
package com.belvovik.mobileads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressMax = 0;
    private int progress = 0;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressMax(int max) {
        progressMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(size / 2, size / 2, size / 2 - stroke, paint);
        if (progressMax > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawArc(stroke, stroke, size - stroke, size - stroke, -90, 360f * progress / progressMax, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(progress), size / 2, (size + paint.getTextSize()) / 2 - stroke / 2, paint);
    }
}
