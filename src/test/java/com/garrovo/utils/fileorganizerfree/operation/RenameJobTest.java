/*
 * Drives the rename operation through MainActivity's screens under Robolectric, with AppRun
 * creating files and the activity and simulating taps. Most tests call startWith to reach the
 * Operation page with a folder's files selected. They then tap and type options and read the
 * sample line through sample(). One test runs the rename to disk, one checks case and date slots
 * against the sample line, and one checks that settings hide option sections across a relaunch.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.date.DateUnitDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SuccessDialog;
import com.garrovo.utils.fileorganizerfree.preferences.PreferencesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * Job 12, the rename operation as a user runs it from MainActivity: files selected on the Input
 * page, options tapped and typed on the Operation page (sample line), Settings hiding options.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameJobTest {

    private AppRun run;

    /** Starts the app and selects every file of the folder on the Input page. */
    private void startWith(String folder, String... files) throws Exception {
        run = new AppRun();
        // Each file gets its own name as content and the same timestamp, so date parts come out
        // equal for every file.
        for (String f : files) run.file(folder + "/" + f, f).setLastModified(1500033600000L);
        run.start();
        RecyclerView list = run.view(R.id.recyclerView);
        run.tap(AppRun.row(list, "Internal Storage"));
        // Opens the storage root and then the folder. Select all followed by Next moves to the
        // Operation page.
        run.tap(AppRun.row(list, folder));
        run.tap(run.view(R.id.selectAllCheckBox));
        run.tap(run.view(R.id.nextButton));
    }

    private void type(View field, String text) {
        ((EditText) field).setText(text);
        // settle lets the text change reach the sample line before the test reads it.
        run.settle();
    }

    private String sample() {
        return ((TextView) run.view(R.id.sampleOutput)).getText().toString();
    }

    @Test
    public void renameFilesFromTheOperationPage() throws Exception {
        startWith("DCIM", "IMG_1.jpg", "IMG_2.jpg");
        run.tap(run.view(R.id.changeNameSwitch));
        type(run.view(R.id.newNameText), "Trip");
        // Two padding taps give the two-digit index in TRIP_01, and endRadioBtn places it after
        // the new name.
        run.tap(run.view(R.id.paddingIncreaseButton));
        run.tap(run.view(R.id.paddingIncreaseButton));
        run.tap(run.view(R.id.endRadioBtn));
        // A lone sign in the start field counts as 0, so increase gives 1.
        type(run.view(R.id.startText), "-");
        run.tap(run.view(R.id.startIncreaseButton));
        assertEquals("1", ((TextView) run.view(R.id.startText)).getText().toString());
        // Upper case applies to the new name Trip, while sampleInput still shows the original IMG_
        // name.
        run.tap(run.view(R.id.capSwitch));
        run.tap(run.view(R.id.upperButton));
        assertTrue(((TextView) run.view(R.id.sampleInput)).getText().toString().startsWith("IMG_"));
        assertEquals("TRIP_01.jpg", sample());

        run.tap(run.view(R.id.nextButton));
        // Deleting old files renames in place, so DCIM holds only the new names. File.list has no
        // fixed order, hence the sort.
        run.tap(run.view(R.id.deleteOldFilesBtn));
        run.tap(run.view(R.id.executeButton));
        run.await(() -> AppRun.dialog(SuccessDialog.class) != null);
        String[] names = new File(run.internal, "DCIM").list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("TRIP_01.jpg", "TRIP_02.jpg"), Arrays.asList(names));
    }

    @Test
    public void sampleLineFollowsCaseAndDateChoices() throws Exception {
        startWith("Music", "my PHOTO.jpg");
        run.tap(run.view(R.id.capSwitch));
        run.tap(run.view(R.id.sentenceCaseButton));
        assertEquals("My photo.jpg", sample());
        run.tap(run.view(R.id.titleCaseButton));
        assertEquals("My Photo.jpg", sample());
        // Turning the case switch off again restores the original casing for the date checks
        // below.
        run.tap(run.view(R.id.capSwitch));

        // Date slots: year, then month, each picked in the DateUnitDialog.
        run.tap(run.view(R.id.dateSwitch));
        RecyclerView slots = run.view(R.id.dateRecyclerView);
        int[] units = {R.id.yearRadioBtn, R.id.monthRadioBtn};
        for (int unit : units) {
            // Each pass taps the next empty slot, shown as " __ ", because the slot filled on the
            // previous pass no longer shows that text.
            run.tap(AppRun.row(slots, " __ "));
            DateUnitDialog dialog = AppRun.dialog(DateUnitDialog.class);
            run.tap(dialog.findViewById(unit));
            run.tap(dialog.findViewById(R.id.selectButton));
        }
        type(run.view(R.id.dateSeparatorText), ".");
        assertEquals("2017.07", ((TextView) run.view(R.id.dateFormatPreviewText)).getText().toString());
        // With no position chosen, the date goes before the name. afterNameRadioBtn later moves it
        // between the name and the extension.
        assertEquals("2017.07my PHOTO.jpg", sample());

        // The dialog reopens on the slot's unit.
        run.tap(AppRun.row(slots, "Mon"));
        DateUnitDialog dialog = AppRun.dialog(DateUnitDialog.class);
        assertTrue(((RadioButton) dialog.findViewById(R.id.monthRadioBtn)).isChecked());
        run.tap(dialog.findViewById(R.id.selectButton));
        run.tap(run.view(R.id.afterNameRadioBtn));
        assertEquals("my PHOTO2017.07.jpg", sample());
    }

    @Test
    public void settingsHideRenameOptions() throws Exception {
        run = new AppRun();
        run.start();
        run.tap(run.view(R.id.preferencesLayout));
        PreferencesDialog settings = AppRun.dialog(PreferencesDialog.class);
        run.tap(settings.findViewById(R.id.prefixOptionBtn));
        run.tap(settings.findViewById(R.id.exifOptionBtn));
        run.tap(settings.findViewById(R.id.applyButton));
        int[] hidden = {R.id.prefixRootLayout, R.id.exifRootLayout};
        // The second pass runs after the relaunch, so the hidden sections must stay hidden and the
        // untouched suffix section must stay visible.
        for (int i = 0; i < 2; i++) {
            for (int id : hidden) assertEquals(View.GONE, run.view(id).getVisibility());
            assertEquals(View.VISIBLE, run.view(R.id.suffixRootLayout).getVisibility());
            run.launch();
        }
    }
}
