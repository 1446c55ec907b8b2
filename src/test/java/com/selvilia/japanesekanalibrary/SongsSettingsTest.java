/*
 * Drives the song, settings, background-play and purchase screens end to end under Robolectric, as
 * a phone or as a tablet. Each test starts the main activity on a saved tab and works the views
 * directly: clicks, the seek bar's listener and link taps handed to a WebView's client. It then
 * idles a set number of milliseconds so that scheduled work can run. Results are read back from
 * KanaUtilities' static player, tab host and flags, from the "AppPrefsFile" preferences, from the
 * last page or URL each WebView loaded, and from audio blobs in the word database. Player checks
 * rely on the asset tag set before each test, and timeline checks rely on openSongs making every
 * song 8000 ms long.
 */
package com.selvilia.japanesekanalibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.japanesekanalibrary.data.SentenceData;
import com.selvilia.japanesekanalibrary.data.WordData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongsSettingsTest {
    /**
     * Robolectric resource qualifiers: a 360x640 dp screen used as the phone and an 800x1280 dp
     * screen used as the tablet, both xhdpi.
     */
    private static final String PHONE = "w360dp-h640dp-xhdpi", TABLET = "w800dp-h1280dp-xhdpi";

    @Before
    public void traceAssets() {
        // Replaces every file descriptor a media source gets with the text "asset@" plus its start
        // offset. This lets assertPlayer tell which asset song the player holds by comparing
        // offsets, so it has to be in place before any song is loaded.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    // ---- job 1: songs on a phone ----
    @Test
    @Config(qualifiers = PHONE)
    public void songsPlayInTurnWithTheLineHighlightedAndPauseSeekAndLyricTapsMoveThePlayer() throws Exception {
        songsFragment s = openSongs();
        // The lyric page is the HTML last loaded with a base URL, not a URL.
        String page = shadowOf(s.myWebView).getLastLoadDataWithBaseURL().data;
        // Each lyric line is a link with a "sent:" scheme. The first part of its id is the song
        // number, as the tap checks below show (1-… plays song1, 2-… plays song2).
        assertTrue(page.contains("<a href=\"sent:1-1-2\">かきくけこ</a>"));
        assertTrue(page.contains("<a href=\"sent:2-2-3\">ナニヌネノ</a>"));
        // The total length is two songs of 8000 ms each, from openSongs, so 16 s, shown as
        // minutes:seconds.
        assertEquals("0:16", s.txtDurationTime.getText().toString());

        s.btnPlay.performClick();
        Host.idle(4500);
        tick();
        // After 4.5 s of idling, song1 is at 4500 ms and still playing.
        assertPlayer("song1", 4500, true);
        // The label truncates 4.5 s to 0:04, and the highlight is moved by the javascript: call
        // last loaded into the page.
        assertShown(s, "0:04", "1-1-2");
        Host.idle(5600); // song1 ends at 8 s and song2 follows
        tick();
        // Worked: 4500 + 5600 = 10100 ms on the timeline, minus song1's 8000 ms, puts song2 at
        // 2100 ms.
        assertPlayer("song2", 2100, true);
        // The label shows 8 s + 2.1 s truncated to 0:10, because the clock runs over both songs.
        assertShown(s, "0:10", "2-1-1");

        s.btnPlay.performClick(); // Pause
        Host.idle(1000);
        // After a second of idling the position is still 2100 ms, so pausing holds the place.
        assertPlayer("song2", 2100, false);

        // Seeking to second 5 while paused goes back across the file boundary into song1. The
        // label and highlight change at once, and the player follows at 5000 ms when play is
        // pressed.
        seek(s, 5);
        assertShown(s, "0:05", "1-1-2");
        s.btnPlay.performClick();
        Host.idle(5);
        assertPlayer("song1", 5000, true);

        tap(s, "sent:2-2-3");
        tick();
        assertPlayer("song2", 6000, true);
        assertShown(s, "0:14", "2-2-3");
        // Timers are cancelled so that no real timer thread outlives the test.
        stop(s);
    }

    // ---- job 2: settings on a phone ----
    @Test
    @Config(qualifiers = PHONE)
    public void phoneSettingsAreKeptAfterDoneShownAgainAndCancelKeepsTheOldOnes() {
        // Starts with tab 3 saved, which is the songs tab.
        MainActivity a = Host.start(3);
        settingFragment st = phoneSettings(a);
        // These are the defaults on a fresh install: auto play next on, background play off,
        // English.
        assertTrue(st.switchAutoPlayNext.isChecked());
        assertFalse(st.switchBackgroundPlay.isChecked());
        assertEquals(R.id.btnEnglish, st.segmentTransLanguage.getCheckedRadioButtonId());
        st.switchAutoPlayNext.performClick();
        st.switchBackgroundPlay.performClick();
        st.getView().findViewById(R.id.btnSimplifiedChinese).performClick();
        // Done writes all three choices to the preferences and to the in-memory flags. Simplified
        // Chinese is saved as language code 3.
        st.btnDone.performClick();
        Host.idle(300);
        assertPrefs(a, false, true, 3);
        // After Done the phone leaves settings tab 6 and returns to tab 3, the tab that was open
        // before.
        assertEquals(3, KanaUtilities.mTabHost.getCurrentTab());
        songsFragment s = (songsFragment) Host.screen(a);
        // The song page is reloaded, so its title is now in the chosen simplified Chinese.
        assertTrue(shadowOf(s.myWebView).getLastLoadDataWithBaseURL().data.contains("あいうえお歌谣"));

        // Reopening settings shows the saved values, not the defaults.
        st = phoneSettings(a);
        assertFalse(st.switchAutoPlayNext.isChecked());
        assertTrue(st.switchBackgroundPlay.isChecked());
        assertEquals(R.id.btnSimplifiedChinese, st.segmentTransLanguage.getCheckedRadioButtonId());
        st.switchBackgroundPlay.performClick();
        st.getView().findViewById(R.id.btnEnglish).performClick();
        // Cancel drops both pending changes made just above.
        st.btnCancel.performClick();
        Host.idle(300);
        assertEquals(3, KanaUtilities.mTabHost.getCurrentTab());
        // The preferences, the in-memory language and the values shown on reopening all stay as
        // they were after the earlier Done.
        assertPrefs(a, false, true, 3);
        assertEquals(3, KanaUtilities.m_iTransLanguage);
        st = phoneSettings(a);
        assertTrue(st.switchBackgroundPlay.isChecked());
        assertEquals(R.id.btnSimplifiedChinese, st.segmentTransLanguage.getCheckedRadioButtonId());
    }

    // ---- job 3 (and job 1 on a tablet): settings opened from the song screen ----
    @Test
    @Config(qualifiers = TABLET)
    public void tabletSettingsFromTheSongScreenAreKeptAndANewLanguageReloadsTheLyrics() {
        MainActivity a = Host.start(3);
        songsFragment s = (songsFragment) Host.screen(a);
        // The tablet builds its own lyric page, marked with the SENT_TABLET class.
        assertTrue(shadowOf(s.myWebView).getLastLoadDataWithBaseURL().data.contains("class=\"title SENT_TABLET\""));
        // Playback is started first so the test can check what a language change does to a running
        // song.
        s.btnPlay.performClick();
        Host.idle(300);
        // On a tablet, settings open as a dialog from the song screen rather than as a tab.
        SettingFragmentTablet st = tabletSettings(a, s.btnSetting);
        assertTrue(st.switchAutoPlayNext.isChecked());
        assertFalse(st.switchBackgroundPlay.isChecked());
        assertEquals(R.id.btnEnglish, st.segmentTransLanguage.getCheckedRadioButtonId());
        st.getView().findViewById(R.id.btnTraditionalChinese).performClick();
        st.switchAutoPlayNext.performClick();
        st.switchBackgroundPlay.performClick();
        st.btnDone.performClick();
        Host.idle(300);
        // Done closes the dialog, and the same song screen instance stays in place.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertSame(s, Host.screen(a));
        // Traditional Chinese is saved as language code 2.
        assertPrefs(a, false, true, 2);
        assertEquals(2, KanaUtilities.m_iTransLanguage);
        assertTrue(shadowOf(s.myWebView).getLastLoadDataWithBaseURL().data.contains("あいうえお歌謠"));
        // After the new language is applied, the player is back at song1's start and stopped.
        assertPlayer("song1", 0, false);

        st = tabletSettings(a, s.btnSetting);
        assertFalse(st.switchAutoPlayNext.isChecked());
        assertTrue(st.switchBackgroundPlay.isChecked());
        assertEquals(R.id.btnTraditionalChinese, st.segmentTransLanguage.getCheckedRadioButtonId());
        st.getView().findViewById(R.id.btnEnglish).performClick();
        st.switchBackgroundPlay.performClick();
        st.btnCancel.performClick();
        Host.idle(300);
        assertPrefs(a, false, true, 2);
        assertEquals(2, KanaUtilities.m_iTransLanguage);
        // After Cancel the lyrics keep the traditional Chinese title, so the English choice was
        // not applied.
        assertTrue(shadowOf(s.myWebView).getLastLoadDataWithBaseURL().data.contains("あいうえお歌謠"));

        // job 5 on a tablet: the buy row reaches the store
        tabletSettings(a, s.btnSetting).btnPurchase.performClick();
        Host.idle(100);
        assertStore();
        stop(s);
    }

    // ---- job 4: background play ----
    @Test
    @Config(qualifiers = PHONE)
    public void backgroundPlayReadsChartAndLessonThroughTheServiceAndOffReadsAsBefore() throws Exception {
        // The preference is written before the activity starts so that it is read at startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", 0).edit()
                .putBoolean("BackgroundPlay", true).commit();
        MainActivity a = Host.start(0);
        kanaIndexFragment k = (kanaIndexFragment) Host.screen(a);
        k.btnReadAll.performClick();
        Host.idle(10);
        // The kana chart's read-all goes through the music service while the in-app player stays
        // idle.
        assertTrue(KanaUtilities.playMusicService.isPlaying());
        assertFalse(KanaUtilities.IsPlayingAudio());
        // The service plays a file written from the first kana's blob in Audios2.
        assertArrayEquals(blob("Audios2", "k001"), file("background_audio_file.m4a"));
        assertEquals("javascript:setHighlight(\"1\", \"images\");", js(k.myWebView));
        // 2150 ms later the file holds the second kana's audio and the highlight has moved to 2.
        Host.idle(2150); // each kana is read twice
        assertArrayEquals(blob("Audios2", "k002"), file("background_audio_file.m4a"));
        assertEquals("javascript:setHighlight(\"2\", \"images\");", js(k.myWebView));
        // A second click on the same button stops the service.
        k.btnReadAll.performClick();
        assertFalse(KanaUtilities.playMusicService.isPlaying());

        KanaUtilities.mTabHost.setCurrentTab(2);
        Host.idle(300);
        // Tab 2 is the word lesson list, and tapping its first row opens lesson 1.
        ListView list = ((wordsFragment) Host.screen(a)).lessonListView.getWrappedList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle(500);
        LessonContentFragment lesson = (LessonContentFragment) Host.screen(a);
        lesson.btnReadAll.performClick();
        Host.idle(4710); // 700 ms, then each word and a second's wait
        assertTrue(KanaUtilities.playMusicService.isPlaying());
        // At 4710 ms the third word, w003, is in the service's file, and the page has scrolled to
        // its table.
        assertArrayEquals(blob("Audios", "w003"), file("background_audio_file.m4a"));
        assertEquals("javascript:scrollToTable(\"table1\", \"table1\", 0)", js(lesson.myWebView));

        settingFragment st = phoneSettings(a);
        st.switchBackgroundPlay.performClick();
        st.btnDone.performClick();
        Host.idle(300);
        // Turning background play off and pressing Done stops the service straight away.
        assertFalse(KanaUtilities.playMusicService.isPlaying());
        KanaUtilities.mTabHost.setCurrentTab(0);
        Host.idle(300);
        k = (kanaIndexFragment) Host.screen(a);
        k.btnReadAll.performClick();
        Host.idle(10);
        assertFalse(KanaUtilities.playMusicService.isPlaying());
        // With background play off, read-all uses the in-app player instead of the service.
        assertTrue(KanaUtilities.IsPlayingAudio());
        // The in-app file holds the second kana's audio, k002, not k001.
        assertArrayEquals(blob("Audios2", "k002"), file("audio_file.m4a"));
    }

    // ---- job 5: the full version ----
    @Test
    @Config(qualifiers = PHONE)
    public void freeUserReachesTheStoreFromTheMessageAndSettingsAndTheFullVersionHidesBuyRows() {
        MainActivity a = Host.start(0);
        kanaIndexFragment k = (kanaIndexFragment) Host.screen(a);
        // A free user following this chart link gets the full-version message instead of the
        // content.
        shadowOf(k.myWebView).getWebViewClient().shouldOverrideUrlLoading(k.myWebView, "kana:44");
        Host.idle(100);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This is available in the full version.", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button opens the store.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertStore();

        settingFragment st = phoneSettings(a);
        // Free users see the buy row and do not see the restore row.
        assertEquals(View.VISIBLE, st.layoutPurchase.getVisibility());
        assertEquals(View.GONE, st.layoutRestorePurchase.getVisibility());
        st.btnPurchase.performClick();
        assertStore();
        // With activity checking on, an intent that no activity resolves can no longer be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app answers
        st.btnPurchase.performClick();
        // The buy button then shows a toast instead, and starts nothing.
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Opening the store never turns on the full version.
        assertFalse(KanaUtilities.m_bIsFullVersion);

        KanaUtilities.m_bIsFullVersion = true;
        // The test moves off tab 6 so that phoneSettings switches to it again with the new flag
        // set.
        KanaUtilities.mTabHost.setCurrentTab(0);
        st = phoneSettings(a);
        // Once the full version is set, both purchase rows are hidden.
        assertEquals(View.GONE, st.layoutPurchase.getVisibility());
        assertEquals(View.GONE, st.layoutRestorePurchase.getVisibility());
    }

    // ---- rules: the song timeline across files ----
    @Test
    @Config(qualifiers = PHONE)
    public void songTimelineRunsAcrossFiles() throws Exception {
        songsFragment s = openSongs();
        // The bar counts whole seconds over both 8 s songs, so its maximum is 16.
        assertEquals(16, s.seekBar.getMax());
        // the seek bar in seconds over both songs: second, song, label, line
        String[][] seeks = {{"0", "song1", "0:00", "1-0-0"}, {"1", "song1", "0:01", "1-0-0"}, {"2", "song1", "0:02", "1-1-1"},
                {"7", "song1", "0:07", "1-2-3"}, {"8", "song2", "0:08", "2-0-0"}, {"13", "song2", "0:13", "2-1-2"},
                {"15", "song2", "0:15", "2-2-3"}, {"3", "song1", "0:03", "1-1-1"}};
        // Each row seeks while paused and checks the bar value, label, highlighted line and loaded
        // song. Second 8 is the first second of song2, and the last row seeks back across the
        // boundary.
        for (String[] row : seeks) {
            seek(s, Integer.parseInt(row[0]));
            assertEquals(row[0], Integer.parseInt(row[0]), s.seekBar.getProgress());
            assertShown(s, row[2], row[3]);
            // A position of -1 means any position is accepted, since only the loaded song matters
            // while paused.
            assertPlayer(row[1], -1, false);
        }
        s.btnPlay.performClick();
        Host.idle(5);
        // Play starts from the last seek position, second 3, which is 3000 ms into song1.
        assertPlayer("song1", 3000, true);
        seek(s, 12); // while playing
        // Worked: 12 s − 8 s = 4 s, so seeking while playing loads song2 at 4000 ms.
        assertPlayer("song2", 4000, true);
        // a lyric line plays its own song from its start
        String[][] taps = {{"1-0-0", "song1", "0"}, {"2-1-2", "song2", "4000"}, {"1-2-3", "song1", "6000"}, {"2-0-0", "song2", "0"}};
        // Each tap plays its line's song from that line's start, in either direction across the
        // files.
        for (String[] row : taps) {
            tap(s, "sent:" + row[0]);
            assertPlayer(row[1], Integer.parseInt(row[2]), true);
        }
        tap(s, "sent:1-2-3");
        // Tapping 1-2-3 starts at 6000 ms, so 2005 ms later song1 has passed its 8000 ms end.
        Host.idle(2005); // song1 ends: song2 plays from its start
        assertPlayer("song2", 0, true);
        Host.idle(8000); // the last song ends: back to song1, stopped
        // After the last song ends, the screen resets: song1 is loaded at 0, the player stops, and
        // the bar, label and highlight return to the start.
        assertPlayer("song1", 0, false);
        assertEquals(0, s.seekBar.getProgress());
        assertShown(s, "0:00", "1-0-0");
        stop(s);
    }

    // ---- rules: a song whose first line starts after a second and a half ----
    @Test
    @Config(qualifiers = PHONE)
    public void seekingWhilePlayingIntoASongBeforeItsFirstLinePlaysThatSong() {
        // Moves song2's first line (DAY 2, SENT_INDEX 0) to start at 1500 ms.
        songsFragment s = openSongs("UPDATE Sentences SET START_TIME = 1500 WHERE DAY = 2 AND SENT_INDEX = 0");
        s.btnPlay.performClick();
        Host.idle(5);
        seek(s, 9);
        // Worked: 9 s − 8 s = 1000 ms, which is before the 1500 ms first line, yet song2 is still
        // loaded and played from that point.
        assertPlayer("song2", 1000, true);
        stop(s);
    }

    // ---- rules: the tablet song screen highlights the first line in the loaded page ----
    @Test
    @Config(qualifiers = TABLET, shadows = WordLessonTest.JsLog.class)
    public void theFirstLineIsHighlightedOnceTheSongPageHasLoaded() {
        MainActivity a = Host.start(3);
        songsTabletFragment t = new songsTabletFragment();
        // The tablet song screen is added by tag only, with no container.
        a.getSupportFragmentManager().beginTransaction().add(t, "tablet songs").commitNow();
        Host.idle(200);                                  // the page is loaded 100 ms after the screen opens
        // Clearing the log first means the check below sees only the calls made by onPageFinished.
        WordLessonTest.JsLog.calls.clear();
        shadowOf(t.myWebView).getWebViewClient().onPageFinished(t.myWebView, "file:///android_asset/");
        assertTrue(WordLessonTest.JsLog.calls.contains("javascript:uiWebview_HighlightForElement2(\"1-0-0\", \"blue\", -50);"));
        KanaUtilities.stopAudio();
    }

    // ---- rules: the language column chosen ----
    @Test
    @Config(qualifiers = PHONE)
    public void theLanguageCodeChoosesTheTranslationColumnAndTheSettingsSegment() {
        MainActivity a = Host.start(3);
        kanaDataAccess data = new kanaDataAccess(a);
        // Code -1 stands for no saved language. The columns after it are the expected title, the
        // word "station" and the settings segment for each code.
        int[] codes = {-1, 1, 2, 3};
        String[] titles = {"The A-I-U-E-O song", "The A-I-U-E-O song", "あいうえお歌謠", "あいうえお歌谣"};
        String[] station = {"station", "station", "車站", "车站"};
        int[] segments = {R.id.btnEnglish, R.id.btnEnglish, R.id.btnTraditionalChinese, R.id.btnSimplifiedChinese};
        for (int i = 0; i < codes.length; i++) {
            List<SentenceData> lines = new ArrayList<>();
            data.readSentencesByLessons("1", lines, codes[i]);
            // get_sEngSent holds the Japanese line whatever the language, and get_sChiSent holds
            // the translation for the code.
            assertEquals("あいうえおのうた", lines.get(0).get_sEngSent());
            assertEquals(titles[i], lines.get(0).get_sChiSent());
            List<WordData> words = new ArrayList<>();
            data.readWordsByTags("h1", words, codes[i]);
            // The fourth word of tag h1 is checked, so its translation changes with the code.
            assertEquals("えき", words.get(3).get_sWord());
            assertEquals(station[i], words.get(3).get_sTranslation());

            KanaUtilities.m_iTransLanguage = codes[i];
            settingFragment st = phoneSettings(a);
            assertEquals(segments[i], st.segmentTransLanguage.getCheckedRadioButtonId());
            st.btnDone.performClick();
            Host.idle(300);
            // Worked: code -1 is saved as 1 (English) after Done, and codes 1 to 3 are saved
            // unchanged.
            int saved = Math.max(codes[i], 1);
            assertEquals(saved, KanaUtilities.getTransLanguage(a));
            assertEquals(saved, KanaUtilities.m_iTransLanguage);
        }
    }

    // ---- helpers ----
    /** Opens the songs tab with songs as long as the data says (8 s each), after the given changes to the data. */
    private static songsFragment openSongs(String... changes) {
        MainActivity a = Host.start(0);
        // Opens the word database that the app keeps at the expansion save path, so that the
        // changes apply before the songs tab reads it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Helpers.getSaveFilePath(a) + "/" + MyEngine.m_sWordDBPath, null, SQLiteDatabase.OPEN_READWRITE);
        for (String change : changes)
            db.execSQL(change);
        db.close();
        // Every media source reports an 8000 ms duration, which gives the 16 s timeline.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        KanaUtilities.mTabHost.setCurrentTab(3);
        Host.idle(200);
        return (songsFragment) Host.screen(a);
    }

    private static settingFragment phoneSettings(MainActivity a) {
        // Tab 6 is the phone's settings tab. The tablet has only 6 tabs (indices 0 to 5), so this
        // helper is for phones only.
        KanaUtilities.mTabHost.setCurrentTab(6);
        Host.idle(200);
        return (settingFragment) Host.screen(a);
    }

    private static SettingFragmentTablet tabletSettings(MainActivity a, View button) {
        button.performClick();
        Host.idle(200);
        // The tablet settings dialog is found by its "dialog" tag, and the result is null if it
        // did not open.
        return (SettingFragmentTablet) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Lets the screen's one-second timer (a real thread) report to the main thread. */
    private static void tick() throws InterruptedException {
        // Sleeps 1200 real ms so that the one-second timer fires at least once, then idles so that
        // its posted update runs on the main looper.
        Thread.sleep(1200);
        Host.idle(1);
    }

    /** Stops the song so that the screen's timers end. */
    private static void stop(songsFragment s) {
        // Either timer may be null if it was never started.
        for (java.util.Timer t : new java.util.Timer[] {s.songTimer, s.songTimer2})
            if (t != null)
                t.cancel();
        KanaUtilities.stopAudio();
    }

    private static void seek(songsFragment s, int second) {
        // Calls the listener in the same order a user's drag would: start tracking, change the
        // progress, stop tracking.
        s.seekBarlistener.onStartTrackingTouch(s.seekBar);
        s.seekBar.setProgress(second);
        s.seekBarlistener.onStopTrackingTouch(s.seekBar);
        Host.idle(5);
    }

    private static void tap(songsFragment s, String url) {
        // The client has to report the lyric link as handled, which is the true return value.
        assertTrue(shadowOf(s.myWebView).getWebViewClient().shouldOverrideUrlLoading(s.myWebView, url));
        Host.idle(5);
    }

    /** The song the player holds, where it is (ms, -1: any) and whether it plays. */
    private static void assertPlayer(String song, int ms, boolean playing) {
        // Opens the song asset only to read its start offset, which the transform in traceAssets
        // turned into the player's data source. The try block closes the descriptor afterwards.
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(song + ".mp3")) {
            assertEquals(DataSource.toDataSource("asset@" + afd.getStartOffset()), shadowOf(KanaUtilities.player).getDataSource());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        if (ms >= 0)
            assertTrue("at " + KanaUtilities.getCurrentPosition(), Math.abs(KanaUtilities.getCurrentPosition() - ms) <= 50);
        assertEquals(playing, KanaUtilities.IsPlayingAudio());
    }

    private static void assertShown(songsFragment s, String time, String line) {
        assertEquals(time, s.txtCurrentTime.getText().toString());
        assertEquals("javascript:uiWebview_HighlightForElement2(\"" + line + "\", \"blue\", -50);", js(s.myWebView));
    }

    private static void assertPrefs(Context c, boolean autoPlay, boolean background, int language) {
        SharedPreferences p = c.getSharedPreferences("AppPrefsFile", 0);
        // Each default is the opposite of the expected value, so a missing key fails.
        assertEquals(autoPlay, p.getBoolean("AutoPlayNext", !autoPlay));
        assertEquals(background, p.getBoolean("BackgroundPlay", !background));
        // A missing language key reads as 0, which no test here expects.
        assertEquals(language, p.getInt("TransLanguage", 0));
        assertEquals(autoPlay, KanaUtilities.m_bAutoPlayNext);
        assertEquals(background, KanaUtilities.m_bBackgroundPlay);
    }

    private static void assertStore() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market", i.getData().getScheme());
        assertEquals("details", i.getData().getHost());
        assertFalse(KanaUtilities.m_bIsFullVersion);
    }

    private static String js(WebView v) {
        // JavaScript calls reach the page as javascript: URLs, so the last loaded URL is the last
        // script call.
        return shadowOf(v).getLastLoadedUrl();
    }

    private static byte[] file(String name) throws java.io.IOException {
        return Files.readAllBytes(Paths.get(KanaUtilities.FILE_PATH + name));
    }

    private static byte[] blob(String table, String id) {
        Context c = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Helpers.getSaveFilePath(c) + "/" + MyEngine.m_sWordDBPath, null, SQLiteDatabase.OPEN_READONLY);
        // Reads the VDATA blob of the row whose VID matches. Only the first row is used.
        Cursor cur = db.rawQuery("SELECT VDATA FROM " + table + " WHERE VID=?", new String[] {id});
        cur.moveToFirst();
        byte[] b = cur.getBlob(0);
        cur.close();
        db.close();
        return b;
    }
}
