/*
 * Robolectric test of which page the instructions tab shows. It stores a language index, starts
 * the main screen, selects the third tab and reads the URL last loaded by the web view found
 * there. Each call builds a new activity, so the index set first is the one that activity starts
 * with.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylalor.thirtydaylib.support.LanguageUtils;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    /** Instructions tab: the English page in English, and in French too, for which no page exists. */
    @Test
    public void showsThePageOfTheLanguageOrEnglish() {
        assertEquals("file:///android_asset/html/instruction_en.html", openInstructions(0));
        assertEquals("file:///android_asset/html/instruction_en.html", openInstructions(3));
    }

    private static String openInstructions(int languageIndex) {
        // Set before the activity is built, so the screen is created under this index.
        LanguageUtils.setLanguageIndex(RuntimeEnvironment.getApplication(), languageIndex);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Runs work posted during setup so the tabs exist before one is picked.
        ShadowLooper.idleMainLooper();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        WebView page = (WebView) ((ViewGroup) main.findViewById(R.id.webview)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }
}
