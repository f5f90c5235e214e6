/*
 * Draws a horizontal BMI scale: six colored segments with gaps between them, a status label below
 * them, and a thin marker over the segments at the current value. onMeasure takes the width from
 * the layout, lays out the segment edges from fixed ratios, creates the paints, and derives the
 * height from the bar height and the label font. setBMIValue rounds the value, picks the segment
 * index and requests a redraw. onDraw then paints the background, bars, label and marker in that
 * order, using currentY as a running vertical position. The size and color getters supply
 * density-based or hex defaults when a value is zero or empty.
 */
package com.zj.ui.resultpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zj.ui.resultpage.R;

import java.math.BigDecimal;

public class BMIView extends View {

    /*
     * BMI 小于15显示文字
     */
    private String veryUnderweightText = "Very severely underweight";

    /*
     * BMI 大于40显示文字
     */
    private String veryObeseText = "Very severely obese";
    /*
     * 显示状态的文字
     */

    private String[] stateTexts = new String[]{"Severely underweight", "Underweight",
            "healthy weight", "Overweight", "Moderately obese", "Severely obese"};
    /*
     * 和 BMI_THRESHOLD对应
     */
    private static final String[] BMI_THRESHOLD_NAME = new String[]{
            "15", "16", "18.5", "25", "30", "35", "40"
    };

    /**
     * Segment i spans BMI_THRESHOLD[i] to BMI_THRESHOLD[i + 1], so seven bounds cover the six
     * segments; drawRuler interpolates between them.
     */
    private static final float[] BMI_THRESHOLD = new float[]{15f, 16f, 18.5f, 25f, 30f, 35f, 40f};

    private static final int levelIndex0 = 0;
    private static final int levelIndex1 = 1;
    private static final int levelIndex2 = 2;
    private static final int levelIndex3 = 3;
    private static final int levelIndex4 = 4;
    private static final int levelIndex5 = 5;

    /**
     * Ranges 0 to 5 and indexes both stateTexts and the segment edge pairs; only setBMIValue
     * changes it.
     */
    private int levelIndex = 0;
    /**
     * The fraction of the width used by each of the five gaps. layoutSegments reads it during
     * measuring, so set it before then. Segment widths stay positive only while it is below 0.2.
     */
    private float blankPercent;

    private float viewHeight;
    private int measuredWidth;
    private float barHeight;
    private float blankGap;

    // 在父布局的那个布局的方块上绘制文字时当前的坐标
    private float currentY = 0;
    // 绘制游标时的Y坐标
    private float rulerY = 0;
    // 每个色块的范围
    private float[] segmentBounds = new float[12];
    // 其实位置Y,如果只绘制色块，会从此处开始绘制
    private float baseY;

    // bmi值
    private float bmiValue = 0.0f;

    /**
     * Converts the default dp sizes to pixels, e.g. 16 dp at density 2 is 32 px.
     */
    private float density;
    // 正文文字
    private String unitText = "BMI(kg/m2)";
    // 字号，如果为零设置成16dp
    private float unitTextSize;
    // BMI文字颜色
    private String unitTextColor = "";
    // BMI数值画笔
    private Paint unitPaint;

    private Paint xCoordinatePaint;
    // 画笔文字字号
    private float xCoordinateSize;

    // 画笔文字颜色
    private String xCoordinateColor = "";

    private Paint statePaint;
    // 文字状态字号
    private float stateTextSize;

    private Paint rulerPaint;
    // bmi拖动标尺颜色
    private String rulerColor = "";
    // BMI尺的数值字号
    private float rulerValueTextSize;
    // BMI尺的宽度，默认是4dp
    private float rulerWidth;
    // BMI尺高度的偏移量，默认是2dp
    private float rulerOffsetHeight;

    // view的背景
    private String viewBackGroundColor = "";

    // 色条的颜色
    private int[] segmentColors;

