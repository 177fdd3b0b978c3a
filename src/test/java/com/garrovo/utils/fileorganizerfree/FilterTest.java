/*
 * Checks the in-folder filter typed into searchText. Matching ignores case and hides rows whose
 * names lack the key. The searchImage icon switches between search and remove, and tapping it
 * clears the key and shows every row again. When nothing matches, noSearchResult shows the key in
 * quotes. At the storage roots the filter hides nothing, and the key stays active as the user
 * opens folders.
 */
package com.garrovo.utils.fileorganizerfree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** Job 4: filtering the current folder with searchText. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void typingFiltersTheFolderAndSearchImageClears() throws Exception {
        AppRun run = new AppRun();
        for (String name : asList("Photos/IMG_01.jpg", "Photos/img_02.png", "Photos/notes.txt")) run.file(name, "x");
        run.start();
        RecyclerView list = run.open("Internal Storage", "Photos");
        EditText search = run.view(R.id.searchText);
        TextView noResult = run.view(R.id.noSearchResult);

        // The mixed-case key matches both image names but not notes.txt, so matching ignores case;
        // names are compared as sets because their order is not asserted.
        search.setText("iMg");
        run.settle();
        assertEquals(new HashSet<>(asList("IMG_01.jpg", "img_02.png")), new HashSet<>(AppRun.names(list)));
        assertEquals(R.drawable.ic_remove, AppRun.imageRes(run.view(R.id.searchImage)));
        assertEquals(View.GONE, noResult.getVisibility());

        search.setText("zzz");
        run.settle();
        assertTrue(AppRun.names(list).isEmpty());
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals("No search results for \"zzz\".", noResult.getText().toString());

        // Clearing the key brings back all three files and hides the no-result text.
        run.tap(run.view(R.id.searchImage));
        assertEquals("", search.getText().toString());
        assertEquals(3, AppRun.names(list).size());
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(R.drawable.ic_search_black, AppRun.imageRes(run.view(R.id.searchImage)));
    }

    @Test
    public void filterWaitsAtTheRootsAndFollowsIntoFolders() throws Exception {
        AppRun run = new AppRun();
        run.file("Photos/a.jpg", "x");
        run.start();
        EditText search = run.view(R.id.searchText);
        TextView noResult = run.view(R.id.noSearchResult);

        // "photo" does not occur in "Internal Storage", yet that row still shows and no no-result
        // text appears at the roots.
        search.setText("photo");
        run.settle();
        RecyclerView list = run.view(R.id.recyclerView);
        assertNotNull(AppRun.row(list, "Internal Storage"));
        assertEquals(View.GONE, noResult.getVisibility());

        // One level down the key applies: only the "Photos" folder is listed.
        run.open("Internal Storage");
        assertEquals(asList("Photos"), AppRun.names(list));
        run.open("Photos");
        // Inside Photos, a.jpg lacks "photo", so the list is empty and the message quotes the key.
        assertTrue(AppRun.names(list).isEmpty());
        assertEquals("No search results for \"photo\".", noResult.getText().toString());
        assertEquals(View.VISIBLE, noResult.getVisibility());
    }
}
