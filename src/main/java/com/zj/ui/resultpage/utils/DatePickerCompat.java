package com.zj.ui.resultpage.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.zj.ui.resultpage.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Styles the spinner DatePicker of the profile dialog: the wheels' dividers take the result page
 * colour, and the picker shows the three wheels without the calendar.
 */
public class DatePickerCompat {

    public static void applyTheme(Activity activity, DatePicker datePicker) {
        int color = activity.getResources().getColor(R.color.rp_blue);
        for (NumberPicker picker : findNumberPickers(datePicker)) {
            try {
                // the divider drawable has no setter before API 29
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(picker, new ColorDrawable(color));
                picker.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyLayout(DatePicker datePicker) {
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
    }

    private static List<NumberPicker> findNumberPickers(View view) {
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                pickers.addAll(findNumberPickers(group.getChildAt(i)));
            }
        }
        return pickers;
    }
}
