package com.garrovo.utils.fileorganizerfree.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group rules, on GroupOperation built as MainActivity builds it: the category folder each
 * grouping gives a file, files that match no name are left alone, move vs copy, result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    private final AppRun run;
    private final List<StorageFile> input = new ArrayList<>();
    private final File out;

    public GroupRulesTest() throws Exception {
        run = new AppRun();
        out = new File(run.internal, "Out");
        out.mkdir();
        // Three names: "cat" with different case and position in each, and one name with no
        // extension.
        String[] names = {"Cat1.jpg", "my cat.PNG", "dogcat"};
        int[] sizes = {1500, 2500, 999};
        for (int i = 0; i < 3; i++) {
            File f = run.file("in/" + names[i], new String(new char[sizes[i]]));
            // Files are 40 days apart (86400000 ms a day): 14-07-2017, 23-08-2017 and 02-10-2017,
            // so each gets its own day and month folder.
            f.setLastModified(1500033600000L + i * 86400000L * 40);
            input.add(new StorageFile(f));
        }
    }

    /**
     * keepFiles 1 copies and 2 moves; the one text serves both as the name and as the extension to
     * match.
     */
    private GroupOperation group(int keepFiles, int key, int value, String unit, int size, String text) {
        return new GroupOperation(1, input, new StorageFile(out), keepFiles, key, value, unit, size, text, text);
    }

    /** Each input file's target as "category/name", or null where the file is skipped. */
    private List<String> targets(GroupOperation op) {
        List<String> targets = new ArrayList<>();
        for (String path : op.getPreviewFiles(AppRun.app())) {
            // Strips the output path and its separator, leaving "category/name".
            targets.add(path == null ? null : path.substring(out.getPath().length() + 1));
        }
        return targets;
    }

    @Test
    public void categoryFolders() {
        assertEquals(Arrays.asList("14-07-2017/Cat1.jpg", "23-08-2017/my cat.PNG", "02-10-2017/dogcat"),
                targets(group(1, 1, 1, "MB", -1, null)));
        assertEquals(Arrays.asList("07-2017/Cat1.jpg", "08-2017/my cat.PNG", "10-2017/dogcat"),
                targets(group(1, 1, 2, "MB", -1, null)));
        assertEquals("2017/dogcat", targets(group(1, 1, 3, "MB", -1, null)).get(2));

        assertEquals(Arrays.asList("jpg/Cat1.jpg", "PNG/my cat.PNG", "No_Extension/dogcat"),
                targets(group(1, 2, 8, "MB", -1, null)));
        assertEquals(Arrays.asList(null, "PNG/my cat.PNG", null), targets(group(1, 2, 9, "MB", -1, "PNG")));

        // Sizes fall to whole units: 1500 and 2500 give 1 and 2 KB, while 999 gives 0 KB but 999
        // B.
        assertEquals(Arrays.asList("1_KB/Cat1.jpg", "2_KB/my cat.PNG", "0_KB/dogcat"),
                targets(group(1, 3, 5, "KB", -1, null)));
        assertEquals("999_B/dogcat", targets(group(1, 3, 5, "B", -1, null)).get(2));
        assertEquals(Arrays.asList(null, "2_KB/my cat.PNG", null), targets(group(1, 3, 6, "KB", 2, null)));

        // Name folders take the typed text, not the file's spelling, and matching ignores case.
        assertEquals(Arrays.asList("CAT/Cat1.jpg", "CAT/my cat.PNG", "CAT/dogcat"),
                targets(group(1, 4, 5, "MB", -1, "CAT")));
        assertEquals(Arrays.asList("cat/Cat1.jpg", null, null), targets(group(1, 4, 6, "MB", -1, "cat")));
        // Ends with looks at the name without its extension.
        assertEquals(Arrays.asList(null, "cat/my cat.PNG", "cat/dogcat"), targets(group(1, 4, 7, "MB", -1, "cat")));
    }

    @Test
    public void filesAreCopiedOrMovedIntoTheirFolders() throws Exception {
        // With no name text no file matches, and the run still ends.
        assertEquals("success", run.execute(group(1, 4, 5, "MB", -1, null)));
        // A file that matches no name stays where it is and goes nowhere else.
        assertEquals("success", run.execute(group(1, 4, 6, "MB", -1, "my")));
        // The null-text run made no folder, so "my" is the only one.
        assertEquals(Arrays.asList("my"), Arrays.asList(out.list()));
        assertEquals(Arrays.asList("my cat.PNG"), Arrays.asList(new File(out, "my").list()));
        assertEquals(3, new File(run.internal, "in").list().length);

        // Moving removes the sources; an existing category folder is reused; a file whose name
        // already stands in it is skipped and keeps its source.
        input.add(new StorageFile(run.file("in/my dog", "dog")));
        // my cat.PNG is already in Out/my from the copy above, so this run skips it.
        assertEquals("success", run.execute(group(2, 4, 5, "MB", -1, "my")));
        assertFalse(new File(run.internal, "in/my dog").exists());
        assertTrue(new File(out, "my/my dog").exists());
        assertTrue(new File(run.internal, "in/my cat.PNG").exists());
        assertTrue(new File(run.internal, "in/Cat1.jpg").exists());
    }

    @Test
    public void incompleteGroupingIsRefused() {
        // Each row is {keepFiles, key, value}: one of them unset, or a specific size with no size
        // given.
        int[][] refused = {{1, -1, 1}, {1, 1, -1}, {-1, 1, 1}, {1, 3, 6}};
        for (int[] r : refused) {
            GroupOperation op = group(r[0], r[1], r[2], "MB", -1, null);
            assertFalse(op.isValidAction());
            // execute returns result 4 for a refused grouping, even with null arguments.
            assertEquals(4, op.execute(null, AppRun.app(), null).getValue());
        }
        // A size of 0 counts as given.
        assertTrue(group(1, 3, 6, "MB", 0, null).isValidAction());
    }
}
