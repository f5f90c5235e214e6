/*
 * Hosts WeightChartFragment in a frame and registers itself as the fragment's update listener.
 * Back and the up button both start MainTabActivity with EXTRA_FRESH_START false and finish,
 * instead of simply popping this page.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;
import com.dralavia.thirtydayfitnesschallenge.fragment.WeightChartFragment;

public class WeightActivity extends BaseActivity implements WeightChartFragment.ChartUpdateListener {
    private FrameLayout chartContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_weight;
    }

    @Override
    public void initViews() {
        chartContainer = findViewById(R.id.weight_chart);
    }

    @Override
    public void initData() {
        // A fragment already attached under this tag, such as one restored after recreation, is
        // reused so a second copy is not created.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("WeightChartFragment");
        WeightChartFragment chartFragment = null;
        if (fragment == null) {
            chartFragment = WeightChartFragment.newInstance();
        } else {
            chartFragment = (WeightChartFragment) fragment;
        }
        // The listener is set whether the fragment is new or reused, so it always points at this
        // activity instance.
        chartFragment.setUpdateListener(this);
        // Replacing with the same tag keeps exactly one chart fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.weight_chart,
                chartFragment, "WeightChartFragment").commit();
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getString(R.string.weight));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
                startActivity(intent);
                // After finishing, the item still reaches the superclass and its result is
                // returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChartUpdated() {
        refreshChart();
    }

    private void refreshChart() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
            startActivity(intent);
            finish();
            // Returning true consumes the back key so default handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
