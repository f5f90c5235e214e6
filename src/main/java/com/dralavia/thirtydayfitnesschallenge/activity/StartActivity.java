/*
 * Launch entry point that shows its layout, hands off to MainTabActivity and closes itself at
 * once, so it never stays on the back stack. ServiceLauncher.start still runs after finish,
 * because finish only schedules the close.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralavia.jrdq.core.ServiceLauncher;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
        ServiceLauncher.start(StartActivity.this);
    }
}
