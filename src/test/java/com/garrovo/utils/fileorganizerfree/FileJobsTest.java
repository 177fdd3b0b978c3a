/*
 * Runs the file jobs through the Input page's menus and dialogs, then checks the outcome on the
 * host disk, in the list and in toasts. It covers creating folders from the More menu and the path
 * picker, and refusing empty or existing names and the storage list. It also covers deleting a
 * selection or a folder tree, renaming, the details dialog, and how Open picks an in-app viewer or
 * an outside app by extension.
 */
package com.garrovo.utils.fileorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.garrovo.utils.fileorganizerfree.dialogs.AddDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.DeleteDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.FileActionDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.ImageDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.RenameDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.VideoDialog;
import com.garrovo.utils.fileorganizerfree.output.PathDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Jobs 7 to 10 as the user runs them on the Input page: create a folder (More menu and the output
 * path picker), delete, rename one file, details and open.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private AppRun run;
    private RecyclerView list;

    /** Starts the app with the given files (text "data") and opens Internal Storage → Docs. */
    private void openDocs(String... files) throws Exception {
        run = new AppRun();
        list = run.startInDocs(files);
    }

    /**
     * Opens the More menu and taps the entry with this label in the popup it shows.
     */
    private void more(String item) {
        run.tap(run.view(R.id.moreBtn));
        run.menu(item);
    }

    /**
     * Uses the row's own popup, so the action targets that row rather than the current selection.
     */
    private void rowMenu(String name, String item) {
        run.tap(AppRun.row(list, name).findViewById(R.id.moreImage));
        run.menu(item);
    }

    /** Types the name into the dialog's field and taps its confirm button. */
    private void enter(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.folderNameText)).setText(name);
        // The add and rename dialogs confirm through the button with id deleteButton, as the
        // delete dialog does.
        run.tap(dialog.findViewById(R.id.deleteButton));
    }

    /**
     * Maps a path to the real file under the internal storage folder, so results are checked on
     * disk and not only on screen.
     */
    private File disk(String path) {
        return new File(run.internal, path);
    }

    /**
     * Reads the dialog's visible texts through its window's decor view.
     */
    private static List<String> texts(Dialog dialog) {
        return AppRun.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void createFolderFromTheMoreMenu() throws Exception {
        openDocs("Docs/a.txt");
        more("Create Folder");
        enter(AppRun.dialog(AddDialog.class), "New");
        // The folder exists on disk, and the list has been reloaded to show it.
        assertTrue(disk("Docs/New").isDirectory());
        assertNotNull(AppRun.row(list, "New"));
    }

    @Test
    public void createFolderWithThePathPickersAddButton() throws Exception {
        openDocs("Docs/a.txt");
        // The picker is opened down to Docs, so its add button creates the folder there. The new
        // row shows in the picker's own list, not the browser's.
        PathDialog picker = run.openPathPicker("Internal Storage", "Docs");
        RecyclerView folders = picker.findViewById(R.id.recyclerView);
        run.tap(picker.findViewById(R.id.addBtn));
        enter(AppRun.dialog(AddDialog.class), "Out");
        assertTrue(disk("Docs/Out").isDirectory());
        assertNotNull(AppRun.row(folders, "Out"));
    }

    @Test
    public void createFolderRefusesAnEmptyOrExistingNameAndTheStorageList() throws Exception {
        openDocs("Docs/Old/x.txt");
        more("Create Folder");
        AddDialog dialog = AppRun.dialog(AddDialog.class);
        // An empty name leaves the dialog open with a toast. An existing name is refused too, and
        // Docs still holds only Old.
        enter(dialog, "");
        assertEquals("Folder name can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enter(dialog, "Old");
        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, disk("Docs").list().length);

        // Two Back taps climb from Docs past Internal Storage to the storage list. There, Create
        // Folder is refused with a toast and no dialog opens.
        run.tap(run.view(R.id.backLayout));
        run.tap(run.view(R.id.backLayout));
        more("Create Folder");
        assertEquals("Please select internal or external storage.", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.dialog(AddDialog.class));
    }

    @Test
    public void deleteTheSelection() throws Exception {
        openDocs("Docs/a.txt", "Docs/b.txt", "Docs/c.txt");
        // Tapping a row body selects it. The delete prompt counts the two selected files, and
        // c.txt is left alone.
        run.tap(AppRun.row(list, "a.txt"));
        run.tap(AppRun.row(list, "b.txt"));
        more("Delete");
        DeleteDialog dialog = AppRun.dialog(DeleteDialog.class);
        assertTrue(texts(dialog).contains("Delete 2 files?"));
        run.tap(dialog.findViewById(R.id.deleteButton));
        assertFalse(disk("Docs/a.txt").exists());
        assertFalse(disk("Docs/b.txt").exists());
        assertTrue(disk("Docs/c.txt").exists());
        assertEquals("Files Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.row(list, "a.txt"));
    }

    @Test
    public void deleteAFolderTreeFromItsRowAfterACancelAndNothingWithoutSelection() throws Exception {
        openDocs("Docs/Sub/x.txt", "Docs/Sub/In/y.txt");
        // With nothing selected, Delete from the More menu opens no dialog.
        more("Delete");
        assertNull(AppRun.dialog(DeleteDialog.class));

        rowMenu("Sub", "Delete");
        DeleteDialog dialog = AppRun.dialog(DeleteDialog.class);
        // From the row menu the folder counts as one file, and Cancel leaves its whole tree in
        // place.
        assertTrue(texts(dialog).contains("Delete 1 file?"));
        run.tap(dialog.findViewById(R.id.cancelButton));
        assertTrue(disk("Docs/Sub/In/y.txt").exists());

        rowMenu("Sub", "Delete");
        // The second try confirms, removing Sub with its nested folder and file.
        run.tap(AppRun.dialog(DeleteDialog.class).findViewById(R.id.deleteButton));
        assertFalse(disk("Docs/Sub").exists());
        assertNull(AppRun.row(list, "Sub"));
    }

    @Test
    public void renameOneFile() throws Exception {
        openDocs("Docs/a.txt");
        rowMenu("a.txt", "Rename");
        RenameDialog dialog = AppRun.dialog(RenameDialog.class);
        // The rename field starts with the current name.
        assertEquals("a.txt", ((EditText) dialog.findViewById(R.id.folderNameText)).getText().toString());
        enter(dialog, "z.txt");
        assertTrue(disk("Docs/z.txt").exists());
        assertFalse(disk("Docs/a.txt").exists());
        assertFalse(dialog.isShowing());
        assertNotNull(AppRun.row(list, "z.txt"));
    }

    @Test
    public void renameRefusesAnEmptyOrExistingName() throws Exception {
        openDocs("Docs/a.txt");
        run.file("Docs/b.txt", "b");
        rowMenu("a.txt", "Rename");
        RenameDialog dialog = AppRun.dialog(RenameDialog.class);
        enter(dialog, "");
        assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
        enter(dialog, "b.txt");
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // a.txt keeps its name and b.txt keeps its text, so the refused rename overwrote nothing.
        assertTrue(disk("Docs/a.txt").exists());
        assertEquals("b", new String(Files.readAllBytes(disk("Docs/b.txt").toPath())));
    }

    @Test
    public void detailsAndOpen() throws Exception {
        openDocs("Docs/report.pdf");
        rowMenu("report.pdf", "Details");
        FileActionDialog dialog = AppRun.dialog(FileActionDialog.class);
        List<String> shown = texts(dialog);
        assertTrue(shown.contains("report.pdf"));
        assertTrue(shown.contains(disk("Docs/report.pdf").getAbsolutePath()));
        // The file holds "data", four bytes, hence 4 B. Open then sends a view intent typed from
        // the pdf extension, carrying the file's path.
        assertTrue(shown.contains("4 B"));
        run.tap(dialog.findViewById(R.id.openButton));
        Intent view = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(disk("Docs/report.pdf").getAbsolutePath(), view.getData().getPath());

        // A long press on a row that typing in the filter has just taken off the list does nothing.
        View row = AppRun.row(list, "report.pdf");
        ((EditText) run.view(R.id.searchText)).setText("zzz");
        // A false result means the long press was not handled.
        assertFalse(row.performLongClick());
    }

    /** Long-presses the row: the details dialog's Open button. */
    private View openButton(String name) {
        // A long press opens the details dialog. The method returns its Open button so callers can
        // tap it or check whether it is enabled.
        AppRun.row(list, name).performLongClick();
        return AppRun.dialog(FileActionDialog.class).findViewById(R.id.openButton);
    }

    private void open(String name) {
        run.tap(openButton(name));
    }

    @Test
    public void openPicksTheViewerByTheFullName() throws Exception {
        openDocs("Docs/p.jpg", "Docs/v.mp4", "Docs/a.zip", "Docs/n.txt", "Docs/x.bin", "Docs/Dir/f");
        open("p.jpg");
        assertNotNull(((ImageView) AppRun.dialog(ImageDialog.class).findViewById(R.id.imageView)).getDrawable());
        open("v.mp4");
        VideoView video = AppRun.dialog(VideoDialog.class).findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("Docs/v.mp4"));
        open("a.zip");
        assertEquals("application/zip", shadowOf(run.activity).getNextStartedActivity().getType());
        open("n.txt");
        assertEquals("text/plain", shadowOf(run.activity).getNextStartedActivity().getType());
        open("x.bin");
        assertEquals("*/*", shadowOf(run.activity).getNextStartedActivity().getType());
        assertFalse(openButton("Dir").isEnabled());

        // With activity checking on and no app installed for text/plain, starting the intent
        // fails, and the app shows a toast instead.
        shadowOf(AppRun.app()).checkActivities(true);
        open("n.txt");
        assertEquals("Can't open file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowPopupViewsAnImageAndPlaysAVideo() throws Exception {
        openDocs("Docs/p.png", "Docs/v.3gp");
        // The row popup's View Image and Play Video entries open the same image and video dialogs
        // directly.
        rowMenu("p.png", "View Image");
        assertNotNull(AppRun.dialog(ImageDialog.class));
        rowMenu("v.3gp", "Play Video");
        VideoView video = AppRun.dialog(VideoDialog.class).findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("Docs/v.3gp"));
    }
}
