/*
 * Checks the three-page wizard. Prev is disabled on the first page and Next on the last, and each
 * indicator is fully opaque for the current page and half transparent otherwise. The left and
 * right images get a check when the Input page has a selection and the Output page has a copy or
 * move choice. Other tests check that permButton asks again and that the grant lists the roots,
 * and that the theme preference picks the light or dark style.
 */
package com.garrovo.utils.fileorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the wizard's pages, indicators, the permission prompt and the theme preference. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Test
    public void nextAndPrevMovePagesAndIndicatorsMarkCompletePages() throws Exception {
        AppRun run = new AppRun();
        run.file("DCIM/a.jpg", "x");
        run.start();
        ViewPager pager = run.view(R.id.pager);
        View prev = run.view(R.id.prevButton), next = run.view(R.id.nextButton);
        // On page 0 there is nothing to go back to.
        assertFalse(prev.isEnabled());

        run.tap(next);
        assertEquals(1, pager.getCurrentItem());
        // The current page's indicator has alpha 1 and the others 0.5.
        assertEquals(1f, run.view(R.id.indicatorCenter).getAlpha(), 0);
        assertEquals(0.5f, run.view(R.id.indicatorLeft).getAlpha(), 0);
        run.tap(next);
        assertEquals(2, pager.getCurrentItem());
        // Next is disabled on page 2, the last page.
        assertFalse(next.isEnabled());
        run.tap(prev);
        run.tap(prev);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1f, run.view(R.id.indicatorLeft).getAlpha(), 0);

        // A selected input marks the Input page complete, a copy/move choice the Output page.
        RecyclerView list = run.view(R.id.recyclerView);
        run.tap(AppRun.row(list, "Internal Storage"));
        run.tap(AppRun.row(list, "DCIM"));
        run.tap(AppRun.row(list, "a.jpg"));
        // Selecting a.jpg puts a check on the left image.
        assertEquals(R.drawable.ic_check, AppRun.imageRes(run.view(R.id.leftImage)));
        run.tap(next);
        run.tap(next);
        // keepOldFilesBtn is on page 2; choosing it marks the right image.
        run.tap(run.view(R.id.keepOldFilesBtn));
        assertEquals(R.drawable.ic_check, AppRun.imageRes(run.view(R.id.rightImage)));

        run.tap(prev);
        run.tap(prev);
        run.tap(run.view(R.id.clearBtn));
        // Clearing the selection resets the left image to the transparent color resource.
        assertEquals(android.R.color.transparent, AppRun.imageRes(run.view(R.id.leftImage)));
    }

    @Test
    public void permButtonAsksAgainAndTheGrantLoadsTheRoots() throws Exception {
        AppRun run = new AppRun();
        // show_info is stored as false before launch; no tutorial dialog is dismissed in this
        // test.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putBoolean("show_info", false).apply();
        run.launch();
        assertEquals(View.VISIBLE, run.view(R.id.permLayout).getVisibility());
        // This is the request made at launch.
        ShadowActivity.PermissionsRequest asked = shadowOf(run.activity).getLastRequestedPermission();

        run.tap(run.view(R.id.permButton));
        ShadowActivity.PermissionsRequest again = shadowOf(run.activity).getLastRequestedPermission();
        // A different request object proves the button asked again, with request code 1.
        assertNotSame(asked, again);
        assertEquals(1, again.requestCode);

        run.grantPermission();
        assertEquals(View.GONE, run.view(R.id.permLayout).getVisibility());
        assertNotNull(AppRun.row(run.<RecyclerView>view(R.id.recyclerView), "Internal Storage"));
    }

    @Test
    public void themePreferencePicksLightOrDarkTheme() throws Exception {
        AppRun run = new AppRun();
        // Each themeOf call starts a new activity, so the preference just stored applies.
        SettingsUtils.setTheme(AppRun.app(), SettingsUtils.THEME_LIGHT);
        assertEquals(R.style.AppTheme_NoActionBar, themeOf(run));
        SettingsUtils.setTheme(AppRun.app(), SettingsUtils.THEME_DARK);
        assertEquals(R.style.DarkTheme, themeOf(run));

        // Auto follows the system's night mode.
        SettingsUtils.setTheme(AppRun.app(), SettingsUtils.THEME_AUTO);
        // Without a night qualifier, auto gives the light style.
        assertEquals(R.style.AppTheme_NoActionBar, themeOf(run));
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(R.style.DarkTheme, themeOf(run));
    }

    /**
     * Starts the activity and returns the theme resource id it set.
     */
    private static int themeOf(AppRun run) {
        run.start();
        return shadowOf(run.activity).callGetThemeResId();
    }
}
