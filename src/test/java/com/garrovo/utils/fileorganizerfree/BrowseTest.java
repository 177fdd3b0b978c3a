/*
 * Checks browsing on a host with native graphics, so a real PNG can be encoded and thumbnailed. It
 * covers the storage list, folder rows with item counts, file rows with sizes, the breadcrumb, the
 * Back button, breadcrumb taps, the system back key, and the sort and hidden-file preferences read
 * at start.
 */
package com.garrovo.utils.fileorganizerfree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 2: browsing the storage roots and folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    @Test
    public void foldersOpenAndBackLayoutBreadcrumbAndSystemBackGoUp() throws Exception {
        AppRun run = new AppRun();
        // The file is created empty and then overwritten with a real 400 by 300 PNG, which the
        // thumbnail check needs.
        File png = run.file("DCIM/a.png", "");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        run.file("Music/song.mp3", "tune");
        File notes = run.file("notes.txt", "hello");
        // A folder beside 0 under storage stands for a removable card. It is listed but shown as
        // lacking permission.
        File sd = new File(run.storage, "ABCD-1234/x.txt");
        sd.getParentFile().mkdirs();
        sd.createNewFile();
        // Newest first (the default sort), yet folders come before the newer file.
        notes.setLastModified(3000000000000L);
        // Both folders are older than notes.txt, so their coming first shows that folders lead
        // whatever the date order.
        new File(run.internal, "DCIM").setLastModified(2000000000000L);
        new File(run.internal, "Music").setLastModified(1000000000000L);
        run.start();

        RecyclerView list = run.view(R.id.recyclerView);
        RecyclerView path = run.view(R.id.pathView);
        assertTrue(AppRun.texts(AppRun.row(list, "ABCD-1234")).contains("SD Card: Permission Not Granted"));
        run.open("Internal Storage");
        assertEquals(asList("DCIM", "Music", "notes.txt"), AppRun.names(list));
        // DCIM holds one file, which gives its count text. The text "hello" is 5 bytes, the size
        // ending the subtitle of notes.txt.
        assertEquals("1 items", AppRun.texts(AppRun.row(list, "DCIM")).get(1));
        assertTrue(AppRun.texts(AppRun.row(list, "notes.txt")).get(1).endsWith(", 5 B"));

        // The loaded folder reaches the list only on the main thread, together with its notification.
        AppRun.row(list, "DCIM").performClick();
        // Waits up to 5 s for each loader thread but runs no main-thread messages, so the finished
        // load has not yet reached the adapter.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Thread-")) t.join(5000);
        assertEquals(0, list.getAdapter().getItemCount());
        run.settle();
        assertEquals(asList("/", "Internal Storage", "/", "DCIM"), AppRun.texts(path));
        ImageView thumb = AppRun.row(list, "a.png").findViewById(R.id.fileTypeImage);
        // The 400 px wide image is shown as a 150 px wide thumbnail.
        assertEquals(150, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        run.tap(run.view(R.id.backLayout));
        assertEquals(asList("DCIM", "Music", "notes.txt"), AppRun.names(list));
        run.open("Music");
        // From Music, the breadcrumb's Internal Storage entry goes straight back to that level.
        // The system back key from there returns to the storage list with its Add Storage row.
        run.tap(AppRun.row(path, "Internal Storage"));
        assertEquals(asList("DCIM", "Music", "notes.txt"), AppRun.names(list));
        run.activity.onBackPressed();
        run.settle();
        assertNotNull(AppRun.row(list, "Add Storage"));
    }

    @Test
    public void listFollowsTheSortAndHiddenFilePreferences() throws Exception {
        AppRun run = new AppRun();
        for (String name : asList("b10.txt", "b9.txt", "A.txt", ".hidden", "zeta/f", "alpha/f")) run.file(name, "x");
        // Sort type 1 with order 1 lists names ascending. Order 2 reverses that, yet folders still
        // come first.
        SettingsUtils.setSortType(AppRun.app(), 1);
        SettingsUtils.setSortOrder(AppRun.app(), 1);
        run.start();
        // By name, numbers by value, case ignored; hidden files left out.
        assertEquals(asList("alpha", "zeta", "A.txt", "b9.txt", "b10.txt"), AppRun.names(run.open("Internal Storage")));

        SettingsUtils.setSortOrder(AppRun.app(), 2);
        SettingsUtils.setShowHiddenFiles(AppRun.app(), true);
        // start launches a new activity over the same storage, so it reads the changed settings.
        run.start();
        assertEquals(asList("zeta", "alpha", "b10.txt", "b9.txt", "A.txt", ".hidden"), AppRun.names(run.open("Internal Storage")));
    }
}
