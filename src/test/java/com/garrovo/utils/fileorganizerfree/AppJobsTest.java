/*
 * Drives the app through AppRun as a user would, then checks both the screen and what was stored.
 * It covers the preferences dialog's Apply and Cancel paths, a reload with hidden files while the
 * folder is still loading, the first-run tutorial pager, the Pro dialog's store link, and state
 * kept across an activity recreation.
 */
package com.garrovo.utils.fileorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.browser.FilesAdapter;
import com.garrovo.utils.fileorganizerfree.preferences.PreferencesDialog;
import com.garrovo.utils.fileorganizerfree.pro.ProDialog;
import com.garrovo.utils.fileorganizerfree.tutorial.TutorialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Jobs 17 to 20: preferences, tutorial, Pro dialog, and keeping state when the screen rotates. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private AppRun run;
    private RecyclerView list;

    /**
     * Creates each file with text "data" and starts the app past the tutorial with permission
     * granted. It then opens Internal Storage and Docs, and keeps that list for the assertions.
     */
    private void openDocs(String... files) throws Exception {
        run = new AppRun();
        list = run.startInDocs(files);
    }

    /** The texts of the browser's rows, laid out. */
    private List<String> shown() {
        // The row lookup's result is ignored. The call only lays the list out tall enough that
        // every row is a child before texts reads them.
        AppRun.row(list, "");
        return AppRun.texts(list);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppRun.app());
    }

    @Test
    public void preferencesApplySavesAndAppliesThem() throws Exception {
        run = new AppRun();
        run.file("Docs/a.txt", "a");
        run.file("Docs/Sub/x", "x");
        // A modification time a minute ahead makes b.txt the newest file, so the default
        // newest-first order lists it before a.txt. The assertion fails if the host refuses the
        // timestamp.
        assertTrue(run.file("Docs/b.txt", "b").setLastModified(System.currentTimeMillis() + 60000));
        run.start();
        list = run.open("Internal Storage", "Docs");
        assertTrue(shown().indexOf("b.txt") < shown().indexOf("a.txt"));
        run.tap(run.view(R.id.preferencesLayout));
        PreferencesDialog dialog = AppRun.dialog(PreferencesDialog.class);
        // Apply is tapped last, so every other choice is already checked when the dialog saves
        // them.
        for (int id : new int[]{R.id.nameBtn, R.id.ascendingBtn, R.id.filesFoldersBtn,
                R.id.darkBtn, R.id.baseNameOptionBtn, R.id.applyButton}) {
            run.tap(dialog.findViewById(id));
        }
        assertFalse(dialog.isShowing());

        // After applying, the folder row Sub has a visible check image, and the name order now
        // puts a.txt first.
        assertEquals(View.VISIBLE, AppRun.row(list, "Sub").findViewById(R.id.checkImage).getVisibility());
        assertTrue(shown().indexOf("a.txt") < shown().indexOf("b.txt"));
        assertEquals(View.GONE, run.view(R.id.baseNameRootLayout).getVisibility());

        // Each getInt falls back to 0, so these fail when a key was never written rather than
        // passing on a default.
        assertEquals(1, prefs().getInt("sort_type", 0));
        assertEquals(3, prefs().getInt("selection", 0));
        assertEquals(3, prefs().getInt("theme", 0));
        // Applying restarts MainActivity with exactly FLAG_ACTIVITY_CLEAR_TOP. getFlags is
        // compared whole, so any extra flag fails the test.
        Intent restart = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void preferencesCancelLeavesThemAndTutorialButtonShowsTheTutorial() throws Exception {
        openDocs("Docs/a.txt");
        run.tap(run.view(R.id.preferencesLayout));
        PreferencesDialog dialog = AppRun.dialog(PreferencesDialog.class);
        // Size is picked but never applied. The tutorial opens on top while the preferences dialog
        // stays, and Cancel then closes it without writing sort_type.
        run.tap(dialog.findViewById(R.id.sizeBtn));
        run.tap(dialog.findViewById(R.id.tutorialBtn));
        assertNotNull(AppRun.dialog(TutorialDialog.class));
        run.tap(dialog.findViewById(R.id.cancelButton));
        assertFalse(dialog.isShowing());
        assertFalse(prefs().contains("sort_type"));

        run.tap(run.view(R.id.preferencesLayout));
        // On reopening, Date is checked again, so the abandoned Size choice did not survive in the
        // dialog either.
        assertTrue(((RadioButton) AppRun.dialog(PreferencesDialog.class).findViewById(R.id.dateBtn)).isChecked());
    }

    @Test
    public void showHiddenWithSortAppliedWhileTheFolderLoadsListsEachFileOnce() throws Exception {
        openDocs("Docs/a.txt", "Docs/.hidden");
        run.tap(run.view(R.id.preferencesLayout));
        PreferencesDialog dialog = AppRun.dialog(PreferencesDialog.class);
        run.tap(dialog.findViewById(R.id.nameBtn));
        run.tap(dialog.findViewById(R.id.showBtn));
        // Holding the list's lock stands for slow storage: both reloads start before either runs.
        synchronized (((FilesAdapter) list.getAdapter()).getData()) {
            // performClick is used instead of tap, because tap's settle would wait on the worker
            // threads while this test still holds the lock.
            dialog.findViewById(R.id.applyButton).performClick();
        }
        run.settle();
        // A count of two means a.txt and .hidden each appear once, although two reloads ran over
        // the same list.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shown().contains(".hidden"));
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tutorialShowsThreePagesWithDotsAndOkCloses() throws Exception {
        run = new AppRun();
        // launch skips start's setup, so the first-run flag stays unset and the tutorial opens by
        // itself.
        run.launch();
        TutorialDialog dialog = AppRun.dialog(TutorialDialog.class);
        ViewPager pages = dialog.findViewById(R.id.viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(R.drawable.rounded_blue_background, background(dialog.findViewById(R.id.leftImage)));
        // Page 2 is the last of three. Once the looper runs the page change, the left dot turns
        // white and the right one blue.
        pages.setCurrentItem(2);
        run.settle();
        assertEquals(R.drawable.rounded_white_background, background(dialog.findViewById(R.id.leftImage)));
        assertEquals(R.drawable.rounded_blue_background, background(dialog.findViewById(R.id.rightImage)));
        run.tap(dialog.findViewById(R.id.okButton));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void proButtonOpensTheStorePageOrTheWebPage() throws Exception {
        run = new AppRun();
        run.start();
        ShadowPackageManager apps = shadowOf(AppRun.app().getPackageManager());
        // With activity checking on, starting an intent that no installed app handles throws, so
        // the dialog must fall back. With only an http viewer the web link is used; once a market
        // viewer exists, the market link is used.
        shadowOf(AppRun.app()).checkActivities(true);
        addViewer(apps, "http");
        run.tap(run.view(R.id.proLayout));
        ProDialog dialog = AppRun.dialog(ProDialog.class);
        run.tap(dialog.findViewById(R.id.playStoreButton));
        assertEquals("http://play.google.com/store/apps/details?id=com.garrovo.utils.fileorganizerpro",
                shadowOf(run.activity).getNextStartedActivity().getDataString());

        addViewer(apps, "market");
        run.tap(dialog.findViewById(R.id.playStoreButton));
        assertEquals("market://details?id=com.garrovo.utils.fileorganizerpro",
                shadowOf(run.activity).getNextStartedActivity().getDataString());
    }

    /** Installs an app that views links of the given scheme. */
    private static void addViewer(ShadowPackageManager apps, String scheme) throws Exception {
        // The component name comes from the scheme, so the http and market viewers are two
        // distinct activities. The default category lets an implicit view intent resolve to the
        // filter.
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".Main");
        apps.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        apps.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void rotationKeepsFolderSelectionAndOperationType() throws Exception {
        openDocs("Docs/a.txt", "Docs/b.txt");
        run.tap(AppRun.row(list, "a.txt"));
        run.tap(run.view(R.id.renameMenuBtn));
        run.menu("Group");

        // recreate rebuilds the activity as a rotation does. The new instance and its list must be
        // fetched again, since the old references point at destroyed views.
        run.controller.recreate();
        run.activity = run.controller.get();
        run.settle();
        list = run.view(R.id.recyclerView);
        assertNotNull(AppRun.row(list, "b.txt"));
        // After recreation, a.txt stays checked, the count reads 1, and the Group choice shows its
        // layout instead of the rename one.
        assertEquals(R.drawable.ic_checked, background(AppRun.row(list, "a.txt").findViewById(R.id.checkImage)));
        assertEquals("1", ((TextView) run.view(R.id.selectedText)).getText().toString());
        assertEquals(View.VISIBLE, run.view(R.id.groupLayout).getVisibility());
        assertEquals(View.GONE, run.view(R.id.renameLayout).getVisibility());
    }
}
