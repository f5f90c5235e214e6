/*
 * A Robolectric test that walks from MainTabActivity's menu list to ExerciseListActivity and then
 * ActionPreviewActivity, building each from the Intent the previous screen started. It checks the
 * list size and first row and runs the preview's image task by hand. It then moves between
 * exercises with the right button, a swipe and the left button. It ends by checking the video
 * Intent against ExerciseData.videoUrls.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.cylalor.thirtydaylib.activity.LevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseListActivityTest {

    /** Exercises tab: Abs lists its 18 exercises; the last one's preview animates, browses and links its video. */
    @Test
    public void exerciseListOpensPreviewThatBrowsesAndLinksTheVideo() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Menu row 1 is the Exercises entry, and its click starts the list.
        shadowOf((ListView) main.findViewById(R.id.listview_menu)).performItemClick(1);
        ExerciseListActivity list = Robolectric.buildActivity(ExerciseListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // Abs lists 18 exercises starting at Exercise 19, so row 17 is the last one, Exercise 36.
        assertEquals(18, rows.getAdapter().getCount());
        assertEquals("Exercise 19", text(rows.getAdapter().getView(0, null, rows), R.id.tv_action_name));
        shadowOf(rows).performItemClick(17);

        ActivityController<ActionPreviewActivity> controller = Robolectric.buildActivity(
                ActionPreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ActionPreviewActivity preview = controller.get();
        View screen = preview.getWindow().getDecorView();
        assertEquals("Exercise 36", text(screen, R.id.tv_introduce_title));
        // The introduction is taken from td_action_introduce at the 0-based action index, 35 for
        // Exercise 36.
        assertEquals(preview.getResources().getStringArray(R.array.td_action_introduce)[35],
                text(screen, R.id.tv_introduce_content));
        // Runs one image-change step by hand; after idling, the image view holds a bitmap.
        preview.new PreviewTimerTask().run();
        ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) screen.findViewById(R.id.iv_action_imgs)).getDrawable() instanceof BitmapDrawable);

        // Right on the last exercise shows a toast and leaves the title unchanged.
        screen.findViewById(R.id.ly_right).performClick();
        assertEquals("No more exercises", ShadowToast.getTextOfLatestToast());
        assertEquals("Exercise 36", text(screen, R.id.tv_introduce_title));
        // A swipe to the right shows the one before.
        View image = screen.findViewById(R.id.iv_action_imgs);
        long down = SystemClock.uptimeMillis();
        // Down, move and up events at the same y, from x 100 to 600 over 40 ms, form a rightward
        // drag that moves back from Exercise 36 to 35.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 600, 300, 0));
        assertEquals("Exercise 35", text(screen, R.id.tv_introduce_title));
        // The left button steps back once more, and the action bar title follows the shown
        // exercise.
        screen.findViewById(R.id.ly_left).performClick();
        assertEquals("Exercise 34", preview.getSupportActionBar().getTitle());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_video).getVisibility());
        screen.findViewById(R.id.ly_video).performClick();
        Intent video = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Exercise 34 has index 33, so the video Intent is an ACTION_VIEW on videoUrls[33].
        assertEquals(Uri.parse(ExerciseData.videoUrls[33]), video.getData());
        // Running the lifecycle to destroy stops the preview before the test ends.
        controller.pause().stop().destroy();
    }
}
