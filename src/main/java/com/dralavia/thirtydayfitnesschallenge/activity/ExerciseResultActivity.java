/*
 * Opened by the workout library after the last exercise (App hands this class to
 * ThirtyDayManager as its action class). Hosts FragmentResultWithLib; its "save and exit" goes back
 * to the main screen, and the Google Fit sign-in result (request code 3) is handed to the fragment.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;
import com.dralavia.thirtydayfitnesschallenge.fragment.FragmentResultWithLib;

public class ExerciseResultActivity extends BaseActivity implements FragmentResultWithLib.OnNextClickListener {
    private FragmentResultWithLib resultFragment;

    @Override
    public int getLayoutId() {
        return R.layout.rp_activity_exercise_result;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // A fragment restored after recreation is reused, so only one result page is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentResultWithLib");
        if (fragment == null) {
            resultFragment = new FragmentResultWithLib();
            getSupportFragmentManager().beginTransaction().replace(R.id.rp_result_container,
                    resultFragment, "FragmentResultWithLib").commit();
        } else {
            resultFragment = (FragmentResultWithLib) fragment;
        }
        resultFragment.setOnNextListener(this);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onNextClick() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: Google Fit sign-in started by the fragment's connectGoogleFit
        if (requestCode == 3 && resultCode == RESULT_OK) {
            resultFragment.connectGoogleFit();
        }
    }
}
