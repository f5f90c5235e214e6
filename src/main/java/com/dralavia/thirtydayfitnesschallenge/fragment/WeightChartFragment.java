/*
 * Shows a year of logged body weights as a line chart, one x slot per calendar day, and handles
 * adding weights and switching the weight unit. initChart builds the chart once and loads the
 * current year. Every reload goes through updateChartData: it lays out the day labels and month
 * marker lines on the UI thread, then queues buildChartData on a single background thread, which
 * posts it back to the UI thread: the build, the summary figures and a callback that scrolls to a
 * logged day run there in one step. Scroll callbacks, the weight dialog and the unit chooser all
 * change selectedTime or the unit preference and then request another reload.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ad.promote.PromoteManager;
import com.cc.promote.ads.AdCache;
import com.cc.promote.ads.CachedAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XLimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartScrollListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.App;
import com.cylalor.thirtydaylib.common.DebouncedClickListener;
import com.dralavia.thirtydayfitnesschallenge.model.WeightEntry;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.utils.ProgressUtils;
import com.dralavia.thirtydayfitnesschallenge.views.AlertDialogHelper;
import com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog.WeightInputDialog;
import com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog.WeightUnitUtil;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;
import com.cylalor.thirtydaylib.support.Clock;
import com.cylalor.thirtydaylib.support.ErrorReporter;
import com.cylalor.thirtydaylib.support.UnitConverter;
import com.cylalor.thirtydaylib.support.ads.AdHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.LocalDate;

public class WeightChartFragment extends Fragment implements View.OnClickListener, WeightInputDialog.WeightDialogListener {

    private Activity activity;

    private View rootView;

    private CombinedChart chart;

    private LinearLayout chartContainer;

    /**
     * Any instant inside the year being drawn. getDayIndex and buildChartData both read it to find
     * that year's January 1, so it must already point at the new year before a reload starts.
     */
    private long selectedTime;

    /**
     * A single-thread executor hands chart-data builds to the UI thread one at a time in the order
     * they were submitted, so a later reload never overlaps an earlier one. Shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Unit setting cached when the view is created (0 means lbs, anything else kg). onCancelled
     * compares it with the stored preference to decide whether a reload is needed.
     */
    private int unitType;

    /**
     * Clamp range for the y axis in kilograms. An empty year gets the whole 30 to 230 range.
     */
    private final double minKgWeight = 30;
    private final double maxKgWeight = 230;
    private final double defaultKgWeight = 130;

    /**
     * Clamp range for the y axis in pounds, used the same way as the kilogram range when the unit
     * setting is 0.
     */
    private final double minLbsWeight = 66;
    private final double maxLbsWeight = 507;
    private final double defaultLbsWeight = 287;

    private View addWeightButton;

    private TextView unitText;

    private TextView currentWeightText;

    private TextView heaviestWeightText;

    private TextView lightestWeightText;

    private CardView adCardView;

    /**
     * Ad taken from the shared cache on each resume. It stays null when the cache has nothing to
     * give.
     */
    private CachedAd promoteAd;

    /**
     * Day indices of the first and last entries with a positive weight in the loaded year, in the
     * order the records come back. -1 means that year has no such entry, and the scroll callbacks
     * then fall back to fixed positions.
     */
    private int cycleChartFirstIndex = -1;
    private int cycleChartLastIndex = -1;

    public static WeightChartFragment newInstance() {
        WeightChartFragment fragment = new WeightChartFragment();
        return fragment;
    }

    public WeightChartFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the host again from getActivity(), replacing the value that onAttach stored.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_weight_chart, null);
        // Unit captured before any dialog can change it, so onCancelled can later tell whether the
        // user switched units.
        unitType = AppPreferences.getWeightUnit(activity);
        try {
            // bindViews must run first because setupListeners calls initChart, which adds the
            // chart to chartContainer. A failure is reported, and the inflated view is still
            // returned.
            bindViews(rootView);
            setupListeners();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(activity, e, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示广告
        promoteAd = AdCache.getInstance(AdHelper.getNativeIdProvider()).obtainAd(getActivity());
        // An ad is only shown when the cache returned one. Its native ad is handed to
        // messageHandler instead of being rendered directly.
        if (promoteAd != null) {
            Message message = new Message();
            message.what = 0;
            message.obj = promoteAd.nativeAd;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Ignores message.what and renders any non-null NativeAd found in message.obj.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            NativeAd nativeAd = (NativeAd) message.obj;
            if (nativeAd != null) {
                showNativeAd(nativeAd);
            }
        }

    };

    /**
     * 显示广告
     */
    private void showNativeAd(NativeAd nativeAd) {
        // Skips rendering once the fragment is detached, because the Glide request and the
        // resource lookups need a host.
        if (!isAdded() || nativeAd == null) {
            return;
        }
        try {

            // 设置广告组件
            adCardView.setVisibility(View.VISIBLE);
            ImageView adCoverImage = (ImageView) rootView.findViewById(R.id.iv_ad_cover);
            TextView adTitle = (TextView) rootView.findViewById(R.id.tv_ad_title);
            TextView adCallToAction = (TextView) rootView.findViewById(R.id.btn_ad);

            //渲染广告封面图片
            if (!TextUtils.isEmpty(nativeAd.getAdCoverImage().getUrl())) {
                // The cover image is loaded only when its URL is non-empty. Otherwise the
                // ImageView keeps its layout default.
                Glide.with(getActivity()).load(nativeAd.getAdCoverImage().getUrl()).into(adCoverImage);
            }
            // 渲染广告标题
            ProgressUtils.setTextOrEmpty(adTitle, nativeAd.getAdTitle());
            // 渲染广告CTA按钮
            adCallToAction.setText(nativeAd.getAdCallToAction());

            // 将可点击的广告组件注册到广告对象
            nativeAd.registerViewForInteraction(adCardView);

            // The ad listener callbacks are left empty, so load errors and clicks cause no change
            // in this screen. Any exception while rendering is only printed.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the views that the later steps write to. Each lookup returns null if the layout lacks
     * that id.
     */
    private void bindViews(View rootView) {
        chartContainer = (LinearLayout) rootView.findViewById(R.id.weight_chart_layout);
        addWeightButton = rootView.findViewById(R.id.add_weight);
        unitText = (TextView) rootView.findViewById(R.id.weight_unit_text);
        currentWeightText = (TextView) rootView.findViewById(R.id.current_weight_text);
        heaviestWeightText = (TextView) rootView.findViewById(R.id.heaviest_weight_text);
        lightestWeightText = (TextView) rootView.findViewById(R.id.lightest_weight_text);
        adCardView = (CardView) rootView.findViewById(R.id.cardview_ad_weight);
    }

    /**
     * Builds the chart first and then wires the add button, which opens a WeightInputDialog that
     * reports back to this fragment as its WeightDialogListener.
     */
    private void setupListeners() {
        initChart();

        // The dialog is created only while the fragment is added, so getActivity() is non-null
        // when it is passed in.
        addWeightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (isAdded()) {
                    WeightInputDialog weightInputDialog = new WeightInputDialog(getActivity(), true, WeightChartFragment.this);
                    weightInputDialog.setConfirmListener(new WeightInputDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PromoteManager.getInstance().tryShow(getActivity());
                        }
                    });
                    weightInputDialog.show();
                    // App.resumed is set right after the dialog is shown, every time the button
                    // opens it.
                    App.resumed = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_weight) {
        }
    }

    public void initChart() {
        // Creates a fresh chart on every call and replaces whatever chartContainer held, so only
        // one chart is ever attached.
        chart = new CombinedChart(activity);
        chartContainer.removeAllViews();
        chartContainer.addView(chart);

        chart.getLegend().setEnabled(false);
        chart.setNoDataText(getString(R.string.loading));
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(true);
        chart.setHighlightIndicatorEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(Color.WHITE);
        chart.setScaleEnabled(false);
        chart.setHighlightIndicatorEnabled(true);
        chart.getLegend().setEnabled(false); // hide the legend
        chart.setDescription(""); // remove description label from bottom right corner
        chart.getXAxis().setName(getContext().getString(R.string.date));
        chart.setClearHighlightWhenDrag(false);
        chart.setTextSize(getResources().getDimension(R.dimen.temp_chart_bottom_label_text_size));
        chart.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        chart.setDrawScrollXHighlightLine(false);
        YAxis leftAxis = chart.getAxisLeft();
        // Left-axis labels drop the decimal part for whole values: 70.0 shows as "70", and 70.5
        // shows as "70.5".
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Compares the float with its rounded long. Any fractional part makes them differ,
                // and the value is then printed with Java's default float formatting.
                if (v == Math.round(v)) {
                    return "" + Math.round(v);
                }
                return v + "";
            }
        });
        // Lists every combined-chart layer type in a fixed order, even though only a line data set
        // is ever added in buildChartData.
        CombinedChart.DrawOrder[] drawOrder = new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        };
        chart.setDrawOrder(drawOrder);
        // onScrollPastStart moves to the previous year and onScrollPastEnd to the next year. Each
        // reloads and then scrolls to a logged day of the newly loaded year.
        chart.setOnChartScrollListener(new OnChartScrollListener() {
            @Override
            public void onScrollPastStart() {
                // December 1 of the previous year. updateChartData only takes the year from it, so
                // the whole previous year is laid out.
                selectedTime = getPreviousYearDecember(selectedTime);
                loadWeightData(selectedTime, new DataReadyCallback() {
                    @Override
                    public void onDataReady() {
                        // Scrolls to the last logged day of the earlier year. If that year has no
                        // entry, it scrolls to the fixed fallback position 400.
                        int position = cycleChartLastIndex;
                        if (cycleChartLastIndex != -1) {
                            scrollToDay(cycleChartLastIndex);
                            position = cycleChartLastIndex;
                        } else {
                            scrollToDay(365 + 35);
                            position = 365 + 35;
                        }
                        notifyScrollListener(position);
                    }
                });
            }

            @Override
            public void onScrollPastEnd() {
                // Moves selectedTime to January 1 of the next year and, once loaded, scrolls to
                // its first logged day or to day 0 if none is logged.
                selectedTime = getNextYearJanuary(selectedTime);
                loadWeightData(selectedTime, new DataReadyCallback() {
                    @Override
                    public void onDataReady() {
                        int position = 0;
                        if (cycleChartFirstIndex != -1) {
                            scrollToDay(cycleChartFirstIndex);
                            position = cycleChartFirstIndex;
                        } else {
                            scrollToDay(0);
                            position = 0;
                        }
                        notifyScrollListener(position);
                    }
                });
            }

            @Override
            public void onScrolledBack() {
            }

            @Override
            public void onScrolledForward() {
            }
        });

        chart.getAxisRight().setEnabled(false);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(true);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setAxisLineColor(Color.parseColor("#979797"));
        axisLeft.setAxisLineWidth(1f);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setGridColor(getResources().getColor(R.color.md_black_26));
        axisLeft.setAxisMaxValue(50f);
        axisLeft.setAxisMinValue(20f);
        axisLeft.setStartAtZero(false);
        axisLeft.setLabelCount(10);
        axisLeft.setXOffset(8f);
        axisLeft.setDrawLabels(true);
        axisLeft.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        axisLeft.setTextColor(getResources().getColor(R.color.gray));
        axisLeft.setTextSize(12f);
        axisLeft.setGridLineWidth(0.5f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.parseColor("#979797"));
        xAxis.setAxisLineWidth(1f);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getResources().getColor(R.color.md_black_26));
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setTextSize(getResources().getDimensionPixelSize(R.dimen.temp_chart_bottom_label_text_size));
        xAxis.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        xAxis.setTextColor(getResources().getColor(R.color.gray));
        xAxis.setNameColor(getResources().getColor(R.color.md_black_26));

        // The first load always shows the year containing today, with selectedTime set to today's
        // midnight.
        selectedTime = Clock.startOfDay(System.currentTimeMillis());
        loadWeightData(selectedTime, new DataReadyCallback() {
            @Override
            public void onDataReady() {
                // Passes the position 15 days before the last logged day, or 15 days before today
                // when the year has no entries. Fifteen is half of the 30-day visible range set
                // after each load.
                if (cycleChartFirstIndex != -1) {
                    chart.moveViewToX(cycleChartLastIndex - 15);
                } else {
                    int todayIndex = getDayIndex(System.currentTimeMillis());
                    chart.moveViewToX(todayIndex - 15);
                }
            }
        });
    }

    /**
     * Single entry point for reloads. The callback runs on the UI thread after the data and
     * summary figures are in place.
     */
    private void loadWeightData(long selectedTime, DataReadyCallback callback) {
        updateChartData(selectedTime, callback);
    }

    /**
     * Must run on the UI thread: it touches views synchronously, and only buildChartData is queued
     * through the executor, which hands it back to the UI thread.
     */
    private void updateChartData(long selectedTime, DataReadyCallback callback) {
        // Unit label: 0 means lbs, anything else kg. The same rule appears in formatWeight and
        // buildChartData.
        if (AppPreferences.getWeightUnit(activity) == 0) {
            unitText.setText(activity.getString(R.string.lbs));
        } else {
            unitText.setText(activity.getString(R.string.kg_small));
        }
        // Blanks the summary figures while the new year loads, so the previous year's numbers do
        // not stay on screen.
        showWeightStats(0, 0, 0);
        chart.getXAxis().removeAllXLimitLines();
        // Walks from January 1 to December 31 (midnight) of selectedTime's year. The "not after"
        // test includes December 31, so a leap year gives 366 labels.
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(getYearStart(selectedTime));
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(getYearEnd(selectedTime));
        SimpleDateFormat yearStartDateFormatter = new SimpleDateFormat("MM/dd");
        SimpleDateFormat monthNameFormatter = new SimpleDateFormat("MMM", getResources().getConfiguration().locale);
        SimpleDateFormat xAxisDateFormatter = new SimpleDateFormat("dd");
        List<String> xAxisValues = new ArrayList<>();
        List<String> xAxisCenterValues = new ArrayList<>();
        int index = 0;
        // Loop counter index starts at 0 for January 1, one step per calendar day.
        while (!startTime.after(endTime)) {
            int dayOfMonth = startTime.get(Calendar.DATE);
            // 每月第一天添加月份标记线
            if (dayOfMonth == 1) {
                // Month marker at index + 1, matching getDayIndex's numbering. January 1 (counter
                // 0) gets its line at 1, and February 1 at 32.
                XLimitLine monthLimitLine = new XLimitLine(index + 1);
                String text = monthNameFormatter.format(startTime.getTime());
                monthLimitLine.setLabel(text);
                monthLimitLine.setLineColor(getResources().getColor(R.color.gray));
                monthLimitLine.setTextColor(getResources().getColor(R.color.gray));
                chart.getXAxis().addXLimitLine(monthLimitLine);
            }
            // One "dd" label per day, so the list holds the day numbers 01 to 31 repeated for each
            // month.
            xAxisValues.add(xAxisDateFormatter.format(startTime.getTime()));
            startTime.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }

        // 为了X轴居中放入数值边上的50%
        xAxisValues.add(0, "");
        // The blank label added at the front shifts January 1 to list position 1, in line with
        // getDayIndex. This trailing blank makes the list one day longer again, for 365 + 2 = 367
        // entries in a common year.
        xAxisValues.add("");
        xAxisCenterValues.add(0, "");
        xAxisCenterValues.add("");
        chart.getXAxis().setCenterLabels(xAxisCenterValues);

        // Bounds of the previous year are computed alongside this year's bounds.
        long previousYearMin = getPreviousYearDecember(selectedTime);
        long lastYearMinTime = getYearStart(previousYearMin);
        long lastYearEndTime = getYearEnd(previousYearMin);

        long thisYearMinTime = getYearStart(selectedTime);
        long thisYearEndTime = getYearEnd(selectedTime);

        chart.getXAxis().removeAllLimitLines();
        // Either branch gives the day index of January 1 of the selected year, which getDayIndex
        // reports as 1.
        int yearStartIndex = 0;
        long currentYearMinTime = getYearStartMillis(selectedTime);
        if (currentYearMinTime >= thisYearMinTime) {
            yearStartIndex = getDayIndex(currentYearMinTime);
        } else {
            yearStartIndex = getDayIndex(getYearStartMillis(thisYearEndTime));
        }
        chart.setScrollToValue(yearStartIndex);

        chart.notifyDataSetChanged();
        final List<String> finalXAxisValues = xAxisValues;
        // The chart's data, axes and limit lines belong to the UI thread, so the queued build is
        // posted back there with runOnUiThread, together with the summary figures and the callback.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // buildChartData also refreshes the first and last logged indices
                                // and the three summary fields that are read right after it.
                                final CombinedData data = buildChartData(finalXAxisValues);
                                chart.setData(data);
                                chart.setVisibleXRange(30f);
                                Log.v("XINDEX", "cycleChartFirstDataXIndex = " + cycleChartFirstIndex + ",cycleChartLastDataXIndex = " + cycleChartLastIndex);
                                chart.postInvalidate();
                                // Any exception in the build is printed, and then neither the
                                // stats nor the callback run.
                                showWeightStats(targetWeight, maxWeight, minWeight);
                                if (callback != null) {
                                    callback.onDataReady();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Summary values in the stored pound unit. buildChartData writes them on the UI thread, and
     * showWeightStats converts them for display. minWeight starts at Double.MAX_VALUE as the
     * "no entry yet" marker.
     */
    double maxWeight = 0;
    double minWeight = Double.MAX_VALUE;
    double targetWeight = 0;

    /**
     * Called by WeightInputDialog with a value that this method treats as kilograms. It is
     * converted to pounds before saving, because records are kept in pounds.
     */
    @Override
    public void onWeightConfirmed(WeightEntry weight) {
        // Saves under the entry's own time. Afterwards the reload follows that time, so adding a
        // date in another year switches the chart to that year.
        long addedTime = weight.date;
        double kg = weight.weight;
        double pounds = WeightUnitUtil.kilogramsToPounds(kg);
        WeightRecords.saveWeight(activity, addedTime, pounds);
        // Only a strictly positive value becomes the remembered last input. A zero keeps the
        // previous one.
        if (Double.compare(pounds, 0) > 0) {
            AppPreferences.setLastInputWeight(activity, (float) pounds);
        }
        // After the reload, the chart scrolls to the first logged day of that year, or to day 0 if
        // the year is empty.
        selectedTime = addedTime;
        loadWeightData(selectedTime, new DataReadyCallback() {
            @Override
            public void onDataReady() {
                int position;
                if (cycleChartFirstIndex != -1) {
                    scrollToDay(cycleChartFirstIndex);
                    position = cycleChartFirstIndex;
                } else {
                    scrollToDay(0);
                    position = 0;
                }
                notifyScrollListener(position);
            }
        });

        // The update listener is called right away, before the asynchronous reload has finished.
        if (getUpdateListener() != null) {
            getUpdateListener().onChartUpdated();
        }
    }

    /**
     * Opens a single-choice unit picker preselected from the stored unit (0 for lbs, 1 otherwise).
     * Picking either unit stores it and reopens the weight dialog for the same date.
     */
    @Override
    public void onDismissWithDate(LocalDate date) {

        String[] weightUnits = new String[]{
                activity.getString(R.string.lbs),
                activity.getString(R.string.kg_small)
        };
        int weightUnitType = AppPreferences.getWeightUnit(activity);
        // Both choices store the selected index as the unit value, so which 0 means lbs and which
        // 1 means kg, the same mapping used everywhere else here.
        new AlertDialogHelper.AlertDialogBuilder(activity).setTitle(getActivity().getString(R.string.select_unit)).setSingleChoiceItems(weightUnits, weightUnitType == 0 ? 0 : 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    AppPreferences.setWeightUnit(activity, 0);

                    WeightInputDialog weightInputDialog = new WeightInputDialog(activity, true, WeightChartFragment.this);
                    weightInputDialog.setSelectedDate(date);
                    weightInputDialog.show();
                    if (getUpdateListener() != null) {
                        getUpdateListener().onChartUpdated();
                    }
                    break;
                case 1:
                    AppPreferences.setWeightUnit(activity, 1);

                    weightInputDialog = new WeightInputDialog(activity, true, WeightChartFragment.this);
                    weightInputDialog.setSelectedDate(date);
                    weightInputDialog.show();
                    if (getUpdateListener() != null) {
                        getUpdateListener().onChartUpdated();
                    }
                    break;
                default:
                    break;
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Runs when the weight dialog is cancelled. The chart reloads only if the unit preference
     * changed since unitType was last captured.
     */
    @Override
    public void onCancelled() {
        // unitType is updated before the reload, so a second cancel without another unit change
        // does nothing.
        if (unitType != AppPreferences.getWeightUnit(activity)) {
            unitType = AppPreferences.getWeightUnit(activity);
            loadWeightData(selectedTime, new DataReadyCallback() {
                @Override
                public void onDataReady() {
                    int position;
                    if (cycleChartFirstIndex != -1) {
                        scrollToDay(cycleChartFirstIndex);
                        position = cycleChartFirstIndex;
                    } else {
                        scrollToDay(0);
                        position = 0;
                    }
                    notifyScrollListener(position);
                }
            });
        }
    }

    /**
     * Lets each caller choose where to scroll once the asynchronous load has finished.
     */
    private interface DataReadyCallback {
        void onDataReady();
    }

    /**
     * Returns midnight of January 1 in selectedTime's year, in the default time zone.
     */
    private long getYearStart(long selectedTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns midnight at the start of December 31, not the end of that day. The day loop and the
     * weight query both use it as the last day.
     */
    private long getYearEnd(long selectedTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DATE, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns December 1 of the year before yearTime. Only its year matters to the reload.
     */
    public long getPreviousYearDecember(long yearTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(yearTime);
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns midnight of January 1 of the year after yearTime.
     */
    public long getNextYearJanuary(long yearTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(yearTime);
        calendar.add(Calendar.YEAR, +1);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds the line data set for selectedTime's year and, as side effects, sets the y-axis
     * bounds, the average line, the first and last logged indices and the summary fields.
     */
    private CombinedData buildChartData(List<String> mMonths) {
        CombinedData chartData = new CombinedData(mMonths);
        LineData lineData = new LineData();

        List<Entry> values = new ArrayList<>();
        // Locals in the display unit, used for the y-axis bounds. They are separate from the
        // pound-based fields that feed the summary text.
        double maxWeight = Double.MIN_VALUE;
        double minWeight = Double.MAX_VALUE;
        // Indices are cleared before scanning, so a year with no positive entry leaves both at -1.
        cycleChartFirstIndex = -1;
        cycleChartLastIndex = -1;

        // Without entries, the average line falls back to the fixed value 287 (lbs setting) or 130
        // (kg setting).
        double sum = 0;
        double averageWeight = 0;
        if (AppPreferences.getWeightUnit(activity) == 0) {
            averageWeight = defaultLbsWeight;
        } else {
            averageWeight = defaultKgWeight;
        }
        this.maxWeight = 0;
        this.minWeight = Double.MAX_VALUE;

        // The current figure is the latest stored weight overall, not necessarily one inside the
        // displayed year.
        targetWeight = WeightRecords.getLatestWeight(activity);

        // Query range runs from January 1 midnight to December 31 midnight, so whether a December
        // 31 entry is included depends on how getWeightsBetween treats its end bound.
        List<WeightEntry> weightList = WeightRecords.getWeightsBetween(activity, getYearStart(selectedTime), getYearEnd(selectedTime));

        if (weightList != null && weightList.size() > 0) {
            for (WeightEntry weight : weightList) {
                int index = getDayIndex(weight.date);
                double pounds = weight.weight;
                // Converts each stored value with the unit setting. The x position is its day
                // index within selectedTime's year.
                double kg = UnitConverter.convertFromWeightUnit(pounds, AppPreferences.getWeightUnit(activity));
                // Entries of 0 or less are not plotted and do not affect the average, bounds,
                // indices or extremes.
                if (kg > 0) {
                    sum += kg;
                    // The first entry in list order sets the first index, and every later one
                    // overwrites the last index.
                    if (cycleChartFirstIndex == -1) {
                        cycleChartFirstIndex = index;
                    }
                    values.add(new Entry((float) roundToTwoDecimals(kg), index));
                    if (kg > maxWeight) {
                        maxWeight = kg;
                    }
                    if (kg < minWeight) {
                        minWeight = kg;
                    }
                    cycleChartLastIndex = index;

                    // Extremes for the summary are tracked on the raw stored value and converted
                    // later by formatWeight.
                    if (Double.compare(this.maxWeight, pounds) < 0) {
                        this.maxWeight = pounds;
                    }
                    if (Double.compare(pounds, this.minWeight) < 0) {
                        this.minWeight = pounds;
                    }
                }
            }
            // The divisor is the count of plotted entries; with none the placeholder stays.
            if (values.size() > 0) {
                averageWeight = sum / values.size();
            }
        }

        // With no positive entry, the lightest figure shows 0 instead of Double.MAX_VALUE.
        if (Double.compare(this.minWeight, Double.MAX_VALUE) == 0) {
            this.minWeight = 0;
        }

        // The average line uses the display-unit average or the default placeholder, and it is
        // redrawn on every build.
        setAverageLimitLine((float) averageWeight);

        // Bounds are widened to whole numbers. Example: minimum 70.3 and maximum 72.8 give 70 and
        // 73. A single value of 70 gives equal bounds, which become 69.5 and 70.5.
        double lowerBound = Math.floor(roundToTwoDecimals(minWeight));
        double upperBound = Math.ceil(roundToTwoDecimals(maxWeight));
        if (lowerBound == upperBound) {
            lowerBound = lowerBound - 0.5;
            upperBound = upperBound + 0.5;
        } else if (upperBound - lowerBound <= 0.5) {
            if (minWeight - lowerBound > upperBound - maxWeight) {
                upperBound = upperBound + 0.5;
            } else {
                lowerBound = lowerBound - 0.5;
            }
        }
        // A point lying within 0.1 of a bound gets 0.5 of extra room. Example: minimum 70.05
        // floors to 70, which is 0.05 away, so the lower bound becomes 69.5.
        if (Double.compare(Math.abs(lowerBound - minWeight), 0.1) < 0) {
            lowerBound = lowerBound - 0.5;
        }
        if (Double.compare(Math.abs(upperBound - maxWeight), 0.1) < 0) {
            upperBound = upperBound + 0.5;
        }

        // 设置极限值
        if (AppPreferences.getWeightUnit(activity) == 0) {
            // Clamps to the unit's range. With no entries the lower bound stays near
            // Double.MAX_VALUE and the upper bound is 0.5, so upper < lower resets to the full
            // range.
            if (lowerBound <= minLbsWeight) {
                lowerBound = minLbsWeight;
            }
            if (upperBound >= maxLbsWeight) {
                upperBound = maxLbsWeight;
            }
            // The full range is also the result whenever both bounds land on the same side of the
            // range.
            if (upperBound < lowerBound) {
                lowerBound = minLbsWeight;
                upperBound = maxLbsWeight;
            }
        } else {
            if (lowerBound <= minKgWeight) {
                lowerBound = minKgWeight;
            }
            if (upperBound >= maxKgWeight) {
                upperBound = maxKgWeight;
            }
            if (upperBound < lowerBound) {
                lowerBound = minKgWeight;
                upperBound = maxKgWeight;
            }
        }

        Utils.toList(Utils.computeAxisValues(lowerBound, upperBound, 10)).size();

        // 设置最大和最小值
        chart.getAxisLeft().setAxisMaxValue((float) upperBound);
        // Left-axis maximum and minimum are taken from the bounds computed above.
        chart.getAxisLeft().setAxisMinValue((float) lowerBound);

        /**
         * 曲线
         */
        LineDataSet lineDataSet = new LineDataSet(values, "Line DataSet");
        // The Locale argument is the default locale.
        lineDataSet.setLocale(Locale.getDefault()); // 设置小数点符号
        lineDataSet.setValueSuffix(getEmptySuffix());
        lineDataSet.setColor(getResources().getColor(R.color.orange));
        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleColor(getResources().getColor(R.color.orange));
        lineDataSet.setCircleSize(4f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setCircleColorHole(Color.WHITE);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setFillColor(getResources().getColor(R.color.orange));
        lineDataSet.setValueTextColor(Color.rgb(240, 238, 70));
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setDrawFilled(false);
        // Point values are labelled with two decimals, e.g. 70.5 as "70.50", using String.format
        // with the default locale.
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return String.format("%.2f", v);
            }
        });

        lineData.addDataSet(lineDataSet);
        chartData.setData(lineData);

        return chartData;
    }

    /**
     * Takes values in the stored pound unit. formatWeight converts each one and adds the unit
     * label.
     */
    private void showWeightStats(double current, double max, double min) {
        currentWeightText.setText(formatWeight(current));
        heaviestWeightText.setText(formatWeight(max));
        lightestWeightText.setText(formatWeight(min));
    }

    /**
     * Returns an empty string once the fragment is detached, because getString needs a host.
     */
    private String formatWeight(double pounds) {
        if (!isAdded()) {
            return "";
        }
        // The value is passed through convertFromWeightUnit with the current setting, and the
        // suffix is lbs for 0 and kg otherwise.
        int unit = AppPreferences.getWeightUnit(activity);
        pounds = UnitConverter.convertFromWeightUnit(pounds, unit);
        String weightStr = UnitConverter.formatDecimal(2, pounds) + " ";
        if (unit == 0) {
            weightStr += getString(R.string.lbs);
        } else {
            weightStr += getString(R.string.kg_small);
        }
        return weightStr;
    }

    /**
     * Axis limit lines are cleared first, so repeated loads never stack several average lines.
     */
    private void setAverageLimitLine(float value) {
        chart.getAxisLeft().removeAllLimitLines();
        chart.getAxisLeft().setDrawLimitLinesBehindData(true);
        LimitLine averageLimitLine = new LimitLine(value);
        averageLimitLine.enableDashedLine();
        averageLimitLine.setLineColor(Color.parseColor("#B584BD"));
        averageLimitLine.setLineWidth(2f);

        chart.getAxisLeft().addLimitLine(averageLimitLine);
    }

    private String getEmptySuffix() {
        return "";
    }

    /**
     * Rounds half up to two decimals on the exact binary value of the double. For example, 70.125
     * is exact in binary and becomes 70.13.
     */
    private double roundToTwoDecimals(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Same result as getYearStart: midnight of January 1 in the year of time.
     */
    public long getYearStartMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取当天时间的位置
     */
    private int getDayIndex(long time) {
        // Index = whole days since January 1 of selectedTime's year, plus 1. January 1 gives 1,
        // and March 1 of a common year gives 31 + 28 + 1 = 60.
        long dateTime = Clock.startOfDay(time);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Log.e("--date=", dateFormatter.format(new Date(dateTime)));

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(getYearStartMillis(dateTime));
        currentTime.add(Calendar.MONTH, 1);
        // The index is always relative to the selected year, so a time in another year gives 0 or
        // less, or a value past the year's last day.
        return daysBetween(getYearStart(selectedTime), dateTime) + 1;
    }

    /**
     * Counts whole days between two instants by comparing their midnights in the default time
     * zone. Integer division drops any remainder.
     */
    public int daysBetween(long smdate, long bdate) {

        // Formatting to yyyy-MM-dd and parsing back trims both times to local midnight.
        long newSmDate = parseDate(formatDate(smdate));
        long newBdDate = parseDate(formatDate(bdate));

        // Adding the DST-offset difference cancels the lost or gained hour. Example: from March 1
        // to April 1 across a spring-forward change, the raw gap is 31 days minus one hour; adding
        // 3600000 gives exactly 31 days.
        Long offset = newBdDate - newSmDate;
        //获取两个时间的夏令时偏移量，根据偏移量差调整最终结果
        offset += getDstOffset(newBdDate) - getDstOffset(newSmDate);

        // BigInteger division truncates toward zero, the same as long division here.
        BigInteger b1 = new BigInteger(offset + "");
        BigInteger b2 = new BigInteger("86400000");

        //返回最终的天数
        return b1.divide(b2).intValue();
    }

    /**
     * 将时间转换为long
     *
     * @param date 格式为 yyyy-MM-dd
     */
    public long parseDate(String date) {
        // The pattern and Locale.ENGLISH match formatDate's output, so the round trip keeps the
        // same calendar date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // If parsing fails, the current time from new Date() is returned.
        Date d = new Date();
        try {
            d = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns midnight in the default time zone, since SimpleDateFormat parses in that zone.
        return d.getTime();
    }

    /**
     * 将long转换为时间
     *
     * @param dateValue 毫秒
     * @return 转换后的时间 格式为yyyy-MM-dd
     */
    public String formatDate(long dateValue) {
        // Renders in the default time zone, so the date string is the local calendar date of
        // dateValue.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Date date = new Date();
        date.setTime(dateValue);

        return format.format(date);
    }

    /**
     * 获取该时间前5分钟时的夏令时偏移量
     *
     * @param date 以毫秒为单位的时间数
     * @return 夏令时偏移量（毫秒）
     */
    private long getDstOffset(long date) {
        // The offset is read five minutes before the given time, so a midnight that falls exactly
        // on a transition reports the offset in force just before it.
        date -= 5 * 60 * 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        // Returns 0 when DST is not in effect at that moment, for example in a zone without DST.
        return cal.get(Calendar.DST_OFFSET);
    }

    /**
     * Calls onScrolledForward() when the requested position lies beyond the chart's current scroll
     * value and onScrolledBack() otherwise, and does nothing when no listener is installed.
     */
    private void notifyScrollListener(int scrollToPosition) {
        if (chart.getScrollToValue() < scrollToPosition) {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().onScrolledForward();
            }
        } else {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().onScrolledBack();
            }
        }
    }

    public void scrollToDay(int x) {
        // The point x - 15 (half the 30-day visible range) is converted through the left-axis
        // transformer and handed to the viewport handler. Does nothing before initChart has
        // created the chart.
        final float[] values = new float[] { x - 15, 0 };
        if (chart != null) {
            chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(values);
            chart.getViewPortHandler().centerViewPort(values, chart);
        }
    }

    /**
     * Notified after a weight is saved and after a unit is picked in the chooser.
     */
    public interface ChartUpdateListener {
        void onChartUpdated();
    }

    ChartUpdateListener updateListener;

    public ChartUpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(ChartUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Set in onDestroy, before the superclass runs; the executor's thread is ended there too.
     */
    public boolean destroyed = false;

    @Override
    public void onDestroy() {
        destroyed = true;
        executor.shutdown();
        super.onDestroy();
    }

}
