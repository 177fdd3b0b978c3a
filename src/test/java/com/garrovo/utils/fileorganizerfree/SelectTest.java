/*
 * Checks how input files are selected. Tapping a row or only its check area toggles the row, and
 * selectedText shows the count. Select all honours the selection-type preference, which picks
 * files only by default. Clear resets the count, and the folder menu's "Select all subfiles"
 * selects files below a folder. The second test stores the preference before start, so the
 * activity starts with it.
 */
package com.garrovo.utils.fileorganizerfree;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: selecting the input files. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {

    @Test
    public void rowsCheckAreaSelectAllClearAndSelectAllSubfiles() throws Exception {
        AppRun run = new AppRun();
        run.file("DCIM/a.jpg", "a");
        run.file("DCIM/b.jpg", "b");
        run.file("DCIM/sub/c.jpg", "c");
        run.file("DCIM/.cache/d.jpg", "d");
        run.start();
        TextView count = run.view(R.id.selectedText);
        // DCIM holds a.jpg, b.jpg, the folder sub and the folder .cache.
        RecyclerView list = run.open("Internal Storage", "DCIM");

        run.tap(AppRun.row(list, "a.jpg"));
        assertEquals("1", count.getText().toString());
        View bCheck = AppRun.row(list, "b.jpg").findViewById(R.id.checkImageLayout);
        // The check area toggles like the row: one tap adds b.jpg, a second removes it.
        run.tap(bCheck);
        assertEquals("2", count.getText().toString());
        run.tap(bCheck);
        assertEquals("1", count.getText().toString());
        // Files only (the default): select all leaves the folder "sub" out; a second tap clears.
        run.tap(run.view(R.id.selectedAllText));
        // With a.jpg already selected, select all adds only b.jpg, so the count is 2 and not 3.
        assertEquals("2", count.getText().toString());
        // The checkbox shares its state with the text, so this tap clears the selection.
        run.tap(run.view(R.id.selectAllCheckBox));
        assertEquals("0", count.getText().toString());
        run.tap(AppRun.row(list, "b.jpg"));
        // clearBtn drops the selection made just before, back to 0.
        run.tap(run.view(R.id.clearBtn));
        assertEquals("0", count.getText().toString());

        // Goes up to Internal Storage, where DCIM is a row with its own menu.
        run.tap(run.view(R.id.backLayout));
        run.tap(AppRun.row(list, "DCIM").findViewById(R.id.moreImage));
        run.menu("Select all subfiles");
        // Three of the four files created under DCIM are selected, and the toast gives the same
        // number.
        assertEquals("3", count.getText().toString());
        assertEquals("Selected 3 files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionTypePreferenceDecidesWhatCanBeSelected() throws Exception {
        AppRun run = new AppRun();
        run.file("DCIM/a.jpg", "a");
        run.file("DCIM/sub/c.jpg", "c");
        // Stored before start so the activity reads the folders-only choice.
        SettingsUtils.setSelection(AppRun.app(), SettingsUtils.SELECTION_FOLDERS);
        run.start();
        TextView count = run.view(R.id.selectedText);
        RecyclerView list = run.open("Internal Storage", "DCIM");
        // In folders-only mode a file row shows no check image, and tapping the row selects
        // nothing.
        assertEquals(View.GONE, AppRun.row(list, "a.jpg").findViewById(R.id.checkImage).getVisibility());
        run.tap(AppRun.row(list, "a.jpg"));
        assertEquals("0", count.getText().toString());
        run.tap(AppRun.row(list, "sub").findViewById(R.id.checkImageLayout));
        assertEquals("1", count.getText().toString());
        run.tap(run.view(R.id.clearBtn));
        // Select all then selects just the folder sub.
        run.tap(run.view(R.id.selectAllCheckBox));
        assertEquals("1", count.getText().toString());

        SettingsUtils.setSelection(AppRun.app(), SettingsUtils.SELECTION_FILES_AND_FOLDERS);
        // start again builds a new activity with the new preference, so count has to be looked up
        // again.
        run.start();
        count = run.view(R.id.selectedText);
        run.open("Internal Storage", "DCIM");
        run.tap(run.view(R.id.selectAllCheckBox));
        // With files and folders, select all takes a.jpg and sub.
        assertEquals("2", count.getText().toString());
    }
}
