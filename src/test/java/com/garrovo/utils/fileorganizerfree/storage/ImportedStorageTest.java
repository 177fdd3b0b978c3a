package com.garrovo.utils.fileorganizerfree.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.StorageAccessDialog;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 11, imported storages: "Add Storage" imports a folder picked in the system folder picker;
 * it is browsed through the documents provider, used as input and output, and removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportedStorageTest {

    private AppRun run;
    private RecyclerView list;

    private void importFolder(String pickedFolder) {
        run.tap(AppRun.row(list, "Add Storage"));
        run.tap(AppRun.dialog(StorageAccessDialog.class).findViewById(R.id.okButton));
        run.pickFolder(pickedFolder);
    }

    @Test
    public void importedFolderIsListedBrowsedUsedAndRemoved() throws Exception {
        run = new AppRun();
        File docs = run.file("Docs/a.txt", "a").getParentFile();
        run.start();
        list = run.view(R.id.recyclerView);
        importFolder("primary:Docs");
        assertTrue(AppRun.texts(AppRun.row(list, "Docs")).contains("Imported Storage (Slow)"));

        run.tap(AppRun.row(list, "Docs"));
        run.tap(AppRun.row(list, "a.txt"));
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.prefixSwitch));
        ((EditText) run.view(R.id.prefixEditText)).setText("p_");
        run.tap(run.view(R.id.nextButton));
        assertTrue(AppRun.texts(run.view(R.id.filePathTextView)).contains("Docs"));
        run.tap(run.view(R.id.keepOldFilesBtn));
        run.tap(run.view(R.id.executeButton));
        assertEquals("a", new String(Files.readAllBytes(new File(docs, "p_a.txt").toPath()), "UTF-8"));

        run.tap(run.view(R.id.prevButton));
        run.tap(run.view(R.id.prevButton));
        run.tap(run.view(R.id.backLayout));
        run.tap(AppRun.row(list, "Docs").findViewById(R.id.moreImage));
        run.menu("Remove");
        assertNull(AppRun.row(list, "Docs"));
        assertTrue(SettingsUtils.getStorages(AppRun.app()).isEmpty());
        assertTrue(docs.isDirectory());
    }

    @Test
    public void theSameFolderTwiceIsRefused() throws Exception {
        run = new AppRun();
        run.file("Docs/a.txt", "a");
        run.start();
        list = run.view(R.id.recyclerView);
        importFolder("primary:Docs");
        importFolder("primary:Docs");
        assertEquals("Storage already added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SettingsUtils.getStorages(AppRun.app()).size());
    }
}
