/*
 * Checks the Exercises tab of MainTabActivity. openExercisesTab selects tab 1 and waits for the
 * pager, and then the tests tap a category in listview_menu. On the default screen the tap starts
 * ExerciseListActivity with the category index. With the large qualifier the tap fills ly_detail
 * in place and starts no new screen.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest {

    /** Exercises tab: the four categories; tapping Butt opens Butt's exercise list. */
    @Test
    public void tapOpensThatCategorysExerciseList() {
        MainTabActivity main = openExercisesTab();
        ListView list = main.findViewById(R.id.listview_menu);
        // Four categories, in their stored order.
        assertEquals(4, list.getAdapter().getCount());
        String[] names = {"Full body", "Abs", "Butt", "Arm"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
        }
        // Position 2 is Butt; its index travels as EXTRA_CATEGORY_INDEX, and the opened screen
        // takes its title from it.
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(ExerciseListActivity.EXTRA_CATEGORY_INDEX, -1));
        ExerciseListActivity exercises = Robolectric.buildActivity(ExerciseListActivity.class, intent).setup().get();
        assertEquals("Butt", exercises.getSupportActionBar().getTitle());
    }

    /** A large screen shows the tapped category's exercises beside the list instead of a new screen. */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheListBeside() {
        MainTabActivity main = openExercisesTab();
        View detail = main.findViewById(R.id.ly_detail);
        assertEquals(View.GONE, detail.getVisibility());
        shadowOf((ListView) main.findViewById(R.id.listview_menu)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // No screen is started, because the detail pane handles the tap.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, detail.getVisibility());
        ListView exercises = detail.findViewById(R.id.listview);
        // Position 1 is Abs, which lists 18 exercises.
        assertEquals(18, exercises.getAdapter().getCount());
    }

    private static MainTabActivity openExercisesTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        return main;
    }
}
