// Stand-in for the chart fork's CombinedChart (com.github.mikephil.charting.charts.CombinedChart, an
// MPAndroidChart fork that no registry serves), with only what its caller uses: a plain View that keeps its data and
// draws with Canvas the y labels and grid, the limit lines, the x slot labels and marker lines and the data lines.
// A horizontal drag scrolls through the x slots; dragging on past the first or last slot calls the scroll listener
// (onScrollPastStart() before the start, onScrollPastEnd() after the end). x values are slot indices; sizes given to the setters are in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XLimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartScrollListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Imitates the chart with a single View that keeps its data and maps slot indices and values to
 * pixels using only the left axis range. It draws on Canvas and scrolls by horizontal drag. Unlike
 * MPAndroidChart's CombinedChart, it draws only line data and never draws the legend or the right
 * axis. It also has no pinch or double-tap zoom and no highlighting.
 */
public class CombinedChart extends View {

    /** Order in which the kinds of data are drawn; only lines are drawn here. */
    public enum DrawOrder {
        BAR, BUBBLE, CANDLE, LINE, SCATTER
    }

    /** Turns (x, y) value pairs into pixels on this chart, in place. */
    public class Transformer {
        public void pointValuesToPixel(float[] points) {
            for (int n = 0; n + 1 < points.length; n += 2) {
                points[n] = xToPixel(points[n]);
                points[n + 1] = yToPixel(points[n + 1]);
            }
        }
    }

    /** Moves the visible part of the chart. */
    public class ViewPortHandler {
        /** Scrolls so that the pixel x of points[0] becomes the left edge of the chart area. */
        public void centerViewPort(float[] points, View chart) {
            moveTo(lowestVisibleX + (points[0] - contentLeft()) / scaleX());
            chart.invalidate();
        }
    }

    /**
     * Only handed out to callers: the legend settings are never read, unlike the library, which
     * draws the legend from them.
     */
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Only handed out: nothing here draws this axis or scales values by it, unlike the library,
     * which can plot data sets against the right axis.
     */
    private final YAxis axisRight = new YAxis();
    private final Transformer transformer = new Transformer();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private String noDataText = "No chart data available.";
    private String description = "";
    private boolean drawGridBackground = false;
    private int gridBackgroundColor = 0xFFF0F0F0;
    /**
     * Nothing in this stub reads these five flags: touches only scroll, unlike MPAndroidChart,
     * which zooms on pinch and double tap when enabled.
     */
    private boolean highlightIndicatorEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private boolean clearHighlightWhenDrag = true;
    private boolean drawScrollXHighlightLine = true;
    private float textSize;
    private Typeface typeface;
    /**
     * Never read after it is set: only line data is drawn, whatever the order, unlike the library,
     * which draws each kind of data in this order.
     */
    private DrawOrder[] drawOrder = new DrawOrder[]{DrawOrder.LINE};
    private OnChartScrollListener scrollListener;
    private int scrollToValue;

    /** Set from any thread (the caller builds data off the UI thread); drawing reads them. */
    private volatile CombinedData data;
    private volatile float visibleXRange = 0f;
    private volatile float lowestVisibleX = 0f;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private float lastTouchX;
    private float edgePull;

