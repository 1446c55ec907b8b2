/*
 * Drives the app under Robolectric with phone and tablet screen qualifiers. Each test starts
 * MainActivity on a tab through Host, then taps chart links through the WebView client, clicks
 * buttons and idles the main looper so that posted work runs. Assertions check the chart page's
 * HTML and its last JavaScript URL, the dialog fragment tagged "dialog", the files written under
 * KanaUtilities.FILE_PATH against blobs in the word database, the bookmark table of the user
 * database, and the latest dialog or toast text. Every start resets m_bIsFullVersion to false in
 * MainActivity.setUp, so tests that need the full paths set it after starting.
 */
package com.selvilia.japanesekanalibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.FileLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Kana and dakuon charts, writing practice, kana history and bookmarks, from the start. */
@RunWith(RobolectricTestRunner.class)
public class KanaChartTest {
    /**
     * The phone's smallest width, 360 dp, is under 600, so isPad is false. The tablet's, 800 dp,
     * gives isPad true, which means six tabs and no Settings tab.
     */
    private static final String PHONE = "w360dp-h640dp-xhdpi", TABLET = "w800dp-h1280dp-xhdpi";
    /**
     * The same text that MainActivity.passData shows for SHOW_BUY_PRO_VERSION_MESSAGE.
     */
    private static final String BUY = "This is available in the full version.";

    /** The shared player is a static that outlives a test: the one left playing is stopped first. */
    private static MainActivity start(int tab) {
        KanaUtilities.stopAudio();
        return Host.start(tab);
    }

    /**
     * The chart and the practice screens draw into the WebView with id LessonDetail.
     */
    private static WebView web(Fragment f) { return (WebView) f.getView().findViewById(R.id.LessonDetail); }
    /**
     * page is the HTML from the last loadDataWithBaseURL. lit is the last loadUrl, which for a
     * highlight is a javascript: URL.
     */
    private static String page(WebView w) { return shadowOf(w).getLastLoadDataWithBaseURL().data; }
    private static String lit(WebView w) { return shadowOf(w).getLastLoadedUrl(); }
    /**
     * For example, highlight("50", "images") gives javascript:setHighlight("50", "images"); and
     * the tablet uses the folder "images_ipad".
     */
    private static String highlight(String id, String folder) { return "javascript:setHighlight(\"" + id + "\", \"" + folder + "\");"; }
    /**
     * Every practice, word, history, bookmark and settings screen in these tests is found under
     * the tag "dialog".
     */
    private static Fragment dialog(MainActivity a) { return a.getSupportFragmentManager().findFragmentByTag("dialog"); }
    private static View view(Fragment f, int id) { return f.getView().findViewById(id); }
    private static String text(Fragment f, int id) { return ((TextView) view(f, id)).getText().toString(); }
    private static int vis(Fragment f, int id) { return view(f, id).getVisibility(); }
    private static void assertTitle(Fragment p, String part) { assertTrue(text(p, R.id.txtTitle).contains(part)); }

