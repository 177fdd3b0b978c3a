/*
 * Covers saved rename configurations in formatSpinner and the rename menu's Clear All, Load Recent
 * and Guide. Every test first calls startOnOperationPage, which selects DCIM/a.jpg and moves to
 * the Operation page, and then works through the helpers. prefix turns the prefix switch on and
 * types text, and save opens the save dialog, may set a name, and confirms. Load Recent is checked
 * against a real rename on disk.
 */
package com.garrovo.utils.fileorganizerfree.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.SuccessDialog;
import com.garrovo.utils.fileorganizerfree.tutorial.TutorialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 14: saved configurations in formatSpinner, and the rename menu's Clear All, Load Recent and Guide. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Set by startOnOperationPage, which each test calls first.
     */
    private AppRun run;

    /** Starts the app with DCIM/a.jpg selected and the Operation page showing. */
    private void startOnOperationPage() throws Exception {
        run = new AppRun();
        run.file("DCIM/a.jpg", "a");
        run.start();
        run.open("Internal Storage", "DCIM");
        run.tap(AppRun.row(run.view(R.id.recyclerView), "a.jpg"));
        run.tap(run.view(R.id.nextButton));
    }

    private void prefix(String text) {
        // A tap toggles the switch, so it is tapped only when off; otherwise a second call would
        // switch it off.
        if (!prefixOn()) run.tap(run.view(R.id.prefixSwitch));
        run.type(R.id.prefixEditText, text);
    }

    private boolean prefixOn() {
        return ((Checkable) run.view(R.id.prefixSwitch)).isChecked();
    }

    private String text(int id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    private ConfigurationSaveDialog save(String name) {
        run.tap(run.view(R.id.saveConfigurationLayout));
        ConfigurationSaveDialog dialog = AppRun.dialog(ConfigurationSaveDialog.class);
        // A null name keeps whatever the dialog already shows, which lets a test read the
        // prefilled name.
        if (name != null) ((TextView) dialog.findViewById(R.id.folderNameText)).setText(name);
        // In this dialog the confirm button has the id deleteButton.
        run.tap(dialog.findViewById(R.id.deleteButton));
        return dialog;
    }

    @Test
    public void userSavesPicksAndDeletesAConfiguration() throws Exception {
        startOnOperationPage();
        prefix("x_");
        save("Mine");
        assertEquals("Configuration saved.", ShadowToast.getTextOfLatestToast());
        Spinner spinner = run.view(R.id.formatSpinner);
        // After saving, the spinner shows the new entry as selected.
        assertEquals("Mine", ((TextView) spinner.getSelectedView().findViewById(R.id.textView)).getText());

        run.tap(run.view(R.id.renameMenuBtn));
        run.menu("Clear All");
        // Clear All turns the prefix off and empties its text.
        assertFalse(prefixOn());
        assertEquals("", text(R.id.prefixEditText));

        run.tap(spinner);
        run.menu("Mine");
        assertTrue(prefixOn());
        assertEquals("x_", text(R.id.prefixEditText));
        // Choosing "Mine" restores the prefix, and the sample output applies it to a.jpg.
        assertEquals("x_a.jpg", text(R.id.sampleOutput));

        run.tap(spinner);
        // Delete is tapped on the spinner row and then confirmed in its own dialog.
        run.tap(AppRun.menuRow("Mine").findViewById(R.id.deleteBtn));
        run.tap(AppRun.dialog(ConfigurationDeleteDialog.class).findViewById(R.id.deleteButton));
        // Only the default entry is left, and it is selected.
        assertEquals(1, spinner.getCount());
        assertEquals(0, spinner.getSelectedItemPosition());

        run.tap(run.view(R.id.renameMenuBtn));
        run.menu("Guide");
        assertNotNull(AppRun.dialog(TutorialDialog.class));
    }

    @Test
    public void saveRefusesAnEmptyNameAndUpdatesTheSelectedConfiguration() throws Exception {
        startOnOperationPage();
        prefix("x_");
        ConfigurationSaveDialog dialog = save("");
        // An empty name is refused with a toast and the dialog stays open.
        assertEquals("Configuration name can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        run.tap(dialog.findViewById(R.id.cancelButton));
        Spinner spinner = run.view(R.id.formatSpinner);
        // Nothing was saved, so only the default entry exists.
        assertEquals(1, spinner.getCount());

        save("Mine");
        prefix("y_");
        // With "Mine" selected, saving prefills its name and overwrites it; the count stays at 2.
        dialog = save(null);
        assertEquals("Mine", ((TextView) dialog.findViewById(R.id.folderNameText)).getText().toString());
        assertEquals(2, spinner.getCount());
        run.tap(spinner);
        run.menu("New Configuration");
        // The default "New Configuration" entry has no prefix.
        assertFalse(prefixOn());
        run.tap(spinner);
        run.menu("Mine");
        // "Mine" now holds the updated prefix.
        assertEquals("y_", text(R.id.prefixEditText));
    }

    @Test
    public void loadRecentRestoresTheLastExecutedRename() throws Exception {
        startOnOperationPage();
        run.tap(run.view(R.id.renameMenuBtn));
        run.menu("Load Recent");
        // Before any rename has run there is nothing to load.
        assertEquals("No recent config..", ShadowToast.getTextOfLatestToast());

        prefix("x_");
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.deleteOldFilesBtn));
        // Replace mode renames a.jpg to x_a.jpg on disk.
        run.tap(run.view(R.id.executeButton));
        assertTrue(new File(run.internal, "DCIM/x_a.jpg").exists());
        run.tap(AppRun.dialog(SuccessDialog.class).findViewById(R.id.okButton));
        // Dismissing the success dialog resets the rename settings.
        assertFalse(prefixOn());

        // The wizard is back on page 0 after success, so Next leads to the Operation page.
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.renameMenuBtn));
        run.menu("Load Recent");
        // Load Recent brings back the prefix of the last executed rename.
        assertTrue(prefixOn());
        assertEquals("x_", text(R.id.prefixEditText));
    }
}
