package com.garrovo.utils.fileorganizerfree.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.AddDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Job 15: the Output page: copy or replace, the output folder picker, the summary and the preview. */
@RunWith(RobolectricTestRunner.class)
public class OutputTest {

    private AppRun run;
    private String dcim;

    /** Selects the given files in DCIM (beside z.jpg), turns on prefix "x_" and shows the Output page. */
    private void startOnOutputPage(String... names) throws Exception {
        run = new AppRun();
        for (String name : names) run.file("DCIM/" + name, name);
        run.file("DCIM/z.jpg", "z");
        run.file("Out/c.txt", "c");
        dcim = new File(run.internal, "DCIM").getAbsolutePath();
        run.start();
        run.open("Internal Storage", "DCIM");
        for (String name : names) run.tap(AppRun.row(run.view(R.id.recyclerView), name));
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.prefixSwitch));
        run.type(R.id.prefixEditText, "x_");
        run.tap(run.view(R.id.nextButton));
    }

    private String text(int id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    /** The old and new path a preview row shows. */
    private List<String> preview(int row) {
        ListView list = run.view(R.id.previewListView);
        return AppRun.texts(list.getAdapter().getView(row, null, list));
    }

    @Test
    public void userPicksACopyFolderAndReviewsThePreview() throws Exception {
        startOnOutputPage("a.jpg", "b.jpg");
        run.tap(run.view(R.id.prevButton));
        run.tap(run.view(R.id.suffixSwitch));
        run.type(R.id.suffixEditText, "_s");
        run.tap(run.view(R.id.nextButton));
        assertEquals("Rename:", text(R.id.operationTypeHeader));
        assertEquals(" • prefix • suffix", text(R.id.operationTypeInfoText));
        assertEquals(dcim, text(R.id.filePathTextView));

        PathDialog picker = run.openPathPicker("Internal Storage", "DCIM");
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        RecyclerView crumbs = picker.findViewById(R.id.pathView);
        assertTrue(AppRun.texts(crumbs).contains("DCIM"));
        run.tap(picker.findViewById(R.id.backBtn));
        assertNotNull(AppRun.row(list, "Out"));
        assertFalse(AppRun.texts(crumbs).contains("DCIM"));
        run.tap(AppRun.row(list, "DCIM"));
        run.tap(AppRun.row(crumbs, "Internal Storage"));
        assertNotNull(AppRun.row(list, "Out"));
        run.tap(picker.findViewById(R.id.addBtn));
        AddDialog add = AppRun.dialog(AddDialog.class);
        ((TextView) add.findViewById(R.id.folderNameText)).setText("New");
        run.tap(add.findViewById(R.id.deleteButton));
        run.tap(AppRun.row(list, "New"));
        run.tap(picker.findViewById(R.id.saveButton));
        assertFalse(picker.isShowing());

        String out = new File(run.internal, "New").getAbsolutePath();
        assertEquals(out, text(R.id.filePathTextView));
        assertEquals(Arrays.asList(dcim + "/a.jpg", out + "/x_a_s.jpg"), preview(0));
        assertEquals(Arrays.asList(dcim + "/b.jpg", out + "/x_b_s.jpg"), preview(1));

        run.tap(run.view(R.id.sortBtn));
        SortDialog sort = AppRun.dialog(SortDialog.class);
        run.tap(sort.findViewById(R.id.nameRadioBtn));
        run.tap(sort.findViewById(R.id.descRadioBtn));
        sort.findViewById(R.id.sortButton).performClick();
        // Each row keeps its new name from the moment it is sorted, before the preview is rebuilt.
        assertEquals(Arrays.asList(dcim + "/b.jpg", out + "/x_b_s.jpg"), preview(0));
        run.settle();
        assertEquals(Arrays.asList(dcim + "/b.jpg", out + "/x_b_s.jpg"), preview(0));

        ListView previewList = run.view(R.id.previewListView);
        run.tap(previewList.getAdapter().getView(0, null, previewList).findViewById(R.id.deleteBtn));
        assertEquals(1, previewList.getAdapter().getCount());
        assertEquals(dcim + "/a.jpg", preview(0).get(0));
        run.tap(run.view(R.id.prevButton));
        run.tap(run.view(R.id.prevButton));
        assertEquals("1", text(R.id.selectedText));
    }

    @Test
    public void outputFolderIsRefusedInReplaceModeAndNeedsAnOpenFolder() throws Exception {
        startOnOutputPage("a.jpg");
        run.tap(run.view(R.id.deleteOldFilesBtn));
        run.tap(run.view(R.id.pathButton));
        assertEquals("Only available for copy mode!", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.dialog(PathDialog.class));
        assertEquals("The selected files will be renamed.", text(R.id.outputInfoText));
        assertEquals(Arrays.asList(dcim + "/a.jpg", dcim + "/x_a.jpg"), preview(0));

        PathDialog picker = run.openPathPicker();
        run.tap(picker.findViewById(R.id.saveButton));
        assertEquals("Please choose file path.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
    }

    /** The group itself must forget the choice, or tapping the same option again unchecks it. */
    @Test
    public void successClearsTheCopyReplaceChoiceAndResetOffKeepsTheOptions() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putBoolean("reset_options", false).apply();
        startOnOutputPage("a.jpg");
        run.tap(run.view(R.id.deleteOldFilesBtn));
        run.tap(run.view(R.id.executeButton));
        assertEquals(-1, ((RadioGroup) run.view(R.id.keepFilesGroup)).getCheckedRadioButtonId());
        run.tap(AppRun.dialog(SuccessDialog.class).findViewById(R.id.okButton));

        run.tap(AppRun.row(run.view(R.id.recyclerView), "z.jpg"));
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.nextButton));
        run.tap(run.view(R.id.deleteOldFilesBtn));
        assertTrue(((Checkable) run.view(R.id.deleteOldFilesBtn)).isChecked());
        run.tap(run.view(R.id.executeButton));
        assertNotNull(AppRun.dialog(SuccessDialog.class));
        assertTrue(new File(dcim, "x_z.jpg").exists());
    }
}
