/*
 * Drives the Global Search dialog opened from More → Global Search through two helpers: openSearch
 * opens it, and search types a key, taps searchButton and returns the result names. The first test
 * checks that results span folders, that each row shows its parent path, that a tap selects a row
 * and that Add carries the selection to the main page. It also checks that a long press closes the
 * dialog and opens the result's folder. The second test covers the empty-key toast, root folders,
 * regex mode and invalid patterns.
 */
package com.garrovo.utils.fileorganizerfree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.search.SearchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5: More → Global Search. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    @Test
    public void resultsAreAddedToTheInputAndALongPressOpensTheirFolder() throws Exception {
        AppRun run = new AppRun();
        for (String name : asList("DCIM/IMG_1.jpg", "Docs/img-notes.txt", "other.txt")) run.file(name, "x");
        run.start();
        SearchDialog dialog = openSearch(run);
        RecyclerView results = dialog.findViewById(R.id.recyclerView);

        // Both names contain "IMG" when case is ignored; other.txt does not. The list is expected
        // in exactly this order.
        assertEquals(asList("img-notes.txt", "IMG_1.jpg"), search(run, dialog, "IMG"));
        // The row's texts include the parent folder under internal storage.
        assertTrue(AppRun.texts(AppRun.row(results, "IMG_1.jpg")).contains(run.internal + "/DCIM"));
        run.tap(AppRun.row(results, "IMG_1.jpg"));
        assertEquals("1", ((TextView) dialog.findViewById(R.id.selectedText)).getText().toString());
        // Add closes the dialog and the main page's count shows the one selected result.
        run.tap(dialog.findViewById(R.id.addButton));
        assertFalse(dialog.isShowing());
        assertEquals("1", ((TextView) run.view(R.id.selectedText)).getText().toString());

        // The returned dialog is ignored; the earlier dialog and results references are used
        // below.
        openSearch(run);
        AppRun.row(results, "img-notes.txt").performLongClick();
        run.settle();
        assertFalse(dialog.isShowing());
        // The main list now shows Docs, whose only file is img-notes.txt, and the path view spells
        // out the route to it.
        assertEquals(asList("img-notes.txt"), AppRun.names(run.<RecyclerView>view(R.id.recyclerView)));
        assertEquals(asList("/", "Internal Storage", "/", "Docs"), AppRun.texts(run.view(R.id.pathView)));
    }

    @Test
    public void emptyKeyIsRefusedAndRegexMustMatchTheWholeName() throws Exception {
        AppRun run = new AppRun();
        for (String name : asList("DCIM/IMG_1.jpg", "DCIM/IMG_22.jpg", "DCIM/x_img_3.jpg")) run.file(name, "x");
        run.start();
        SearchDialog dialog = openSearch(run);

        List<String> all = asList("IMG_1.jpg", "IMG_22.jpg", "x_img_3.jpg");
        // Without regex, "img_" matches anywhere in the name, so x_img_3.jpg is found too.
        assertEquals(all, search(run, dialog, "img_"));
        // An empty key is refused with a toast and the previous results stay in the list.
        assertEquals(all, search(run, dialog, ""));
        assertEquals("Search key can't be empty!", ShadowToast.getTextOfLatestToast());
        // The internal storage root (folder "0") is listed under its display name.
        assertEquals(asList("Internal Storage"), search(run, dialog, "0"));
        // The "Add Storage" entry is not a folder on any storage.
        assertTrue(search(run, dialog, "storage").isEmpty());

        run.tap(dialog.findViewById(R.id.regexSwitch));
        // In regex mode the pattern must match the whole name: IMG_22.jpg fails because \d takes
        // one digit.
        assertEquals(asList("IMG_1.jpg"), search(run, dialog, "IMG_\\d\\.jpg"));
        // A key that is no valid pattern finds nothing.
        assertTrue(search(run, dialog, "*.jpg").isEmpty());
        // "img" matches no whole name, so regex mode returns nothing even though every name
        // contains it when case is ignored.
        assertTrue(search(run, dialog, "img").isEmpty());
    }

    /**
     * Taps moreBtn, picks the menu entry and returns the dialog that is then showing.
     */
    private static SearchDialog openSearch(AppRun run) {
        run.tap(run.view(R.id.moreBtn));
        run.menu("Global Search");
        return AppRun.dialog(SearchDialog.class);
    }

    /**
     * Each call replaces the key, runs the search and reads the names now listed in the dialog.
     */
    private static List<String> search(AppRun run, SearchDialog dialog, String key) {
        ((EditText) dialog.findViewById(R.id.searchEditText)).setText(key);
        run.tap(dialog.findViewById(R.id.searchButton));
        return AppRun.names(dialog.<RecyclerView>findViewById(R.id.recyclerView));
    }
}
