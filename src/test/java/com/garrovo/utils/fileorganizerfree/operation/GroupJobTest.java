/*
 * Drives the group operation through the real MainActivity screens under Robolectric, with AppRun
 * creating the files and the activity and simulating taps. Each test first calls startGrouping,
 * which creates two DCIM files, walks the Input page and the menu to the Operation page's group
 * layout, and stores the AppRun in the shared field. One test runs a month grouping to disk and
 * checks the folders. The other checks which choices OperationFragment accepts and which values it
 * reports.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.SuccessDialog;
import com.garrovo.utils.fileorganizerfree.output.PathDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * Job 13, the group operation as a user runs it from MainActivity: menu → Group, a grouping
 * chosen on the Operation page, output folder picked, files copied into category folders.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    private AppRun run;

    /** Starts with the files in DCIM selected and the Operation page switched to Group. */
    private void startGrouping() throws Exception {
        run = new AppRun();
        // The two timestamps fall in different months, which the month test expects as folders
        // 07-2017 and 09-2020.
        run.file("DCIM/IMG_1.jpg", "a").setLastModified(1500033600000L);
        run.file("DCIM/IMG_2.png", "b").setLastModified(1600000000000L);
        run.start();
        RecyclerView list = run.view(R.id.recyclerView);
        run.tap(AppRun.row(list, "Internal Storage"));
        run.tap(AppRun.row(list, "DCIM"));
        run.tap(run.view(R.id.selectAllCheckBox));
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.renameMenuBtn));
        // The menu opens in a popup window, so its list is found by searching the popup's content
        // view rather than the activity.
        ListView menu = listIn(shadowOf(AppRun.app()).getLatestPopupWindow().getContentView());
        // Position 2 is the entry that switches the page to grouping. The assertion below checks
        // this through groupLayout's visibility, after settle lets the switch finish.
        menu.performItemClick(null, 2, 2);
        run.settle();
        assertEquals(View.VISIBLE, run.view(R.id.groupLayout).getVisibility());
    }

    private static ListView listIn(View v) {
        // Depth-first search that returns the first ListView, the view itself included. The loop
        // only runs for a ViewGroup, and null comes back when no descendant is a ListView.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void groupFilesByMonthIntoFolders() throws Exception {
        startGrouping();
        new File(run.internal, "Out").mkdir();
        run.tap(run.view(R.id.dateBtn));
        run.tap(run.view(R.id.monthBtn));

        run.tap(run.view(R.id.nextButton));
        PathDialog picker = run.openPathPicker("Internal Storage", "Out");
        run.tap(picker.findViewById(R.id.saveButton));
        run.tap(run.view(R.id.executeButton));

        run.await(() -> AppRun.dialog(SuccessDialog.class) != null);
        assertEquals(Arrays.asList("IMG_1.jpg"), Arrays.asList(new File(run.internal, "Out/07-2017").list()));
        assertEquals(Arrays.asList("IMG_2.png"), Arrays.asList(new File(run.internal, "Out/09-2020").list()));
        // This grouping copies, so both sources stay in DCIM.
        assertEquals(2, new File(run.internal, "DCIM").list().length);
    }

    @Test
    public void groupingNeedsTheValueItsChoiceAsksFor() throws Exception {
        startGrouping();
        OperationFragment page = null;
        for (Fragment f : run.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OperationFragment) page = (OperationFragment) f;
        }
        // The action is invalid until a grouping is chosen. Year needs no typed value, so it
        // validates at once and reports value 3.
        assertFalse(page.isValidAction());
        run.tap(run.view(R.id.dateBtn));
        run.tap(run.view(R.id.yearBtn));
        assertEquals(3, page.getValue());
        assertTrue(page.isValidAction());

        // Each row holds a key button, a choice that needs a value, and that value's field. The
        // choice alone stays invalid until the field gets text.
        int[][] steps = {{R.id.nameBtn, R.id.endsWithBtn, R.id.nameEditText},
                {R.id.sizeBtn, R.id.specificSizeBtn, R.id.sizeEditText},
                {R.id.extensionBtn, R.id.specificExtensionBtn, R.id.extensionEditText}};
        for (int[] step : steps) {
            run.tap(run.view(step[0]));
            run.tap(run.view(step[1]));
            assertFalse(page.isValidAction());
            ((EditText) run.view(step[2])).setText("2");
            assertTrue(page.isValidAction());
        }
        // Earlier rows persist: after the extension row the key is 2 and the value 9, while size
        // and name still hold the 2 typed before.
        assertEquals(Arrays.asList(2, 9, "MB", 2, "2", "2"), Arrays.asList(page.getKey(), page.getValue(),
                page.getUnitType(), page.getSize(), page.getName(), page.getGroupExtension()));

        // A size longer than an int can hold is refused like an empty one.
        run.tap(run.view(R.id.sizeBtn));
        run.tap(run.view(R.id.specificSizeBtn));
        ((EditText) run.view(R.id.sizeEditText)).setText("99999999999");
        assertFalse(page.isValidAction());
    }
}
