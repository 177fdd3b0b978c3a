/*
 * Follows a first launch from the launcher. The wizard pager shows three pages and the tutorial
 * dialog is dismissed. The permission layout stays visible until permission is granted, after
 * which the storage roots are listed. Finally the visible texts are printed and the window's decor
 * view is drawn into target/screen.png; native graphics mode makes that drawing produce real
 * pixels.
 */
package com.garrovo.utils.fileorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrovo.utils.fileorganizerfree.tutorial.TutorialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher starts MainActivity on a first run; the tutorial shows, the user grants
 * storage permission, and the Input page lists the storage roots. Prints what shows and writes
 * the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartsTheWizardAndListsStorageRoots() throws Exception {
        AppRun run = new AppRun();
        run.file("Pictures/a.txt", "a");
        // Unlike the other tests, which call start, this uses launch, and the tutorial dialog is
        // present.
        MainActivity activity = run.launch();

        ViewPager pager = run.view(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The tutorial's OK is clicked directly, then run.settle is called before the permission
        // layout is checked.
        AppRun.dialog(TutorialDialog.class).findViewById(R.id.okButton).performClick();
        run.settle();
        assertEquals(View.VISIBLE, run.view(R.id.permLayout).getVisibility());

        // Granting permission hides the prompt and fills the list with the roots.
        run.grantPermission();
        assertEquals(View.GONE, run.view(R.id.permLayout).getVisibility());
        RecyclerView list = run.view(R.id.recyclerView);
        assertNotNull(AppRun.row(list, "Internal Storage"));
        assertNotNull(AppRun.row(list, "Add Storage"));

        run.settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + AppRun.texts(screen));
        // The bitmap takes the decor view's measured size; Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
