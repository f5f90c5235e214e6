/*
 * Counts calls in RatePrefs and shows the rate dialog when the count before the call is 4 or 9, so
 * it appears at most twice; counting stops once the count reaches 11.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import android.app.Activity;

import com.dralavia.thirtydayfitnesschallenge.views.RateDialog;
import com.dralavia.thirtydayfitnesschallenge.views.RateDialogListener;
import com.cylalor.thirtydaylib.support.RatePrefs;

public class RateDialogHelper {
    public void promptRateIfDue(Activity activity) {
        RatePrefs ratePrefs = new RatePrefs(activity);
        int count = ratePrefs.getCount();
        int promptCount = 3;
        // With promptCount 3, the two trigger counts are 3 + 1 = 4 and 2 × 3 + 3 = 9.
        boolean showPrompt = count == promptCount + 1 || count == 2*promptCount + 3;
        if(showPrompt){
            RateDialog rateDialog = new RateDialog(activity, new RateDialogListener());
            rateDialog.show();
            ratePrefs.setCount(count+1);
        }else{
            if(count <= 10) {
                ratePrefs.setCount(count+1);
            }
        }
    }
}
