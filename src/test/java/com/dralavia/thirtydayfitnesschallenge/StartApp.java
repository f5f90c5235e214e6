/*
 * Under GraphicsMode NATIVE, drawing a view fills a real bitmap, which the saved picture depends
 * on. The activity to build is read from StartActivity's started intent rather than named in code.
 * The decor view is measured and laid out by hand at 1080×1920 before its texts are printed and it
 * is drawn. printTexts walks the view tree and skips every subtree whose root is not VISIBLE.
 */
package com.dralavia.thirtydayfitnesschallenge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (mvn -q test -Dtest=StartApp): builds StartActivity, follows the
 * intent it starts, prints the texts the landing screen shows and saves a picture of it to
 * target/start-screen.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Whatever activity StartActivity launches is the one shown. getComponent is non-null only
        // for an explicit intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("StartActivity started " + next.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        // Measuring with EXACTLY specs and laying out at the same bounds fixes the size at which
        // the texts are read and the picture is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("The screen shows:");
        printTexts(root);
        // An ARGB_8888 bitmap of the same 1080×1920 size receives the drawing of the whole decor
        // view.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates target if it is missing; an existing directory is left as is.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * A view that is INVISIBLE or GONE ends the descent, so its children are not printed even if
     * they are VISIBLE. TextViews with empty text are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
