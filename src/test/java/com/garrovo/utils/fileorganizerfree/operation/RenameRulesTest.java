package com.garrovo.utils.fileorganizerfree.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.util.Pair;

import com.garrovo.utils.fileorganizerfree.AppRun;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rename rules, on RenameOperation built as MainActivity builds it (every option unset, then
 * the options a user turned on): the new name (preview, i.e. what goes to disk) and the sample
 * line must agree, options apply in their fixed order, and result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameRulesTest {

    private final AppRun run;

    public RenameRulesTest() throws Exception {
        run = new AppRun();
    }

    /** A rename with every option unset over the given files, replace mode. */
    private RenameOperation op(String... names) throws Exception {
        List<StorageFile> in = new ArrayList<>();
        for (String n : names) in.add(new StorageFile(run.file("in/" + n, "x")));
        // Every -1 and null leaves an option unset; tests turn options on one at a time through
        // the setters.
        return new RenameOperation(2, in, null, 2, null, null, null, -1, null, -1, -1, -1, null, null,
                -1, null, null, null, null, null, null, -1, null, -1, null, -1, new Pair<>(-1, -1),
                -1, null, -1, -1, null, -1, null);
    }

    /** The new names the operation writes to disk. */
    private List<String> names(RenameOperation op) {
        List<String> out = new ArrayList<>();
        for (String path : op.getPreviewFiles(AppRun.app())) out.add(path == null ? null : new File(path).getName());
        return out;
    }

    /** The disk name of the first file, checked against the sample line. */
    private String name(RenameOperation op) {
        String disk = names(op).get(0);
        // The sample line must match the first file's disk name for every option this is used on.
        assertEquals("sample line", disk, op.getSample(AppRun.app()));
        return disk;
    }

    @Test
    public void optionsApplyInTheirOrder() throws Exception {
        RenameOperation op = op("a.jpg", "b.jpg", "c.jpg");
        // Start 1, step 2, padding 3, at the end: 1, 3, 5 become 001, 003, 005.
        op.enableAutoIndexing(1, 2, "-", RenameOperation.POSITION_END, 3);
        assertEquals(Arrays.asList("a-001.jpg", "b-003.jpg", "c-005.jpg"), names(op));
        op.enableAutoIndexing(9, 1, "_", RenameOperation.POSITION_START, 1);
        // Padding 1 does not cut wider numbers, so 10 and 11 keep both digits.
        assertEquals(Arrays.asList("9_a.jpg", "10_b.jpg", "11_c.jpg"), names(op));

        op = op("holiday 2019.jpg");
        op.setNewName(" Trip  photo ");
        op.setDeleteChars("photo");
        op.setPrefix("x");
        op.setSuffix("y");
        // The new name drops "holiday 2019"; deleting "photo" leaves " Trip   " (one space before,
        // three after), which x and y then wrap.
        assertEquals("x Trip   y.jpg", name(op));
        op.setTrim(RenameOperation.TRIM_START_END);
        // Trimming comes after the prefix and suffix, so x and y shield the spaces.
        assertEquals("x Trip   y.jpg", name(op));
        op.setPrefix(" ");
        // A blank prefix leaves leading space, which the trim now removes.
        assertEquals("Trip   y.jpg", name(op));
        op.setTrim(RenameOperation.TRIM_ALL);
        assertEquals("Tripy.jpg", name(op));
        // Inserted characters come after trimming and are cased with the rest.
        op.setAddCharacters(" z");
        op.setAddCharactersPosition(4);
        op.setCapitalize(RenameOperation.UPPER_CASE);
        assertEquals("TRIP ZY.jpg", name(op));

        // A date keeps the prefix and suffix and goes before or after them.
        op = op("p.png");
        op.setPrefix("[");
        op.setSuffix("]");
        op.setDate("yyyy");
        op.setDatePosition(RenameOperation.POSITION_START);
        // The expected year comes from the file's own time stamp.
        String year = new java.text.SimpleDateFormat("yyyy").format(new File(run.internal, "in/p.png").lastModified());
        assertEquals(year + "[p].png", name(op));
        op.setDatePosition(RenameOperation.POSITION_END);
        assertEquals("[p]" + year + ".png", name(op));
        op.setDate("yyyy-bb");
        // 'b' is no SimpleDateFormat pattern letter, so the pattern is refused and no date is
        // added.
        assertEquals("[p].png", name(op));
    }

    @Test
    public void deleteOptions() throws Exception {
        // The extension starts after the last dot, so the base name is "Ab1.2[c_x".
        RenameOperation op = op("Ab1.2[c_x.txt");
        // kept[0] is unused because delete types run from 1 to 4.
        String[] kept = {null, "Ab[c_x", "12_", "1.2", "Ab.[cx"};
        for (int type = 1; type <= 4; type++) {
            op.setDeleteType(type);
            assertEquals(kept[type] + ".txt", name(op));
        }
        op.setDeleteType(-1);

        op = op("one, two, three.txt");
        // Entries are trimmed; one that trims to nothing removes nothing.
        op.setDeleteMultipleChars("o, ,hree ,");
        assertEquals("ne, tw, t.txt", name(op));
        op.setDeleteMultipleChars(null);
        op.setDeleteChars("o");
        assertEquals("ne, tw, three.txt", name(op));
        op.setDeleteChars(null);
        op.setDeleteRegex("[ ,]+t");
        // Each ", t" run is removed, leaving "one" + "wo" + "hree".
        assertEquals("onewohree.txt", name(op));
        op.setDeleteRegex("(");
        // An unparsable regex leaves the name unchanged.
        assertEquals("one, two, three.txt", name(op));
        op.setDeleteRegex(null);

        op = op("abcdef.txt");
        // Each pair is {start, end}. Start alone deletes that many leading characters and end
        // alone that many trailing ones. Both together delete the span between them: 1 to 3
        // removes b, c, d. An end past the length stops at it. A start past the length, or
        // deleting all six characters, changes nothing.
        int[][] positions = {{2, -1}, {-1, 2}, {1, 3}, {2, 99}, {9, -1}, {-1, 6}, {9, 12}};
        String[] left = {"cdef", "abcd", "aef", "ab", "abcdef", "abcdef", "abcdef"};
        for (int i = 0; i < positions.length; i++) {
            op.setDeletePositionStart(positions[i][0]);
            op.setDeletePositionEnd(positions[i][1]);
            assertEquals(left[i] + ".txt", name(op));
        }
    }

    @Test
    public void replaceExtensionCaseAndInsertedCharacters() throws Exception {
        RenameOperation op = op("my FILE_name 12.Jpg");
        op.setReplaceSrcChars("_");
        op.setReplaceDstChars(" ");
        assertEquals("my FILE name 12.Jpg", name(op));
        op.setReplaceRegexSrcChars("(\\d)(\\d)");
        op.setReplaceRegexDstChars("$2-$1");
        // Groups swap, so "12" becomes "2-1".
        assertEquals("my FILE name 2-1.Jpg", name(op));
        op.setReplaceRegexDstChars("$");
        // A lone "$" is no valid replacement, so the regex replace is skipped.
        assertEquals("my FILE name 12.Jpg", name(op));
        op.setReplaceRegexSrcChars(null);

        // Capitalize 1 to 5 gives upper, lower, sentence, camel and title case; the extension
        // stays ".Jpg" each time.
        String[] cases = {null, "MY FILE NAME 12", "my file name 12", "My file name 12", "myFileName12", "My File Name 12"};
        for (int c = 1; c <= 5; c++) {
            op.setCapitalize(c);
            assertEquals(cases[c] + ".Jpg", name(op));
        }
        op.setCapitalize(-1);
        op.setExtension("png");
        assertEquals("my FILE name 12.png", name(op));
        // An empty extension drops the dot as well.
        op.setExtension("");
        assertEquals("my FILE name 12", name(op));
        op.setExtension(null);

        op = op("abcd.txt");
        op.setAddCharacters("X");
        int[] at = {0, 2, 4, 9, -1, -4, -5};
        // A position past the end clamps to it (9). Negative positions count from the end: -1 is
        // before d, -4 before a. -5 is out of range and inserts nothing.
        String[] result = {"Xabcd", "abXcd", "abcdX", "abcdX", "abcXd", "Xabcd", "abcd"};
        for (int i = 0; i < at.length; i++) {
            op.setAddCharactersPosition(at[i]);
            assertEquals(result[i] + ".txt", name(op));
        }
    }

    @Test
    public void exifAndAudioValuesAreReadFromTheFile() throws Exception {
        // A JPEG holding only an EXIF block: Make "Canon", Orientation 6 (rotated 90 degrees),
        // padded after its end since the EXIF reader takes files of at least 5,000 bytes.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 52, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 2,
                1, 15, 0, 2, 0, 0, 0, 6, 0, 0, 0, 38,
                1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0,
                0, 0, 0, 0, 'C', 'a', 'n', 'o', 'n', 0, (byte) 0xFF, (byte) 0xD9};
        RenameOperation op = op("photo.jpg", "song.mp3");
        try (FileOutputStream out = new FileOutputStream(new File(run.internal, "in/photo.jpg"))) {
            out.write(jpeg);
            out.write(new byte[5000]);
        }
        op.setExifType("Make");
        op.setExifPosition(RenameOperation.POSITION_END);
        assertEquals("photoCanon.jpg", names(op).get(0));
        // The sample line shows the tag name where the disk name has the tag's value.
        assertEquals("photoMake.jpg", op.getSample(AppRun.app()));
        op.setExifType("OrientationDegrees");
        op.setExifPosition(RenameOperation.POSITION_START);
        assertEquals("90photo.jpg", names(op).get(0));
        // A tag the file lacks, or a file that is no image, adds nothing.
        op.setExifType("Model");
        assertEquals(Arrays.asList("photo.jpg", "song.mp3"), names(op));
        op.setExifType(null);

        String song = new File(run.internal, "in/song.mp3").getAbsolutePath();
        // Only song.mp3 gets metadata, so Artist adds nothing to photo.jpg.
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Queen");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "7");
        op.setAudioKey("Artist");
        op.setAudioPosition(RenameOperation.POSITION_START);
        assertEquals(Arrays.asList("photo.jpg", "Queensong.mp3"), names(op));
        // As with EXIF, the sample line shows the key name.
        assertEquals("Artistphoto.jpg", op.getSample(AppRun.app()));
        op.setAudioKey("CD Track Number");
        op.setAudioPosition(RenameOperation.POSITION_END);
        assertEquals("song7.mp3", names(op).get(1));
    }

    @Test
    public void resultCodesAndFailures() throws Exception {
        RenameOperation op = op("a.txt", "b.txt");
        assertFalse(op.isValidAction());
        // execute returns 4 when no option is set.
        assertEquals(4, op.execute(null, AppRun.app(), null).getValue());
        // A replace needs both texts, a date its position, an EXIF value its tag.
        op.setReplaceSrcChars("a");
        op.setDate("yyyy");
        op.setExifPosition(RenameOperation.POSITION_END);
        assertFalse(op.isValidAction());

        op.setDate(null);
        op.setReplaceDstChars("c");
        // a.txt becomes c.txt; b.txt holds no "a" and keeps its name.
        assertEquals("success", run.execute(op));
        assertTrue(new File(run.internal, "in/c.txt").exists());
        assertFalse(new File(run.internal, "in/a.txt").exists());

        // A '/' in a new name fails the operation and leaves the file.
        op = op("d.txt");
        op.setPrefix("x/");
        // The message begins with a newline.
        assertEquals("\nIllegal characters detected: /", run.execute(op));
        assertTrue(new File(run.internal, "in/d.txt").exists());

        // Copy mode writes the new name into the output folder and keeps the source.
        op.setPrefix("new_");
        // keepFiles 1 copies; the output is the storage root.
        op.setKeepFiles(1);
        op.setOutput(new StorageFile(run.internal));
        assertEquals("success", run.execute(op));
        assertTrue(new File(run.internal, "new_d.txt").exists());
        assertTrue(new File(run.internal, "in/d.txt").exists());
    }
}
