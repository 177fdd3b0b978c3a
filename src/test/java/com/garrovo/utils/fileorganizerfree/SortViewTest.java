/*
 * Covers More → Sort, Grid View and List View. The sort helper opens the Sort dialog, taps a
 * criterion and an order, then applies; an order of 0 skips the order tap. The tests check that
 * sorting and grid view keep the selection, and that a sort on the Input page also reorders the
 * operation's input and the preview adapter. They also check that the view mode and sort survive
 * adding a storage through the storage access dialog.
 */
package com.garrovo.utils.fileorganizerfree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.StorageAccessDialog;
import com.garrovo.utils.fileorganizerfree.output.PreviewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 6: More → Sort, Grid View and List View. */
@RunWith(RobolectricTestRunner.class)
public class SortViewTest {

    @Test
    public void sortAndGridViewKeepTheSelection() throws Exception {
        AppRun run = new AppRun();
        for (String name : asList("Docs/b.txt", "Docs/a.txt", "Docs/c.txt")) run.file(name, "x");
        run.start();
        TextView count = run.view(R.id.selectedText);
        // The names after "Docs" are files, so tapping them selects a.txt and c.txt, as the count
        // of 2 confirms.
        RecyclerView list = run.open("Internal Storage", "Docs", "a.txt", "c.txt");

        // Name, descending: c, b, a.
        sort(run, R.id.nameRadioBtn, R.id.descRadioBtn);
        assertEquals(asList("c.txt", "b.txt", "a.txt"), AppRun.names(list));
        assertEquals("2", count.getText().toString());

        run.tap(run.view(R.id.moreBtn));
        run.menu("Grid View");
        // Grid view swaps in a GridLayoutManager; the order and the count of 2 stay the same.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(asList("c.txt", "b.txt", "a.txt"), AppRun.names(list));
        assertEquals("2", count.getText().toString());
        run.tap(run.view(R.id.moreBtn));
        run.menu("List View");
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void sortOnTheInputPageOrdersListSelectionAndPreviewAlike() throws Exception {
        AppRun run = new AppRun();
        // Sizes in bytes are big 10, small 1, mid 5 and pic 3. Modified times rise from big
        // through mid and small to pic.
        run.file("Docs/big.txt", "xxxxxxxxxx").setLastModified(1000000000000L);
        run.file("Docs/small.txt", "x").setLastModified(3000000000000L);
        run.file("Docs/mid.txt", "xxxxx").setLastModified(2000000000000L);
        run.file("Docs/pic.jpg", "xxx").setLastModified(4000000000000L);
        run.start();
        RecyclerView list = run.open("Internal Storage", "Docs", "big.txt", "small.txt", "mid.txt");

        sort(run, R.id.sizeRadioBtn, R.id.ascRadioBtn);
        // By size ascending: small (1), pic (3), mid (5), big (10). The operation input holds only
        // the three selected files, in the same order.
        assertEquals(asList("small.txt", "pic.jpg", "mid.txt", "big.txt"), AppRun.names(list));
        assertEquals(asList("small.txt", "mid.txt", "big.txt"), names(run.activity.getOperation().getInput()));
        ListView preview = run.view(R.id.previewListView);
        // The output preview reads the same ordered list.
        assertEquals(asList("small.txt", "mid.txt", "big.txt"), names(((PreviewAdapter) preview.getAdapter()).getData()));

        sort(run, R.id.dateRadioBtn, R.id.ascRadioBtn);
        // By date ascending: big is oldest, then mid, small and pic.
        assertEquals(asList("big.txt", "mid.txt", "small.txt", "pic.jpg"), AppRun.names(list));
        assertEquals(asList("big.txt", "mid.txt", "small.txt"), names(run.activity.getOperation().getInput()));

        // By extension the .txt files stay together.
        sort(run, R.id.extensionRadioBtn, 0);
        String order = String.join(",", AppRun.names(list));
        // pic.jpg may sit at either end because the order radio is not tapped; the actual order is
        // the failure message.
        assertTrue(order, order.startsWith("pic.jpg,") || order.endsWith(",pic.jpg"));
        // Re-sorting keeps all three selected.
        assertEquals("3", ((TextView) run.view(R.id.selectedText)).getText().toString());
    }

    @Test
    public void viewModeAndSortOutliveAStorageImport() throws Exception {
        AppRun run = new AppRun();
        // Same size; only the dates differ.
        run.file("Docs/a.txt", "x").setLastModified(1000000000000L);
        run.file("Docs/b.txt", "x").setLastModified(2000000000000L);
        run.start();
        RecyclerView list = run.view(R.id.recyclerView);
        run.tap(run.view(R.id.moreBtn));
        run.menu("Grid View");
        // Grid view and name ascending are set before the import.
        sort(run, R.id.nameRadioBtn, R.id.ascRadioBtn);
        run.tap(AppRun.row(list, "Add Storage"));
        run.tap(AppRun.dialog(StorageAccessDialog.class).findViewById(R.id.okButton));
        // The folder is chosen through the storage access picker.
        run.pickFolder("primary:Docs");

        run.open("Internal Storage", "Docs");
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // After the import, Docs still shows in grid view with a before b by name.
        assertEquals(asList("a.txt", "b.txt"), AppRun.names(list));
        run.tap(run.view(R.id.moreBtn));
        run.menu("List View");
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    }

    /**
     * sortBy and order are radio button ids in SortDialog.
     */
    private static void sort(AppRun run, int sortBy, int order) {
        run.tap(run.view(R.id.moreBtn));
        run.menu("Sort");
        SortDialog dialog = AppRun.dialog(SortDialog.class);
        run.tap(dialog.findViewById(sortBy));
        if (order != 0) run.tap(dialog.findViewById(order));
        run.tap(dialog.findViewById(R.id.sortButton));
    }

    /**
     * Maps StorageFile objects to names so they can be compared with expected lists.
     */
    private static List<String> names(List<StorageFile> files) {
        List<String> out = new ArrayList<>();
        for (StorageFile f : files) out.add(f.getName());
        return out;
    }
}
