/*
 * Hosts ExerciseListFragment for one category index read from the launching intent and titles the
 * action bar with that category's name. The title is right only if initData runs before
 * initListeners, since categoryIndex stays 0 until initData sets it.
 */
package com.cylalor.thirtydaylib.activity;

import android.view.MenuItem;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.fragment.ExerciseListFragment;

/**
 * Shows ExerciseListFragment for the category passed as EXTRA_CATEGORY_INDEX.
 */
public class ExerciseListActivity extends BaseActivity {

    public static String EXTRA_CATEGORY_INDEX = "category_index";

    private int categoryIndex;

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_exercise_list;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // A missing extra falls back to category 0.
        categoryIndex = getIntent().getIntExtra(EXTRA_CATEGORY_INDEX, 0);
        ExerciseListFragment fragment = new ExerciseListFragment();
        fragment.setCategoryIndex(categoryIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.ly_container, fragment).commit();
    }

    @Override
    public void initListeners() {
        // The index must lie inside the category array, or the array lookup throws.
        getSupportActionBar().setTitle(ThirtyDayManager.getInstance(getApplicationContext()).getCategoryArray()[categoryIndex]);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