    public BMIView(Context context) {
        super(context);

        initResources(context);
    }

    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initResources(context);
    }

    private void initResources(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        unitText = context.getString(R.string.rp_bmi_unit);

        // Localized strings replace the built-in English labels; stateTexts keeps six entries in
        // levelIndex order.
        veryUnderweightText = context.getString(R.string.rp_bmi_very_severely_underweight);
        stateTexts[0] = context.getString(R.string.rp_bmi_severely_underweight);
        stateTexts[1] = context.getString(R.string.rp_bmi_underweight);
        stateTexts[2] = context.getString(R.string.rp_bmi_healthy_weight);
        stateTexts[3] = context.getString(R.string.rp_bmi_overweight);
        stateTexts[4] = context.getString(R.string.rp_bmi_moderately_obese);
        stateTexts[5] = context.getString(R.string.rp_bmi_severely_obese);
        veryObeseText = context.getString(R.string.rp_bmi_very_severely_obese);

        // drawColorBars draws one segment per color, and segmentBounds holds six edge pairs, so
        // this array must have at most six entries.
        segmentColors = BMIColors.getSegmentColors();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0) {
            measuredWidth = getWidth();
        }
        // layoutSegments must run first, because initPaints reads barHeight to compute viewHeight.
        layoutSegments();
        initPaints();

        // The width spec is honored, but the height becomes the content height rounded down plus
        // one pixel, whatever the parent asked for; e.g. a viewHeight of 180.4 gives 181.
        setMeasuredDimension(measuredWidth, (int) viewHeight + 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景
        Paint bgPaint = new Paint();
        // Color.parseColor throws on a malformed string, so custom colors must be in a form it
        // accepts, such as #RRGGBB.
        bgPaint.setColor(Color.parseColor(getViewBackGroundColor()));
        canvas.drawRect(0, 0, measuredWidth, viewHeight, bgPaint);

        // Each draw starts again from baseY. The marker uses the same starting Y as the bars, so
        // it is drawn over them, not below.
        currentY = baseY;
        rulerY = currentY;

        drawColorBars(canvas);
        drawStateText(canvas);
        drawRuler(canvas);
    }

    public float getBlankPercent() {
        return blankPercent;
    }

    public void setBlankPercent(float blankPercent) {
        this.blankPercent = blankPercent;
    }

    /**
     * 根据比例布局六个色块的位置
     */
    private void layoutSegments() {
        // 间隙
        float blank = getBlankPercent();
        // 六个色块的宽度
        float[] ratios = new float[]{
                (1.0f / 13.5f) * (1 - getBlankPercent() * 5),
                (1.5f / 13.5f) * (1 - getBlankPercent() * 5),
                (3.5f / 13.5f) * (1 - getBlankPercent() * 5),
                (1 / 5.4f) * (1 - getBlankPercent() * 5),
                (1 / 5.4f) * (1 - getBlankPercent() * 5),
                (1 / 5.4f) * (1 - getBlankPercent() * 5)
        };
        // The six ratios add up to 1 (6/13.5 for the first three plus 3/5.4 for the rest) and are
        // scaled by 1 - 5 × blank, while the five gaps take blank each, so segments and gaps fill
        // the width exactly. For example, with a width of 1000 and blankPercent 0.01, the first
        // segment is 1000 × 0.95 / 13.5 ≈ 70.4 px and each gap is 10 px.
        float[] width = new float[6];
        for (int i = 0; i < ratios.length; i++) {
            width[i] = measuredWidth * ratios[i];
        }

        // Bar height is a fixed fraction of the width, about 131.8 px for a 1000 px view, so the
        // scale keeps its proportions at any width.
        barHeight = measuredWidth * 0.13176471f;
        blankGap = measuredWidth * blank;

        float left = 0;
        for (int i = 0; i < width.length; i++) {
            // Entries 2i and 2i + 1 are the left and right edges of segment i; each left edge is
            // the previous right edge plus one gap.
            segmentBounds[i * 2] = left;
            segmentBounds[i * 2 + 1] = width[i] + left;
            left += (width[i] + blankGap);
        }
    }

    private void initPaints() {
        currentY = 0;

        // 绘制文字
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        // Colors and sizes are read here, during onMeasure, so a setter called afterwards takes
        // effect only after the view is measured again; the setters do not request layout
        // themselves.
        unitPaint.setColor(Color.parseColor(getUnitTextColor()));
        unitPaint.setTextSize(getUnitTextSize());

        // 绘制X轴的文字
        xCoordinatePaint = new Paint();
        xCoordinatePaint.setAntiAlias(true);
        xCoordinatePaint.setColor(Color.parseColor(getxCoordinateColor()));
        xCoordinatePaint.setTypeface(Typeface.DEFAULT_BOLD);
        xCoordinatePaint.setTextSize(getxCoordinateSize());

        // 绘制状态的文字
        statePaint = new Paint();
        statePaint.setAntiAlias(true);
        statePaint.setTextSize(getStateTextSize());

        // 绘制BMI尺
        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(true);
        rulerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        rulerPaint.setColor(Color.parseColor(getRulerColor()));
        rulerPaint.setTextSize(getRulerValueTextSize());

        // 计算总高度 = 色块高度 + 状态文字高度
        viewHeight = barHeight + statePaint.getFontSpacing() + statePaint.descent();

        // 起始位置从顶部开始
        currentY = 0;
        baseY = currentY;
    }

    /**
     * 设置bmi值
     */
    public void setBMIValue(double value) {
        // Rounds half up to one decimal, e.g. 22.45 becomes 22.5. The index below is chosen from
        // the unrounded value, so 15.96 stays at index 0 while bmiValue reads 16.0 and the marker
        // lands on the right edge of segment 0.
        bmiValue = BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        // Below 16 gives index 0, 16 up to 18.5 gives 1, and so on, with 35 and above giving 5.
        // Values under 15 or over 40 also get 0 or 5; the drawing code handles them separately.
        if (value < BMI_THRESHOLD[1]) {
            levelIndex = levelIndex0;
        } else if (value < BMI_THRESHOLD[2]) {
            levelIndex = levelIndex1;
        } else if (value < BMI_THRESHOLD[3]) {
            levelIndex = levelIndex2;
        } else if (value < BMI_THRESHOLD[4]) {
            levelIndex = levelIndex3;
        } else if (value < BMI_THRESHOLD[5]) {
            levelIndex = levelIndex4;
        } else {
            levelIndex = levelIndex5;
        }

        // postInvalidate works from any thread; the new value appears on the next onDraw.
        postInvalidate();
    }

    public float getBMIValue() {
        return bmiValue;
    }

    public float getUnitTextSize() {
        // Zero means unset, so the density-based default applies; as with the other size getters,
        // calling the setter with 0 brings the default back.
        if (unitTextSize == 0) {
            unitTextSize = 16 * density;
        }
        return unitTextSize;
    }

    public void setUnitTextSize(float unitTextSize) {
        this.unitTextSize = unitTextSize;
    }

    public String getUnitTextColor() {
        // Null or empty means unset, as with the other color getters; e.g. setUnitTextColor("")
        // brings #796145 back.
        if (unitTextColor == null || unitTextColor.equals("")) {
            unitTextColor = "#796145";
        }
        return unitTextColor;
    }

    public void setUnitTextColor(String unitTextColor) {
        this.unitTextColor = unitTextColor;
    }

    private void drawColorBars(Canvas canvas) {
        // Each segment is filled from currentY down by barHeight; currentY then moves past the
        // bars so that the label is placed beneath them.
        for (int i = 0; i < segmentColors.length; i++) {
            Paint paint = new Paint();
            paint.setColor(segmentColors[i]);
            canvas.drawRect(segmentBounds[i * 2], currentY, segmentBounds[i * 2 + 1],
                    currentY + barHeight, paint);
        }
        currentY += barHeight;
    }

    public float getxCoordinateSize() {
        if (xCoordinateSize == 0) {
            xCoordinateSize = 9 * density;
        }
        return xCoordinateSize;
    }

    public void setxCoordinateSize(float xCoordinateSize) {
        this.xCoordinateSize = xCoordinateSize;
    }

    public String getxCoordinateColor() {
        if (xCoordinateColor == null || xCoordinateColor.equals("")) {
            xCoordinateColor = "#3B3B3B";
        }
        return xCoordinateColor;
    }

    public void setxCoordinateColor(String xCoordinateColor) {
        this.xCoordinateColor = xCoordinateColor;
    }

    public float getStateTextSize() {
        if (stateTextSize == 0) {
            stateTextSize = 14 * density;
        }
        return stateTextSize;
    }

    public void setStateTextSize(float stateTextSize) {
        this.stateTextSize = stateTextSize;
    }

    /*
     * 绘制BMI状态文字
     */
    private void drawStateText(Canvas canvas) {
        statePaint.setTextAlign(Paint.Align.CENTER);
        // The label's baseline goes one font spacing below the bars, centered horizontally.
        currentY += statePaint.getFontSpacing();

        try {
            // The system font file is loaded on every draw. If loading throws, the exception is
            // ignored and the paint keeps its previous typeface.
            Typeface tf = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            statePaint.setTypeface(tf);
        } catch (Exception e) {
        }

        statePaint.setColor(0x8A000000);

        // Uses the rounded bmiValue: under 15 and over 40 get their own texts, while exactly 15 or
        // 40 fall through to stateTexts[levelIndex].
        if (bmiValue < 15) {
            canvas.drawText(veryUnderweightText, measuredWidth / 2, currentY, statePaint);
        } else if (bmiValue > 40) {
            canvas.drawText(veryObeseText, measuredWidth / 2, currentY, statePaint);
        } else {
            canvas.drawText(stateTexts[levelIndex], measuredWidth / 2, currentY, statePaint);
        }
    }

    public String getRulerColor() {
        if (rulerColor == null || rulerColor.equals("")) {
            rulerColor = "#3B3B3B";
        }
        return rulerColor;
    }

    public void setRulerColor(String rulerColor) {
        this.rulerColor = rulerColor;
    }

    public float getRulerValueTextSize() {
        if (rulerValueTextSize == 0) {
            rulerValueTextSize = 16 * density;
        }
        return rulerValueTextSize;
    }

    public void setRulerValueTextSize(float rulerValueTextSize) {
        this.rulerValueTextSize = rulerValueTextSize;
    }

    public float getRulerWidth() {
        if (rulerWidth == 0) {
            rulerWidth = 4 * density;
        }
        return rulerWidth;
    }

    public void setRulerWidth(float rulerWidth) {
        this.rulerWidth = rulerWidth;
    }

    public float getRulerOffsetHeight() {
        if (rulerOffsetHeight == 0) {
            rulerOffsetHeight = 2 * density;
        }
        return rulerOffsetHeight;
    }

    public void setRulerOffsetHeight(float rulerOffsetHeight) {
        this.rulerOffsetHeight = rulerOffsetHeight;
    }

    private void drawRuler(Canvas canvas) {
        float startX = 0;
        // Outside the range 15 to 40 the marker is pinned to the left or right edge of the view.
        if (bmiValue < BMI_THRESHOLD[0]) {
            startX = 0;
        } else if (bmiValue > BMI_THRESHOLD[BMI_THRESHOLD.length - 1]) {
            startX = measuredWidth;
        } else {
            float startValue = BMI_THRESHOLD[levelIndex];
            float endValue = BMI_THRESHOLD[levelIndex + 1];
            float left = segmentBounds[levelIndex * 2];
            float right = segmentBounds[levelIndex * 2 + 1];
            // Linear interpolation within the segment of levelIndex; e.g. a BMI of 22.0 at index 2
            // sits (22 - 18.5) / (25 - 18.5) ≈ 0.54 of the way across segment 2.
            startX = left + (bmiValue - startValue) / (endValue - startValue) * (right - left);
        }
        // The marker is centered on startX and spans the bar height, so when it is pinned to an
        // edge, half of it falls outside the view.
        canvas.drawRect(startX - getRulerWidth() / 2, rulerY, startX + getRulerWidth() / 2,
                rulerY + barHeight, rulerPaint);
    }

    public String getViewBackGroundColor() {
        if (viewBackGroundColor == null || viewBackGroundColor.equals("")) {
            viewBackGroundColor = "#FFFFFF";
        }
        return viewBackGroundColor;
    }

    public void setViewBackGroundColor(String viewBackGroundColor) {
        this.viewBackGroundColor = viewBackGroundColor;
    }
}
