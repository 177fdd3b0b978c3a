package com.garrovo.utils.fileorganizerfree.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.AddDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.DeleteDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.ErrorDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.RenameDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.StorageAccessDialog;
import com.garrovo.utils.fileorganizerfree.search.SearchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Job 11, the SD card: a card beside the internal storage needs access granted through the system
 * folder picker at its root; then it is browsed and written like the internal storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {

    private AppRun run;
    private File card;
    private RecyclerView list;

    /** Starts the app with an SD card "ABCD-1234" holding Music/a.txt. */
    private void startWithCard() throws IOException {
        run = new AppRun();
        card = new File(run.storage, "ABCD-1234");
        assertTrue(new File(card, "Music").mkdirs());
        Files.write(new File(card, "Music/a.txt").toPath(), "a".getBytes("UTF-8"));
        run.start();
        list = run.view(R.id.recyclerView);
    }

    private void allowInAccessDialog(String pickedFolder) {
        run.tap(AppRun.dialog(StorageAccessDialog.class).findViewById(R.id.okButton));
        run.pickFolder(pickedFolder);
    }

    private void type(View dialogField, String text) {
        ((EditText) dialogField).setText(text);
    }

    /** Operation page: prefix "p_"; Output page: copy; Execute. */
    private void copyWithPrefix() {
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.prefixSwitch));
        type(run.view(R.id.prefixEditText), "p_");
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.keepOldFilesBtn));
        run.tap(run.view(R.id.executeButton));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(card, path).toPath()), "UTF-8");
    }

    @Test
    public void cardGrantedAtItsRootIsBrowsedAndWritten() throws Exception {
        startWithCard();
        assertTrue(AppRun.texts(AppRun.row(list, "ABCD-1234")).contains("SD Card: Permission Not Granted"));

        run.tap(AppRun.row(list, "ABCD-1234"));
        allowInAccessDialog("ABCD-1234:");
        assertTrue(AppRun.texts(AppRun.row(list, "ABCD-1234")).contains("SD Card"));

        run.tap(AppRun.row(list, "ABCD-1234"));
        run.tap(AppRun.row(list, "Music"));
        run.tap(run.view(R.id.moreBtn));
        run.menu("Create Folder");
        AddDialog add = AppRun.dialog(AddDialog.class);
        type(add.findViewById(R.id.folderNameText), "New");
        run.tap(add.findViewById(R.id.deleteButton));
        assertTrue(new File(card, "Music/New").isDirectory());

        run.tap(AppRun.row(list, "a.txt").findViewById(R.id.moreImage));
        run.menu("Rename");
        RenameDialog rename = AppRun.dialog(RenameDialog.class);
        type(rename.findViewById(R.id.folderNameText), "b.txt");
        run.tap(rename.findViewById(R.id.deleteButton));
        assertEquals("a", read("Music/b.txt"));
        assertFalse(new File(card, "Music/a.txt").exists());

        run.tap(AppRun.row(list, "New").findViewById(R.id.moreImage));
        run.menu("Delete");
        run.tap(AppRun.dialog(DeleteDialog.class).findViewById(R.id.deleteButton));
        assertFalse(new File(card, "Music/New").exists());
        assertNull(AppRun.row(list, "New"));

        run.tap(AppRun.row(list, "b.txt"));
        copyWithPrefix();
        assertEquals("a", read("Music/p_b.txt"));
    }

    @Test
    public void writingToTheCardWithoutAccessAsksForIt() throws Exception {
        startWithCard();
        run.tap(run.view(R.id.moreBtn));
        run.menu("Global Search");
        SearchDialog search = AppRun.dialog(SearchDialog.class);
        type(search.findViewById(R.id.searchEditText), "a.txt");
        run.tap(search.findViewById(R.id.searchButton));
        run.tap(AppRun.row((RecyclerView) search.findViewById(R.id.recyclerView), "a.txt"));
        run.tap(search.findViewById(R.id.addButton));

        copyWithPrefix();
        assertFalse(new File(card, "Music/p_a.txt").exists());
        allowInAccessDialog("ABCD-1234:");
        run.tap(run.view(R.id.executeButton));
        assertEquals("a", read("Music/p_a.txt"));
    }

    @Test
    public void folderOtherThanTheCardRootIsRefusedAndRetryAsksAgain() throws Exception {
        startWithCard();
        run.tap(AppRun.row(list, "ABCD-1234"));
        allowInAccessDialog("ABCD-1234:Music");
        ErrorDialog error = AppRun.dialog(ErrorDialog.class);
        List<String> shown = AppRun.texts(error.getWindow().getDecorView());
        assertTrue(shown.contains("SD Card permission not granted!") && shown.contains("Retry"));
        assertTrue(AppRun.texts(AppRun.row(list, "ABCD-1234")).contains("SD Card: Permission Not Granted"));

        run.tap(error.findViewById(R.id.confirmButton));
        allowInAccessDialog("ABCD-1234:");
        assertTrue(AppRun.texts(AppRun.row(list, "ABCD-1234")).contains("SD Card"));
    }
}
