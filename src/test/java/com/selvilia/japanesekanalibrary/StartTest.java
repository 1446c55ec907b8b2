/*
 * Checks how the main activity starts. On a phone it opens on the saved tab as the free version
 * and saves a newly chosen tab. On a tablet it has one tab fewer and its own screens.
 */
package com.selvilia.japanesekanalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneOpensOnTheSavedTabAsTheFreeVersion() {
        MainActivity activity = Host.start(2);
        // The phone has 7 tabs, numbered 0 to 6.
        assertEquals(7, KanaUtilities.mTabHost.getTabWidget().getTabCount());
        assertEquals(2, KanaUtilities.mTabHost.getCurrentTab());
        assertTrue(Host.screen(activity) instanceof wordsFragment);
        // Starting as a phone leaves the tablet flag and the full-version flag off, and the music
        // service is created.
        assertFalse(KanaUtilities.isPad);
        assertFalse(KanaUtilities.m_bIsFullVersion);
        assertNotNull(KanaUtilities.playMusicService);
        KanaUtilities.mTabHost.setCurrentTab(0);
        Host.idle(100);
        assertTrue(Host.screen(activity) instanceof kanaIndexFragment);
        // Switching tabs stores the new index under LastFuncIndex. The default of -1 makes a
        // missing write fail.
        assertEquals(0, activity.getSharedPreferences("AppPrefsFile", 0).getInt("LastFuncIndex", -1));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void tabletHasNoSettingsTabAndItsOwnScreens() {
        MainActivity activity = Host.start(1);
        // The tablet has 6 tabs, with no settings tab.
        assertEquals(6, KanaUtilities.mTabHost.getTabWidget().getTabCount());
        // Saved tab 1 opens the tablet's dakuon screen.
        assertTrue(Host.screen(activity) instanceof dakuonTabletFragment);
        KanaUtilities.mTabHost.setCurrentTab(0);
        Host.idle(100);
        assertTrue(Host.screen(activity) instanceof kanaTabletFragment);
    }
}
