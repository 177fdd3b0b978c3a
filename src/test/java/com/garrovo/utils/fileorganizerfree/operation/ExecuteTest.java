/*
 * Covers the Execute button on page 2. start writes each file under DCIM with its own name as
 * content, stores the selection type, starts and opens DCIM. select checks rows, page jumps the
 * pager directly, prefix switches on a prefix on page 1, and replaceAndExecute picks replace and
 * taps Execute. The tests check success and the wizard reset, the checks run in turn with a toast
 * and the page to fix, and the warning, duplicate and skip dialogs. They also check the error
 * dialog and that Cancel leaves files not yet renamed alone.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Checkable;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.DuplicateDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.ErrorDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SkipDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SuccessDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.WarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Job 16: the Execute button, its checks, the dialogs on the way, and the result. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteTest {

    private AppRun run;
    /**
     * The DCIM folder under internal storage, used to check results on disk.
     */
    private File dcim;

    /** Creates the files in DCIM, starts the app (selection type files and folders) and opens DCIM. */
    private void start(String... files) throws Exception {
        run = new AppRun();
        for (String f : files) run.file("DCIM/" + f, f);
        dcim = new File(run.internal, "DCIM");
        // Stored before start so folders such as Sub can be selected too.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("selection", 3).apply();
        run.start();
        run.open("Internal Storage", "DCIM");
    }

    private void select(String... names) {
        for (String name : names) run.check(name);
    }

    private ViewPager pager() {
        return run.view(R.id.pager);
    }

    private void page(int page) {
        // Jumps to the page without going through Next, then settles.
        pager().setCurrentItem(page);
        run.settle();
    }

    private void prefix(String text) {
        page(1);
        // The switch is tapped without checking its state, so this assumes it is off; a second
        // call in the same state would turn it off.
        run.tap(run.view(R.id.prefixSwitch));
        run.type(R.id.prefixEditText, text);
    }

    private void replaceAndExecute() {
        page(2);
        // deleteOldFilesBtn picks replace rather than copy.
        run.tap(run.view(R.id.deleteOldFilesBtn));
        run.tap(run.view(R.id.executeButton));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.infoText)).getText().toString();
    }

    @Test
    public void executeRenamesShowsSuccessAndClearsTheWizard() throws Exception {
        start("a.jpg", "b.jpg");
        select("a.jpg", "b.jpg");
        prefix("x_");
        replaceAndExecute();
        // Both files are renamed, and the wizard fields are reset before the success dialog is
        // dismissed.
        assertTrue(new File(dcim, "x_a.jpg").exists() && new File(dcim, "x_b.jpg").exists());
        assertEquals("Not Selected", ((TextView) run.view(R.id.filePathTextView)).getText().toString());
        assertFalse(((Checkable) run.view(R.id.deleteOldFilesBtn)).isChecked());
        assertFalse(((Checkable) run.view(R.id.prefixSwitch)).isChecked());

        // OK returns to page 0 with an empty selection.
        run.tap(AppRun.dialog(SuccessDialog.class).findViewById(R.id.okButton));
        assertEquals(0, pager().getCurrentItem());
        assertEquals("0", ((TextView) run.view(R.id.selectedText)).getText().toString());
    }

    @Test
    public void executeRefusesWhatIsMissingAndShowsItsPage() throws Exception {
        start("a.jpg", "Sub/c.jpg");
        page(2);
        // With nothing selected, Execute shows a toast and moves to the Input page.
        run.tap(run.view(R.id.executeButton));
        assertEquals("No Input Files", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager().getCurrentItem());

        select("a.jpg", "Sub");
        page(2);
        // With input but no rename action, it moves to page 1.
        run.tap(run.view(R.id.executeButton));
        assertEquals("Action Not Selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager().getCurrentItem());

        prefix("x_");
        Operation noOutput = run.activity.getOperation();
        // With the output cleared, validateOperation returns false and moves to page 2.
        noOutput.setOutput(null);
        assertFalse(run.activity.validateOperation(noOutput));
        assertEquals("Output Path Not Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager().getCurrentItem());
        run.settle();

        run.tap(run.view(R.id.executeButton));
        // The next check is whether copy or replace was chosen.
        assertEquals("Copy or replace files option not selected", ShadowToast.getTextOfLatestToast());
        run.tap(run.view(R.id.keepOldFilesBtn));
        run.tap(run.view(R.id.executeButton));
        // Copy is refused because the folder Sub is selected.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Copy Files not allowed for folders!"));

        page(1);
        run.tap(run.view(R.id.renameMenuBtn));
        run.menu("Group");
        run.tap(run.view(R.id.dateBtn));
        run.tap(run.view(R.id.dayBtn));
        page(2);
        // Choosing Group by date, by day shows "by date" on page 2.
        assertEquals("by date", ((TextView) run.view(R.id.operationTypeInfoText)).getText().toString());
        run.tap(run.view(R.id.executeButton));
        // Group is refused for folders too, and nothing has been renamed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Group operation not allowed for folders!"));
        assertTrue(new File(dcim, "a.jpg").exists());
        assertFalse(new File(dcim, "x_a.jpg").exists());
    }

    @Test
    public void mixedFilesAndFoldersAskBeforeRenaming() throws Exception {
        start("a.jpg", "Sub/c.jpg");
        select("a.jpg", "Sub");
        prefix("x_");
        replaceAndExecute();
        // Cancel on the warning leaves the files untouched.
        run.tap(AppRun.dialog(WarningDialog.class).findViewById(R.id.cancelButton));
        assertTrue(new File(dcim, "a.jpg").exists());

        run.tap(run.view(R.id.executeButton));
        run.tap(AppRun.dialog(WarningDialog.class).findViewById(R.id.confirmButton));
        assertNotNull(AppRun.dialog(SuccessDialog.class));
        // Confirming renames the folder as well, and its file keeps its name inside it.
        assertTrue(new File(dcim, "x_a.jpg").exists() && new File(dcim, "x_Sub/c.jpg").exists());
    }

    @Test
    public void duplicateNamesOfferAutoIndexingAndExistingTargetsAskToSkip() throws Exception {
        // x_b.jpg is there so that a later x_ prefix collides with it.
        start("a.jpg", "b.jpg", "x_b.jpg");
        select("a.jpg", "b.jpg");
        page(1);
        run.tap(run.view(R.id.changeNameSwitch));
        // Both files would be renamed to the same name, so one duplicate is found.
        run.type(R.id.newNameText, "same");
        run.tap(run.view(R.id.indexSwitch));
        replaceAndExecute();
        DuplicateDialog duplicates = AppRun.dialog(DuplicateDialog.class);
        assertEquals("1 Duplicate files found", ((TextView) duplicates.findViewById(R.id.errorTitle)).getText());
        // Confirm switches indexing on and goes back to page 1 instead of renaming.
        run.tap(duplicates.findViewById(R.id.confirmButton));
        // Advances the main looper clock 300 ms so the work after confirm has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, pager().getCurrentItem());
        assertTrue(((Checkable) run.view(R.id.indexSwitch)).isChecked());
        assertEquals("Auto-indexing enabled.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dcim, "a.jpg").exists());

        // Change name and indexing are turned off again before the prefix is set.
        run.tap(run.view(R.id.changeNameSwitch));
        run.tap(run.view(R.id.indexSwitch));
        prefix("x_");
        page(2);
        run.tap(run.view(R.id.executeButton));
        SkipDialog skip = AppRun.dialog(SkipDialog.class);
        // x_b.jpg exists already, so one file is offered for skipping.
        assertTrue(message(skip).contains("(1 files)"));
        run.tap(skip.findViewById(R.id.confirmButton));
        assertNotNull(AppRun.dialog(SuccessDialog.class));
        assertTrue(new File(dcim, "x_a.jpg").exists() && new File(dcim, "b.jpg").exists());
        // The existing x_b.jpg still holds its own content, so it was not overwritten and b.jpg
        // was skipped.
        assertEquals("x_b.jpg", new String(Files.readAllBytes(new File(dcim, "x_b.jpg").toPath()), "UTF-8"));
    }

    @Test
    public void failureShowsErrorDialog() throws Exception {
        start("a.jpg");
        select("a.jpg");
        // The prefix contains a slash, which the rename refuses.
        prefix("q/");
        replaceAndExecute();
        ErrorDialog error = AppRun.dialog(ErrorDialog.class);
        assertEquals("Operation Failed: \nIllegal characters detected: /", message(error));
        assertNull(AppRun.dialog(SuccessDialog.class));
        // After the failure a.jpg keeps its old name.
        assertTrue(new File(dcim, "a.jpg").exists());
    }

    @Test
    public void cancelStopsTheFilesNotYetRenamed() throws Exception {
        // Ten files named f0.jpg to f9.jpg.
        String[] files = new String[10];
        for (int i = 0; i < files.length; i++) files[i] = "f" + i + ".jpg";
        start(files);
        // selectedAllText selects all ten.
        run.tap(run.view(R.id.selectedAllText));
        prefix("x_");
        page(2);
        run.tap(run.view(R.id.deleteOldFilesBtn));
        // Each of the operation's 8 workers renames one file, then waits here to report it; the
        // last 2 files wait for a free worker, so Cancel lands before they start.
        synchronized (Operation.progress) {
            run.view(R.id.executeButton).performClick();
            // Waits until eight x_ files exist, one for each worker.
            run.await(() -> dcim.list((d, n) -> n.startsWith("x_")).length == 8);
            ProgressDialog progress = AppRun.dialog(ProgressDialog.class);
            // The progress dialog counts all ten files.
            assertEquals(10, progress.getMax());
            // Cancel is pressed while the lock is held, so the last two files have not started.
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            run.await(() -> !progress.isShowing());
        }
        // After the lock is released, the workers report and the run ends.
        run.settle();
        assertEquals(8, dcim.list((d, n) -> n.startsWith("x_")).length);
        assertNull(AppRun.dialog(SuccessDialog.class));
        // Eight files were renamed, no success dialog showed, and the input was cleared.
        assertTrue(run.activity.getOperation().getInput().isEmpty());
    }
}
