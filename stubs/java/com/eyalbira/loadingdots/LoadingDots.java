// Stand-in for the LoadingDots view (not served here): three dots in the text colour.
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * 5, widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 2f, getWidth() / 10f);
        // Three still dark-grey dots; the library view bounces its dots, styled by XML attributes.
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(radius + i * 4 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
