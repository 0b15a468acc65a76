/*
 * Launches whichever activity the manifest marks as launcher and lets queued main-thread work run.
 * It then prints the tab strip and the current page's list, and draws the window into a PNG. It
 * prints rather than asserts, so it passes whenever nothing throws.
 */
package com.zenlavio.sky;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Launches the launcher activity of the manifest, prints the
 * tabs and the rows of the shown tab, and saves the window as target/app-start.png. Run it with
 * `mvn test -Dtest=AppStart`; a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Gives null when the manifest has no launcher activity, and launch.getComponent() then
        // fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views are laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main looper, such as tab or page setup, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println((i == tabs.getSelectedTabPosition() ? "* " : "  ") + tabs.getTabAt(i).getText());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        RecyclerView rows = (RecyclerView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.video_view);
        // A RecyclerView's children are only the rows laid out on screen, not every item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("    " + ((TextView) rows.getChildAt(i).findViewById(R.id.title_name)).getText());
        }

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; a window with a width or height of
        // 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which in a Maven run is the module
        // folder, where target already exists.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as target/app-start.png");
    }
}