    /**
     * Calls the WebView client's shouldOverrideUrlLoading directly, as a tapped link would, then
     * idles 100 ms for the screen to react.
     */
    private static void tap(WebView w, String url) { shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url); Host.idle(100); }
    private static void click(Fragment f, int id) { view(f, id).performClick(); Host.idle(100); }
    /**
     * Leaves the tab and comes back so that the screen is rebuilt: tab 0 goes through tab 2, and
     * any other tab goes through tab 0. For example, back(a, 1) shows tab 0 and then tab 1 again,
     * then idles 1100 ms.
     */
    private static void back(MainActivity a, int tab) {
        KanaUtilities.mTabHost.setCurrentTab(tab == 0 ? 2 : 0);
        Host.idle(100);
        KanaUtilities.mTabHost.setCurrentTab(tab);
        Host.idle(1100);
    }

    /**
     * Checks every href from "from" to "to" inclusive, so ("kana:", 1, 46) checks 46 links. The
     * failure message names the missing link.
     */
    private static void assertLinks(String page, String scheme, int from, int to) {
        for (int i = from; i <= to; i++)
            assertTrue(scheme + i, page.contains("href=\"" + scheme + i + "\""));
    }

    /**
     * Opens the word database read-only at the path setUp copied it to and returns VDATA for the
     * given VID. A missing row fails with the VID as the message.
     */
    private static byte[] blob(MainActivity a, String table, String vid) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Helpers.getSaveFilePath(a) + "/" + MyEngine.m_sWordDBPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT VDATA FROM " + table + " WHERE VID = ?", new String[] {vid});
        assertTrue(vid, c.moveToFirst());
        byte[] data = c.getBlob(0);
        c.close();
        db.close();
        return data;
    }

    /** The file written under FILE_PATH (audio_file.m4a: the clip played) is this blob of the word DB. */
    private static void assertPlayed(MainActivity a, String table, String vid, String file) throws Exception {
        // The failure message is the VID.
        assertArrayEquals(vid, blob(a, table, vid), Files.readAllBytes(Paths.get(KanaUtilities.FILE_PATH + file)));
    }

    /**
     * The kana sound comes from table Audios2, and the helper also requires that KanaUtilities
     * still reports audio playing.
     */
    private static void assertSound(MainActivity a, String audioId) throws Exception {
        assertPlayed(a, "Audios2", audioId, "audio_file.m4a");
        assertTrue(KanaUtilities.IsPlayingAudio());
    }

    /** The stroke video rests on its last frame; Play plays it. */
    private static void assertShowsLastFrameThenPlays(Fragment p, MediaPlayer video, int play) {
        // Host makes every source 1000 ms long, so a video resting on its last frame reports
        // position 1000.
        assertEquals(video.getDuration(), video.getCurrentPosition());
        click(p, play);
        assertTrue(video.isPlaying());
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was ever shown or the latest one is closed. Otherwise returns the
        // dialog's message text.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Formats each bookmark row as ID|KANA|KANA_TYPE; with a semicolon after it, so one hiragana あ
     * bookmark reads "1|あ;;a|1;" and an empty table gives "".
     */
    private static String bookmarks(MainActivity a) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileLib.getExternalDataFileDir(a) + "/userdata.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT ID, KANA, KANA_TYPE FROM Table9999_99_99_99_99_99", null);
        String rows = "";
        while (c.moveToNext())
            rows += c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + ";";
        c.close();
        db.close();
        return rows;
    }

    /** Taps the kana on the chart shown, as a full-version user, and returns the practice it opens. */
    private static Fragment practice(MainActivity a, String kana) {
        // Setting the full version first makes the tap open the practice instead of the buy
        // prompt. The 700 ms idle lets the dialog appear.
        KanaUtilities.m_bIsFullVersion = true;
        tap(web(Host.screen(a)), "kana:" + kana);
        Host.idle(700);
        return dialog(a);
    }

    private static void close(Fragment practice) { click(practice, R.id.btnBack); }

    /** The user leaves the app and comes back to it. */
    private static void leaveAndReturn(MainActivity a) {
        // Runs pause, stop, restart, start and resume in that order through the instrumentation,
        // idling between the two halves.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        Host.idle(100);
        i.callActivityOnRestart(a);
        i.callActivityOnStart(a);
        i.callActivityOnResume(a);
        Host.idle(100);
    }

    // Job 1

    @Test
    @Config(qualifiers = PHONE)
    public void phoneKanaChart() {
        MainActivity a = start(0);
        Fragment chart = Host.screen(a);
        WebView w = web(chart);
        assertLinks(page(w), "kana:", 1, 46);
        // In the free version, Katakana shows the buy prompt and leaves the hiragana links 1 to 46
        // in place.
        click(chart, R.id.btnKatakana);
        assertEquals(BUY, message());
        assertLinks(page(w), "kana:", 1, 46);

        KanaUtilities.m_bIsFullVersion = true;
        click(chart, R.id.btnKatakana);
        // With the full version, the same button switches the chart to the katakana links 47 to
        // 92.
        assertLinks(page(w), "kana:", 47, 92);
        close(practice(a, "50"));
        // Closing a practice leaves its kana highlighted on the chart.
        assertEquals(highlight("50", "images"), lit(w));
        // After the screen is rebuilt, both the katakana chart and the highlight on 50 are still
        // shown.
        back(a, 0);
        w = web(Host.screen(a));
        assertLinks(page(w), "kana:", 47, 92);
        assertEquals(highlight("50", "images"), lit(w));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletKanaChart() {
        MainActivity a = start(0);
        WebView w = web(Host.screen(a));
        String page = page(w);
        assertLinks(page, "kana:", 1, 46);
        // The tablet chart shows hiragana and katakana together in each cell, and its highlight
        // uses the images_ipad folder.
        assertTrue(page.contains(">あ ア<") && page.contains(">ん ン<"));
        close(practice(a, "12"));
        assertEquals(highlight("12", "images_ipad"), lit(w));
        back(a, 0);
        assertEquals(highlight("12", "images_ipad"), lit(web(Host.screen(a))));
    }

    // Job 2

    @Test
    @Config(qualifiers = PHONE)
    public void phoneTapOpensPractice() throws Exception {
        MainActivity a = start(0);
        tap(web(Host.screen(a)), "kana:12");
        Host.idle(700);
        kanaPracticeDialogFragment p = (kanaPracticeDialogFragment) dialog(a);
        assertTitle(p, "し");
        // Kana ids map to sound ids with three digits, so kana 12 plays k012.
        assertSound(a, "k012");
        assertPlayed(a, "Videos", "12", "word_vedio_file.mp4");
        assertShowsLastFrameThenPlays(p, p.mediaPlayer, R.id.btnPlay);
        assertPlayed(a, "WritingImages", "12", "WritingImages.png");
        DrawingView traced = p.dv;
        click(p, R.id.btnClear);
        // Clear puts a new drawing view in place: the traced one is detached, and the new one
        // carries the writing image as its background.
        assertTrue(p.dv != traced && traced.getParent() == null && p.dv.getBackground() != null);
        // After the 1000 ms clip has ended, nothing is playing, so the Read button's sound is
        // checked afresh.
        Host.idle(1000);
        assertFalse(KanaUtilities.IsPlayingAudio());
        click(p, R.id.btnRead);
        assertSound(a, "k012");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletTapOpensPractice() throws Exception {
        MainActivity a = start(0);
        tap(web(Host.screen(a)), "kana:12");
        Host.idle(700);
        kanaPracticeTabletDialogFragment p = (kanaPracticeTabletDialogFragment) dialog(a);
        assertTitle(p, "し");
        assertSound(a, "k012");
        assertPlayed(a, "Videos", "12", "word_vedio_file.mp4");
        // The tablet practice shows both forms, so it writes a second video and writing image for
        // kana 58, which is 46 after 12.
        assertPlayed(a, "Videos", "58", "word_vedio_file2.mp4");
        assertShowsLastFrameThenPlays(p, p.mediaPlayer, R.id.btnPlay);
        assertShowsLastFrameThenPlays(p, p.mediaPlayer2, R.id.btnPlay2);
        assertPlayed(a, "WritingImages", "12", "WritingImages.png");
        assertPlayed(a, "WritingImages", "58", "WritingImages2.png");
        DrawingView traced = p.drawingView2;
        click(p, R.id.btnClear2);
        assertTrue(p.drawingView2 != traced && traced.getParent() == null);
        Host.idle(1000);
        click(p, R.id.btnRead2);
        assertSound(a, "k012");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phonePracticePlaysAfterReturning() {
        MainActivity a = start(0);
        kanaPracticeDialogFragment p = (kanaPracticeDialogFragment) practice(a, "12");
        // Play must still start the stroke video after the activity has been paused, stopped and
        // resumed.
        leaveAndReturn(a);
        click(p, R.id.btnPlay);
        assertTrue(p.mediaPlayer.isPlaying());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletPracticePlaysAfterReturning() {
        MainActivity a = start(0);
        kanaPracticeTabletDialogFragment p = (kanaPracticeTabletDialogFragment) practice(a, "12");
        leaveAndReturn(a);
        click(p, R.id.btnPlay2);
        assertTrue(p.mediaPlayer2.isPlaying());
    }

    // Job 3

    @Test
    @Config(qualifiers = PHONE)
    public void phonePractice() throws Exception {
        MainActivity a = start(0);
        Fragment p = practice(a, "1");
        // The phone practice gives the character origin in its own label, while the tablet puts it
        // in the title.
        assertEquals("Character origin: 安 あ, 阿 ア", text(p, R.id.labelKanaHistory));

        click(p, R.id.btnWord);
        Host.idle(500);
        Fragment word = dialog(a);
        assertTrue(word instanceof kanaWordDialogFragment);
        String page = page(web(word));
        assertTrue(page.contains("あい") && page.contains("love"));
        // The word's picture is embedded in the page as base64 of WordImages row p001, and the
        // word's sound w001 is played on opening.
        assertTrue(page.contains("base64," + java.util.Base64.getEncoder().encodeToString(blob(a, "WordImages", "p001"))));
        assertPlayed(a, "Audios", "w001", "audio_file.m4a");
        Host.idle(1000);
        tap(web(word), "vid:w001");
        assertPlayed(a, "Audios", "w001", "audio_file.m4a");
        assertTrue(KanaUtilities.IsPlayingAudio());
        click(word, R.id.BtnBack);

        click(p, R.id.btnBookmark);
        // Bookmark toggles: the first click stores the kana's row and the second removes it.
        assertEquals("1|あ;;a|1;", bookmarks(a));
        click(p, R.id.btnBookmark);
        assertEquals("", bookmarks(a));

        // The neighbour buttons carry their kana as text: い to the right of あ and か below it.
        assertEquals("い", text(p, R.id.btnRight));
        assertEquals("か", text(p, R.id.btnDown));
        // The counterpart button moves to the katakana ア and plays k047, and its label then offers
        // the way back with "Hiragana".
        click(p, R.id.btnCounterPartKana);
        Host.idle(100);
        assertTitle(p, "ア");
        assertSound(a, "k047");
        assertEquals("Hiragana", text(p, R.id.btnCounterPartKana));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletPractice() throws Exception {
        MainActivity a = start(0);
        kanaPracticeTabletDialogFragment p = (kanaPracticeTabletDialogFragment) practice(a, "1");
        assertTitle(p, "Character origin: 安 あ, 阿 ア");
        String hiragana = page(p.webView), katakana = page(p.webView2);
        assertTrue(hiragana.contains("あい") && hiragana.contains("love"));
        assertTrue(katakana.contains("アイス") && katakana.contains("ice cream"));
        // The tablet writes the katakana word's picture to images/TempImage2.png under the
        // external data directory, and the page refers to it by that path.
        String picture = FileLib.getExternalDataFileDir(a) + "/images/TempImage2.png";
        assertTrue(katakana.contains(picture));
        assertArrayEquals(blob(a, "WordImages", "p010"), Files.readAllBytes(Paths.get(picture)));
        tap(p.webView2, "vid:w010");
        assertPlayed(a, "Audios", "w010", "audio_file.m4a");
        assertTrue(KanaUtilities.IsPlayingAudio());

        // Both bookmark buttons act on the same row, id 1: the katakana side's button adds it, and
        // the hiragana side's button removes it.
        click(p, R.id.btnBookmark2);
        assertEquals("1|あ;;a|1;", bookmarks(a));
        click(p, R.id.btnBookmark);
        assertEquals("", bookmarks(a));
    }

    // Job 4

    @Test
    @Config(qualifiers = PHONE)
    public void phoneReadAll() throws Exception {
        MainActivity a = start(0);
        Fragment chart = Host.screen(a);
        WebView w = web(chart);
        // Read-all starts with kana 1 at once and highlights it.
        click(chart, R.id.btnReadAll);
        assertSound(a, "k001");
        assertEquals(highlight("1", "images"), lit(w));
        // At 1100 ms the played file still holds k001 with audio playing, and by 2200 ms it holds
        // k002 with kana 2 highlighted.
        Host.idle(1100);
        assertSound(a, "k001");
        Host.idle(1100);
        assertSound(a, "k002");
        assertEquals(highlight("2", "images"), lit(w));
        // A second click stops reading, nothing resumes within 3 s, and the highlight stays on the
        // last kana read.
        click(chart, R.id.btnReadAll);
        assertFalse(KanaUtilities.IsPlayingAudio());
        Host.idle(3000);
        assertFalse(KanaUtilities.IsPlayingAudio());
        assertEquals(highlight("2", "images"), lit(w));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletReadAllInTheBackground() throws Exception {
        MainActivity a = start(0);
        // With background play on, the chart hands its list to PlayMusicService, which writes
        // background_audio_file.m4a instead of the screen's own file.
        KanaUtilities.m_bBackgroundPlay = true;
        Fragment chart = Host.screen(a);
        WebView w = web(chart);
        click(chart, R.id.btnReadAll);
        assertPlayed(a, "Audios2", "k001", "background_audio_file.m4a");
        assertTrue(KanaUtilities.playMusicService.isPlaying());
        assertEquals(highlight("1", "images_ipad"), lit(w));
        // With one-second clips, the service waits 50 ms before index 1 and 100 ms before index 2,
        // so the entry at index 2 starts at 2150 ms, inside this 2200 ms wait.
        Host.idle(2200);
        assertPlayed(a, "Audios2", "k002", "background_audio_file.m4a");
        assertEquals(highlight("2", "images_ipad"), lit(w));
        click(chart, R.id.btnReadAll);
        // Stopping from the chart leaves the service reporting that it is not playing.
        assertFalse(KanaUtilities.playMusicService.isPlaying());
        Host.idle(3000);
        assertEquals(highlight("2", "images_ipad"), lit(w));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneReadAllBeforeTheServiceIsThere() throws Exception {
        assertReadAllWithoutService(start(0));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletReadAllBeforeTheServiceIsThere() throws Exception {
        assertReadAllWithoutService(start(0));
    }

    /** Background play is on, but its service is not made yet: both charts read aloud themselves. */
    private static void assertReadAllWithoutService(MainActivity a) throws Exception {
        // Background play is switched on while no service exists, so each chart has to fall back
        // to its own player.
        KanaUtilities.m_bBackgroundPlay = true;
        KanaUtilities.playMusicService = null;
        for (int tab = 0; tab < 2; tab++) {
            KanaUtilities.mTabHost.setCurrentTab(tab);
            Host.idle(200);
            click(Host.screen(a), R.id.btnReadAll);
            // The Kana chart starts at k001 and the Dakuon chart at k093. The second click stops
            // each one before the next tab.
            assertSound(a, tab == 0 ? "k001" : "k093");
            click(Host.screen(a), R.id.btnReadAll);
        }
    }

    // Job 5

    @Test
    @Config(qualifiers = PHONE)
    public void phoneDakuonChart() throws Exception {
        MainActivity a = start(1);
        WebView w = web(Host.screen(a));
        // The hiragana dakuon chart carries links 93 to 117 and 201 to 233.
        assertLinks(page(w), "kana:", 93, 117);
        assertLinks(page(w), "kana:", 201, 233);
        // In the free version, a dakuon tap gives the buy prompt and opens no practice.
        tap(w, "kana:93");
        assertEquals(BUY, message());
        assertNull(dialog(a));

        KanaUtilities.m_bIsFullVersion = true;
        // Kana 201 only plays its sound and opens no practice.
        tap(w, "kana:201");
        assertSound(a, "k201");
        assertNull(dialog(a));
        Fragment p = practice(a, "93");
        assertTitle(p, "が");
        assertSound(a, "k093");
        // The dakuon practice hides both Play and Bookmark.
        assertEquals(View.INVISIBLE, vis(p, R.id.btnPlay));
        assertEquals(View.INVISIBLE, vis(p, R.id.btnBookmark));
        close(p);
        // Closing the practice saves its kana as LastDakuonIndexKana and highlights it on the
        // chart.
        assertEquals("93", a.getSharedPreferences("AppPrefsFile", 0).getString("LastDakuonIndexKana", ""));
        assertEquals(highlight("93", "images"), lit(w));
        back(a, 1);
        w = web(Host.screen(a));
        assertLinks(page(w), "kana:", 93, 117);
        assertEquals(highlight("93", "images"), lit(w));
        // Katakana switches to links 118 to 142 and 301 to 333.
        click(Host.screen(a), R.id.btnKatakana);
        assertLinks(page(w), "kana:", 118, 142);
        assertLinks(page(w), "kana:", 301, 333);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletDakuonChart() throws Exception {
        MainActivity a = start(1);
        WebView w = web(Host.screen(a));
        assertLinks(page(w), "kana:", 93, 117);
        assertLinks(page(w), "kana:", 201, 233);
        // The tablet dakuon chart shows all three link ranges on one page.
        assertLinks(page(w), "kana:", 301, 333);
        KanaUtilities.m_bIsFullVersion = true;
        tap(w, "kana:301");
        assertSound(a, "k301");
        assertNull(dialog(a));
        Fragment p = practice(a, "93");
        assertTitle(p, "が");
        assertSound(a, "k093");
        // The tablet's second video is the counterpart 118, which is 25 after 93.
        assertPlayed(a, "Videos", "118", "word_vedio_file2.mp4");
        close(p);
        assertEquals(highlight("93", "images_ipad"), lit(w));
        click(Host.screen(a), R.id.btnReadAll);
        assertSound(a, "k093");
        // Read-all starts from kana 93 and has reached 94, highlighted, by 2200 ms.
        Host.idle(2200);
        assertSound(a, "k094");
        assertEquals(highlight("94", "images_ipad"), lit(w));
    }

    // Job 6

    @Test
    @Config(qualifiers = PHONE)
    public void kanaHistory() throws Exception {
        MainActivity a = start(0);
        Fragment chart = Host.screen(a);
        click(chart, R.id.btnKanaHistory);
        // The free version answers with a toast instead of opening the history.
        assertEquals("This is in the Pro version only.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a));

        KanaUtilities.m_bIsFullVersion = true;
        click(chart, R.id.btnKanaHistory);
        Fragment history = dialog(a);
        assertTrue(history instanceof KanaSourceFragment);
        String page = page(web(history));
        // The history page links the sounds of kana 1 to 92, and a tap plays the sound, here k047.
        assertLinks(page, "vid:", 1, 92);
        assertTrue(page.contains("安 → あ"));
        tap(web(history), "vid:47");
        assertSound(a, "k047");
    }

    // Job 7

    @Test
    @Config(qualifiers = PHONE)
    public void phoneBookmarks() throws Exception {
        MainActivity a = start(0);
        Fragment chart = Host.screen(a);
        click(chart, R.id.btnBookmark);
        assertEquals("This is in the Pro version only.", ShadowToast.getTextOfLatestToast());
        // Bookmarks kana 3, 5 and 8 through their practice screens, so the list below holds three
        // rows and hides the empty label.
        for (String kana : new String[] {"3", "5", "8"}) {
            Fragment p = practice(a, kana);
            click(p, R.id.btnBookmark);
            close(p);
        }
        click(chart, R.id.btnBookmark);
        Fragment list = dialog(a);
        ListView rows = (ListView) view(list, R.id.mylist);
        assertEquals(3, rows.getCount());
        assertEquals(View.GONE, vis(list, R.id.labelEmptyContent));
        // The first row opens a bookmark practice on う, with Prev disabled at the start and Next
        // leading to お.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Host.idle(1000);
        Fragment p = dialog(a);
        assertTitle(p, "Bookmarks - う");
        assertSound(a, "k003");
        assertEquals(View.VISIBLE, vis(p, R.id.btnNext));
        assertFalse(view(p, R.id.btnPrev).isEnabled());
        click(p, R.id.btnNext);
        assertTitle(p, "Bookmarks - お");
        close(p);

        click(chart, R.id.btnBookmark);
        list = dialog(a);
        rows = (ListView) view(list, R.id.mylist);
        // Delete turns on edit mode, and each row delete button removes the top row, so three
        // clicks empty both the table and the list.
        click(list, R.id.btnDelete);
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(0).findViewById(R.id.itemBtnDelete).performClick();
            Host.idle(100);
        }
        assertEquals("", bookmarks(a));
        assertEquals(0, rows.getCount());
        // Leaving edit mode with nothing left shows the empty label.
        click(list, R.id.btnDelete);
        assertEquals(View.VISIBLE, vis(list, R.id.labelEmptyContent));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneBookmarkTappedTwice() {
        MainActivity a = start(0);
        KanaUtilities.m_bIsFullVersion = true;
        // Stores bookmarks directly, in the same kana;;reading form the practice writes.
        new UserDataAccess(a).addItemToBookmark("う;;u", "3", 1);
        new UserDataAccess(a).addItemToBookmark("お;;o", "5", 1);
        click(Host.screen(a), R.id.btnBookmark);
        ListView rows = (ListView) view(dialog(a), R.id.mylist);
        // Two row taps 100 ms apart must leave exactly one bookmark practice, showing the row
        // tapped last.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Host.idle(100);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Host.idle(1000);
        assertTitle(dialog(a), "Bookmarks - お");
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof kanaPracticeDialogFragment).count());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletBookmarks() throws Exception {
        MainActivity a = start(0);
        Fragment chart = Host.screen(a);
        for (String kana : new String[] {"2", "6"}) {
            Fragment p = practice(a, kana);
            click(p, R.id.btnBookmark);
            close(p);
        }
        click(chart, R.id.btnBookmark);
        ListView rows = (ListView) view(dialog(a), R.id.mylist);
        // A tablet row names both forms, as in "い, イ".
        assertEquals("い, イ", ((TextView) rows.getChildAt(0).findViewById(R.id.labelKana)).getText().toString());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Host.idle(1000);
        Fragment p = dialog(a);
        assertTitle(p, "Bookmarks - か");
        assertSound(a, "k006");
        // Prev moves from か back to い and writes its katakana video 48, which is 2 plus 46.
        click(p, R.id.btnPrev);
        assertTitle(p, "Bookmarks - い");
        assertPlayed(a, "Videos", "48", "word_vedio_file2.mp4");
    }

    // Job 8

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSettings() {
        MainActivity a = start(0);
        for (int tab = 0; tab < 2; tab++) {
            KanaUtilities.mTabHost.setCurrentTab(tab);
            Host.idle(100);
            click(Host.screen(a), R.id.btnSetting);
            // The Settings button on each chart, and inside each chart's practice, opens the
            // tablet settings dialog, since tablets have no Settings tab.
            assertTrue(dialog(a) instanceof SettingFragmentTablet);
            ((SettingFragmentTablet) dialog(a)).dismiss();
            Host.idle(100);
            Fragment p = practice(a, tab == 0 ? "1" : "93");
            click(p, R.id.btnSetting);
            assertTrue(dialog(a) instanceof SettingFragmentTablet);
            ((SettingFragmentTablet) dialog(a)).dismiss();
            Host.idle(100);
            close(p);
        }
    }

    // Rules

    @Test
    @Config(qualifiers = PHONE)
    public void phoneFreeRangeBelow44() {
        MainActivity a = start(0);
        WebView w = web(Host.screen(a));
        // The free phone chart gives the buy prompt from kana 44 on, while 43 (ろ) still opens a
        // practice.
        tap(w, "kana:44");
        assertEquals(BUY, message());
        assertNull(dialog(a));
        ShadowDialog.getLatestDialog().dismiss();
        tap(w, "kana:43");
        Host.idle(700);
        Fragment p = dialog(a);
        assertTitle(p, "ろ");
        // The counterpart button stays Pro-only in the free version.
        click(p, R.id.btnCounterPartKana);
        assertEquals("This is in the Pro version only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneCounterpartsAre46Or25Away() throws Exception {
        MainActivity a = start(0);
        // Each row gives a tab, a start kana and the sound expected after each counterpart press.
        // For example, 12 leads to k058 and back to k012, and 93 leads to k118 and back to k093.
        String[][] steps = {{"0", "12", "58", "12"}, {"1", "93", "118", "93"}};
        for (String[] s : steps) {
            KanaUtilities.mTabHost.setCurrentTab(Integer.parseInt(s[0]));
            Host.idle(200);
            Fragment p = practice(a, s[1]);
            for (int i = 2; i < s.length; i++) {
                click(p, R.id.btnCounterPartKana);
                Host.idle(100);
                // Formats the id with three digits, so 58 becomes "k058".
                assertSound(a, String.format("k%03d", Integer.parseInt(s[i])));
            }
            close(p);
        }
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFreeRangeBelow36() {
        MainActivity a = start(0);
        WebView w = web(Host.screen(a));
        tap(w, "kana:36");
        assertEquals(BUY, message());
        assertNull(dialog(a));
        ShadowDialog.getLatestDialog().dismiss();
        // From 31 going down and from 35 to the next row, the free tablet shows the buy prompt and
        // the practice keeps its title ま or も.
        Object[][] steps = {{"31", R.id.btnDown, "ま"}, {"35", R.id.btnNextRow, "も"}};
        for (Object[] s : steps) {
            tap(w, "kana:" + s[0]);
            Host.idle(700);
            Fragment p = dialog(a);
            click(p, (Integer) s[1]);
            assertEquals(BUY, message());
            ShadowDialog.getLatestDialog().dismiss();
            assertTitle(p, (String) s[2]);
            close(p);
        }
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneNeighbourSteps() throws Exception {
        assertSteps(start(0));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletNeighbourSteps() throws Exception {
        assertSteps(start(0));
    }

    /** From a kana, a button leads to the kana whose sound is then read. */
    private static void assertSteps(MainActivity a) throws Exception {
        // Each row gives a start kana, a button and the sound expected after it. For example, Down
        // from 38 leads to k043, and Up from 46 leads to k044.
        Object[][] steps = {{"5", R.id.btnNextRow, "k006"}, {"36", R.id.btnRight, "k037"}, {"37", R.id.btnLeft, "k036"},
                {"38", R.id.btnDown, "k043"}, {"45", R.id.btnNextRow, "k046"}, {"46", R.id.btnUp, "k044"}};
        for (Object[] s : steps) {
            Fragment p = practice(a, (String) s[0]);
            click(p, (Integer) s[1]);
            Host.idle(100);
            assertSound(a, (String) s[2]);
            close(p);
        }
        // At kana 46, Right, Next Row and Down are hidden.
        Fragment p = practice(a, "46");
        assertEquals(View.INVISIBLE, vis(p, R.id.btnRight));
        assertEquals(View.INVISIBLE, vis(p, R.id.btnNextRow));
        assertEquals(View.INVISIBLE, vis(p, R.id.btnDown));
    }
}