    public CombinedChart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textSize = dp(12f);
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean draw) {
        this.drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        this.highlightIndicatorEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setClearHighlightWhenDrag(boolean clear) {
        this.clearHighlightWhenDrag = clear;
    }

    public void setDrawScrollXHighlightLine(boolean draw) {
        this.drawScrollXHighlightLine = draw;
    }

    /** Size of the no-data text, in pixels. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDrawOrder(DrawOrder[] order) {
        this.drawOrder = order;
    }

    public void setOnChartScrollListener(OnChartScrollListener listener) {
        this.scrollListener = listener;
    }

    public OnChartScrollListener getOnChartScrollListener() {
        return scrollListener;
    }

    public void setScrollToValue(int value) {
        this.scrollToValue = value;
    }

    public int getScrollToValue() {
        return scrollToValue;
    }

    /** May be called off the UI thread. */
    public void setData(CombinedData data) {
        this.data = data;
        moveTo(lowestVisibleX);
        postInvalidate();
    }

    /** How many x slots fit across the chart. May be called off the UI thread. */
    public void setVisibleXRange(float range) {
        this.visibleXRange = range;
        moveTo(lowestVisibleX);
        postInvalidate();
    }

    /** Scrolls so that slot x is the first one shown. */
    public void moveViewToX(float x) {
        moveTo(x);
        invalidate();
    }

    /** Takes in changed axes or data and redraws. */
    public void notifyDataSetChanged() {
        moveTo(lowestVisibleX);
        invalidate();
    }

    /**
     * The axis argument is ignored, so right-axis values are mapped by the left axis range, unlike
     * the library, which keeps a separate transformer for each axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return transformer;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    // ---- geometry ----

    private float dp(float value) {
        return value * density;
    }

    private int slotCount() {
        CombinedData d = data;
        return d == null ? 0 : d.xValues.size();
    }

    private float visibleRange() {
        float range = visibleXRange;
        if (range <= 0) {
            range = Math.max(1, slotCount() - 1);
        }
        return range;
    }

    private void moveTo(float x) {
        float max = Math.max(0, slotCount() - 1 - visibleRange());
        lowestVisibleX = Math.max(0, Math.min(x, max));
    }

    private float contentLeft() {
        float left = getPaddingLeft() + dp(4);
        if (axisLeft.enabled && axisLeft.drawLabels) {
            measurePaint.setTextSize(dp(axisLeft.textSize));
            measurePaint.setTypeface(axisLeft.typeface);
            float widest = 0;
            for (float step : yLabelSteps()) {
                widest = Math.max(widest, measurePaint.measureText(yLabel(step)));
            }
            left += widest + dp(axisLeft.xOffset);
        }
        return left;
    }

    private float contentRight() {
        return getWidth() - getPaddingRight() - dp(8);
    }

    private float contentTop() {
        return getPaddingTop() + dp(8);
    }

    private float contentBottom() {
        float bottom = getHeight() - getPaddingBottom();
        if (xAxis.enabled && xAxis.drawLabels) {
            bottom -= dp(xAxis.textSize) + dp(8);
        }
        return bottom;
    }

    /** Pixels per x slot; 1 before the view has a size. */
    private float scaleX() {
        float width = contentRight() - contentLeft();
        return width > 0 ? width / visibleRange() : 1f;
    }

    private float xToPixel(float x) {
        return contentLeft() + (x - lowestVisibleX) * scaleX();
    }

    private float yToPixel(float y) {
        float min = axisMinimum();
        float max = axisLeft.axisMaximum;
        float span = max - min;
        if (span == 0) {
            span = 1;
        }
        return contentBottom() - (y - min) / span * (contentBottom() - contentTop());
    }

    private float axisMinimum() {
        return axisLeft.startAtZero ? 0f : axisLeft.axisMinimum;
    }

    private float[] yLabelSteps() {
        return Utils.computeAxisValues(axisMinimum(), axisLeft.axisMaximum, Math.max(1, axisLeft.labelCount - 1));
    }

    private String yLabel(float value) {
        if (axisLeft.valueFormatter != null) {
            return axisLeft.valueFormatter.getFormattedValue(value);
        }
        return String.valueOf(value);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CombinedData d = data;
        if (d == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF888888);
            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float left = contentLeft();
        float right = contentRight();
        float top = contentTop();
        float bottom = contentBottom();
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        drawYAxis(canvas, left, right);
        if (axisLeft.limitLinesBehindData) {
            drawLimitLines(canvas, left, right);
        }

        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        drawXAxis(canvas, d, top, bottom);
        if (d.lineData != null) {
            for (LineDataSet set : d.lineData.dataSets) {
                drawDataSet(canvas, set);
            }
        }
        canvas.restore();

        if (!axisLeft.limitLinesBehindData) {
            drawLimitLines(canvas, left, right);
        }
        if (xAxis.enabled && xAxis.drawAxisLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(dp(xAxis.axisLineWidth));
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (description != null && description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - dp(4), paint);
        }
    }

    private void drawYAxis(Canvas canvas, float left, float right) {
        if (!axisLeft.enabled) {
            return;
        }
        paint.setTextSize(dp(axisLeft.textSize));
        paint.setTypeface(axisLeft.typeface);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float step : yLabelSteps()) {
            float y = yToPixel(step);
            if (axisLeft.drawGridLines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axisLeft.gridColor);
                paint.setStrokeWidth(dp(axisLeft.gridLineWidth));
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.drawLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axisLeft.textColor);
                canvas.drawText(yLabel(step), left - dp(axisLeft.xOffset), y + paint.getTextSize() / 3, paint);
            }
        }
        if (axisLeft.drawAxisLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axisLeft.axisLineColor);
            paint.setStrokeWidth(dp(axisLeft.axisLineWidth));
            canvas.drawLine(left, contentTop(), left, contentBottom(), paint);
        }
    }

    private void drawLimitLines(Canvas canvas, float left, float right) {
        for (LimitLine line : axisLeft.limitLines) {
            float y = yToPixel(line.value);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.color);
            paint.setStrokeWidth(dp(line.lineWidth));
            paint.setPathEffect(line.dashed ? new DashPathEffect(new float[]{dp(6), dp(4)}, 0) : null);
            path.reset();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }

    private void drawXAxis(Canvas canvas, CombinedData d, float top, float bottom) {
        if (!xAxis.enabled) {
            return;
        }
        paint.setTextSize(dp(xAxis.textSize));
        paint.setTypeface(xAxis.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        float scale = scaleX();
        int every = Math.max(1, xAxis.labelSpace);
        while (every * scale < paint.measureText("00") + dp(6)) {
            every++;
        }
        List<String> labels = d.xValues;
        int first = Math.max(0, (int) Math.floor(lowestVisibleX));
        int last = Math.min(labels.size() - 1, (int) Math.ceil(lowestVisibleX + visibleRange()));
        for (int n = first; n <= last; n++) {
            if (n % every != 0) {
                continue;
            }
            float x = xToPixel(n);
            if (xAxis.drawGridLines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.gridColor);
                paint.setStrokeWidth(dp(xAxis.gridLineWidth));
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (xAxis.drawLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.textColor);
                canvas.drawText(labels.get(n), x, bottom + dp(4) + paint.getTextSize(), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (XLimitLine marker : xAxis.xLimitLines) {
            float x = xToPixel(marker.xIndex);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(marker.lineColor);
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(marker.textColor);
            canvas.drawText(marker.label, x + dp(3), top + paint.getTextSize(), paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.entries;
        if (entries.isEmpty()) {
            return;
        }
        path.reset();
        for (int n = 0; n < entries.size(); n++) {
            Entry entry = entries.get(n);
            float x = xToPixel(entry.xIndex);
            float y = yToPixel(entry.value);
            if (n == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.lineColor);
        paint.setStrokeWidth(dp(set.lineWidth));
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(set.valueTextSize));
        for (Entry entry : entries) {
            float x = xToPixel(entry.xIndex);
            float y = yToPixel(entry.value);
            if (set.drawCircles) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(x, y, dp(set.circleRadius), paint);
                paint.setColor(set.circleHoleColor);
                canvas.drawCircle(x, y, dp(set.circleRadius) / 2, paint);
            }
            if (set.drawValues) {
                String text = set.valueFormatter != null ? set.valueFormatter.getFormattedValue(entry.value) : String.valueOf(entry.value);
                paint.setColor(set.valueTextColor);
                canvas.drawText(text + set.valueSuffix, x, y - dp(set.circleRadius) - dp(4), paint);
            }
        }
    }

    // ---- scrolling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                edgePull = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                float wanted = lowestVisibleX - dx / scaleX();
                float max = Math.max(0, slotCount() - 1 - visibleRange());
                // Dragging on where the first or last slot stops the scroll counts as a pull past that edge
                if (wanted < 0) {
                    edgePull += -wanted * scaleX();
                } else if (wanted > max) {
                    edgePull -= (wanted - max) * scaleX();
                } else {
                    edgePull = 0;
                }
                moveTo(wanted);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float pull = edgePull;
                edgePull = 0;
                if (scrollListener != null) {
                    if (pull > dp(40)) {
                        scrollListener.onScrollPastStart();
                    } else if (pull < -dp(40)) {
                        scrollListener.onScrollPastEnd();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                edgePull = 0;
                return true;
            default:
                return true;
        }
    }
}
