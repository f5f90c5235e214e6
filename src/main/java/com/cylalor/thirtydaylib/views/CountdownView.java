package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 准备/休息倒计时的圆环：外圈按已过去的秒数画弧，中间显示剩余秒数
 */
public class CountdownView extends View {

    public interface CountProvider {
        int getCount();
    }

    /**
     * 调用方在设置进度的过程中置为true
     */
    public boolean animating = false;

    private int size;
    private int color;
    private int totalSeconds = 10;
    private int elapsed = 0;
    /**
     * 0为顺时针，其他为逆时针
     */
    private int direction = 0;
    private CountProvider countProvider;
    private Paint ringPaint;
    private Paint arcPaint;
    private Paint textPaint;
    private RectF oval = new RectF();

    public CountdownView(Context context, int size, int color) {
        super(context);
        this.size = size;
        this.color = color;
        float stroke = size / 20f;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(color);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(size / 3f);
    }

    public void setProgressDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    public void setCountProvider(CountProvider provider) {
        this.countProvider = provider;
        invalidate();
    }

    /**
     * 一圈的总秒数
     */
    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
        invalidate();
    }

    /**
     * 已经过去的秒数
     */
    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, size - half, size - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        float sweep = totalSeconds <= 0 ? 0 : 360f * elapsed / totalSeconds;
        canvas.drawArc(oval, -90, direction == 0 ? sweep : -sweep, false, arcPaint);
        if (countProvider != null) {
            float y = size / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(countProvider.getCount()), size / 2f, y, textPaint);
        }
    }
}
