/*
 * Runs the word lessons through the real screens as a phone and as a tablet. It covers picking a
 * lesson from the grouped list or the tablet's list dialog, reading words one at a time or all in
 * order, stepping and swiping between lessons, shadow mode with a recorder, and the full-version
 * lock on the fourth lesson. JsLog records every URL a WebView loads, so script calls can be
 * checked in order. Playback is checked by comparing the audio file the app wrote with the word's
 * blob in the database. Helpers tap rows, follow page links and fling across pages, and each test
 * starts fresh through Host.start(2), the words tab.
 */
package com.selvilia.japanesekanalibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import se.emilsjolander.stickylistheaders.WrapperView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The word lessons (jobs J23-J28), run from the start as a phone and as a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WordLessonTest.JsLog.class)
public class WordLessonTest {
    private static final String PHONE = "w360dp-h640dp-xhdpi", TABLET = "w800dp-h1280dp-xhdpi";
    /**
     * This is the alert text shown whenever a free user reaches a full-version lesson.
     */
    private static final String FULL = "This is available in the full version.";

    /** Keeps every URL and JavaScript call a web page gets, in order. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * The list is static and shared by every WebView and every test, which is why setUp clears
         * it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The URL is recorded before the normal shadow handling, so the order of calls is
            // kept.
            calls.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() {
        JsLog.calls.clear();
    }

    // ---- Jobs ----

    @Test
    @Config(qualifiers = PHONE)
    public void phonePicksALessonFromTheGroupedList() {
        MainActivity activity = Host.start(2);
        ListView list = list(Host.screen(activity));
        // Grey text, 0xFF909090, marks the fourth lesson as locked for free users.
        assertEquals(0xFF909090, rowText(list, 3).getCurrentTextColor());
        tap(list, 3);
        assertEquals(FULL, alert());
        // The locked lesson shows the alert and the list stays on screen.
        assertTrue(Host.screen(activity) instanceof wordsFragment);

        tap(list, 1);
        Host.idle(500);
        WebView page = ((LessonContentFragment) Host.screen(activity)).myWebView;
        shows(page, "<h2>2. か行・さ行のことば</h2>", ">かさ</span></a><span class=\"tr\">umbrella<", ">すし<");
        // Takes the src of the first word picture. The image file it names must hold the same
        // bytes as the picture's blob in the database.
        String picture = page(page).split("<img class=\"p\" src=\"")[1].split("\"")[0];
        assertArrayEquals(blob("WordImages", "p006"), read(picture));

        // Leaving the words tab and coming back rebuilds the list with the opened lesson marked.
        KanaUtilities.mTabHost.setCurrentTab(0);
        Host.idle(100);
        KanaUtilities.mTabHost.setCurrentTab(2);
        Host.idle(1500);
        assertMarked(list(Host.screen(activity)), 1);
    }

    @Test
    public void tabletPicksALessonFromItsListOrTheListDialog() {
        // In landscape the tablet shows the lesson list as a side panel.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-xhdpi");
        wordsTabletFragment screen = tablet();
        assertEquals("1. あ行のことば", title(screen));
        assertEquals(View.VISIBLE, screen.LessonListPanel.getVisibility());
        tap(list(screen), 3);
        assertEquals(FULL, alert());
        tap(list(screen), 2);
        assertEquals("3. カタカナのことば 1", title(screen));
        shows(screen.myWebView, ">コーヒー</span></a><span class=\"tr\">coffee<");
        Host.idle(1500);
        assertMarked(list(screen), 2);

        // In portrait the panel is hidden, and the lesson list opens as a dialog instead.
        RuntimeEnvironment.setQualifiers(TABLET);       // portrait: the list is a dialog
        screen = tablet();
        assertEquals(View.GONE, screen.LessonListPanel.getVisibility());
        ListView list = dialogList(screen);
        assertMarked(list, 0);
        tap(list, 3);
        assertEquals(FULL, alert());
        tap(list, 1);
        Host.idle(100);
        // Picking a lesson closes the dialog.
        assertNull(screen.getFragmentManager().findFragmentByTag("dialog"));
        assertEquals("2. か行・さ行のことば", title(screen));
        shows(screen.myWebView, ">さかな</span></a><span class=\"tr\">fish<");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletListDialogRecreatedByTheSystemStillOpensALesson() {
        Host.start(2);                                   // the data in place
        // A plain FragmentActivity hosts the tablet screen, so recreating it does not go through
        // the main activity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new wordsTabletFragment(), "words").commitNow();
        dialogList((wordsTabletFragment) host.get().getSupportFragmentManager().findFragmentByTag("words"));
        // Recreating the host rebuilds both the screen and its open dialog from saved state.
        host.recreate();                                 // e.g. another host's rotation
        Host.idle(1500);
        wordsTabletFragment screen = (wordsTabletFragment) host.get().getSupportFragmentManager().findFragmentByTag("words");
        // A row tapped in the rebuilt dialog must still change the rebuilt screen's lesson.
        tap(((LessonListDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).lessonListView.getWrappedList(), 1);
        Host.idle(100);
        assertEquals("2. か行・さ行のことば", title(screen));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneReadsWordsOneByOneAndAll() {
        LessonContentFragment lesson = phoneLesson(0);
        // Follows a word link on the page, which starts that word's voice.
        link(lesson.myWebView, "vid:w003;3;2");
        Host.idle(800);
        assertPlaying("w003");
        // The word being read has its row colored blue.
        js("SetSentColor(\"3\", \"#0000FF\")");
        lesson.btnRead.performClick();                   // stop
        assertFalse(KanaUtilities.IsPlayingAudio());
        // Next moves to word 4 and plays it.
        lesson.btnReadNext.performClick();
        Host.idle(800);
        assertPlaying("w004");
        lesson.btnReadPrev.performClick();               // reads on from word 3: 4, 5, then 1 again
        lesson.btnPlayLoop.performClick();
        Host.idle(800);
        assertPlaying("w003");
        JsLog.calls.clear();
        // The loop reads on from word 3, so after 4.8 s more word 5 is playing. It then scrolls to
        // word 5's table.
        Host.idle(4800);
        assertPlaying("w005");
        js("SetSentColor(\"5\", \"#0000FF\")");
        js("scrollToTable(\"table2\", \"table2\", 0)");
        Host.idle(2000);
        // After word 5 the loop wraps to word 1 and scrolls the page back to the top.
        assertPlaying("w001");
        js("window.scrollTo(0.0, 0.0)");

        lesson.btnPlayLoop.performClick();               // auto play next: lesson 2 follows
        Host.idle(10900);
        shows(lesson.myWebView, "<h2>2. か行・さ行のことば</h2>");
        assertPlaying("w006");

        lesson.btnReadAll.performClick();                // stop
        // The flag is set directly, so the next read-all goes through the music service.
        KanaUtilities.m_bBackgroundPlay = true;
        lesson.btnReadAll.performClick();
        JsLog.calls.clear();
        Host.idle(800);
        assertTrue(KanaUtilities.playMusicService.isPlaying());
        // The service plays w006, the first word of lesson 2, where read-all had moved.
        assertArrayEquals(blob("Audios", "w006"), read(KanaUtilities.FILE_PATH + "background_audio_file.m4a"));
        js("SetSentColor(\"6\", \"#0000FF\")");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletReadsWordsOneByOneAndAll() {
        wordsTabletFragment screen = tablet();
        // Word 4 is started from a link. Read-all then continues from it, not from the first word.
        link(screen.myWebView, "vid:w004;4;3");
        Host.idle(800);
        assertPlaying("w004");
        screen.btnReadAll.performClick();                // words 4 and 5, then lesson 2
        JsLog.calls.clear();
        Host.idle(3000);
        assertPlaying("w005");
        js("scrollToTable(\"table1\", \"table1\", 0)");
        Host.idle(3000);
        assertEquals("2. か行・さ行のことば", title(screen));
        // After word 5 the tablet moves to lesson 2 on its own and plays its first word.
        assertPlaying("w006");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneStepsBetweenLessons() {
        LessonContentFragment lesson = phoneLesson(0);
        // Going to the previous lesson from lesson 1 shows a toast and stays.
        link(lesson.myWebView, "go:prevlesson");
        assertEquals("This is already the first lesson.", ShadowToast.getTextOfLatestToast());
        // Direction 1 means right to left, which moves to the next lesson.
        swipe(lesson.myWebView, 1);
        shows(lesson.myWebView, "<h2>2. か行・さ行のことば</h2>");
        link(lesson.myWebView, "go:nextlesson");
        shows(lesson.myWebView, "<h2>3. カタカナのことば 1</h2>", ">アイス<");
        // The lesson shown is saved as its zero-based index, so lesson 3 is stored as 2.
        assertEquals(2, lesson.getActivity().getSharedPreferences("AppPrefsFile", 0).getInt("LastWordLessonIndex", -1));
        swipe(lesson.myWebView, 1);
        // Swiping on to lesson 4 is locked for free users, so lesson 3 stays on screen.
        assertEquals(FULL, alert());
        shows(lesson.myWebView, "<h2>3. カタカナのことば 1</h2>");
        swipe(lesson.myWebView, 2);
        shows(lesson.myWebView, "<h2>2. か行・さ行のことば</h2>");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletStepsBetweenLessons() {
        wordsTabletFragment screen = tablet();
        // Direction 2 means left to right, which asks for the previous lesson. From lesson 1 that
        // gives a toast.
        swipe(screen.myWebView, 2);
        assertEquals("This is already the first lesson.", ShadowToast.getTextOfLatestToast());
        link(screen.myWebView, "go:nextlesson");
        swipe(screen.myWebView, 1);
        assertEquals("3. カタカナのことば 1", title(screen));
        shows(screen.myWebView, ">アイス<");
        link(screen.myWebView, "go:nextlesson");
        // On the tablet, the next-lesson link into lesson 4 is locked in the same way.
        assertEquals(FULL, alert());
        link(screen.myWebView, "go:prevlesson");
        assertEquals("2. か行・さ行のことば", title(screen));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneShadowsAWord() throws Exception {
        LessonContentFragment lesson = phoneLesson(0);
        Activity activity = lesson.getActivity();
        // Denied once before: the lesson explains first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        lesson.btnChangeMode.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.NeedRecordAudioPermissionKey),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        grant(activity);
        assertEquals(View.VISIBLE, lesson.shadowingModeView.getVisibility());
        // Shadow mode opens with its prompt.
        assertEquals(activity.getString(R.string.OpenShadowModeKey), lesson.labelPrompt.getText().toString());
        shadowsAWord(lesson.btnPlayRecord, lesson.btnRecord, lesson.btnRecordNext, lesson.btnPlayOriginal);
        lesson.btnChangeMode2.performClick();
        assertEquals(View.VISIBLE, lesson.normalModeView.getVisibility());
        // Leaving shadow mode brings back the normal controls and hides the shadow ones.
        assertEquals(View.INVISIBLE, lesson.shadowingModeView.getVisibility());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletShadowsAWord() throws Exception {
        wordsTabletFragment screen = tablet();
        screen.btnChangeMode.performClick();              // asked for the first time: no explanation
        grant(screen.getActivity());
        assertEquals(View.VISIBLE, screen.shadowingModeView.getVisibility());
        Host.idle(3100);                                 // the original plays by itself
        assertPlaying("w001");
        Host.idle(1000);
        // After the original plays, recording starts by itself one second later.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(KanaUtilities.recorder).getState());
        shadowsAWord(screen.btnPlayRecord, screen.btnRecord, screen.btnRecordNext, screen.btnPlayOriginal);
    }

    @Test
    @Config(qualifiers = TABLET, shadows = BusyMicrophone.class)
    public void tabletShadowModeWithABusyMicrophoneRecordsNothingAndEnds() {
        wordsTabletFragment screen = tablet();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.btnChangeMode.performClick();
        Host.idle(4100);                                 // the original plays, then recording cannot start
        // The failed start leaves the recording flag off.
        assertFalse(KanaUtilities.isRecording);
        screen.btnChangeMode2.performClick();
        // Shadow mode can still be left normally after the failure.
        assertEquals(View.VISIBLE, screen.normalModeView.getVisibility());
    }

    /** Another app holds the microphone: start fails, and stop without a start throws, as on a device. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Simulates another app holding the microphone, so the recorder cannot start.
            throw new RuntimeException("start failed.");
        }

        @Implementation
        protected void stop() {
            // Stopping a recorder that never started throws.
            throw new IllegalStateException();
        }
    }

    /** In shadow mode: no recording yet; next word, record, play back, the original again; stop. */
    private static void shadowsAWord(View playRecord, View record, View recordNext, View playOriginal) throws Exception {
        playRecord.performClick();
        // Playing back before anything is recorded gives a toast.
        assertEquals("Nothing has been recorded yet.", ShadowToast.getTextOfLatestToast());
        recordNext.performClick();
        // Next word plays w002 first, and after 1.1 s recording begins.
        assertPlaying("w002");
        Host.idle(1100);
        String recording = shadowOf(KanaUtilities.recorder).getOutputPath();
        // The recorder writes to recorded_word_file.caf under FILE_PATH.
        assertEquals(KanaUtilities.FILE_PATH + "recorded_word_file.caf", recording);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(KanaUtilities.recorder).getState());
        Files.write(Paths.get(recording), new byte[]{'M', 'E'});   // what the microphone gave
        // Pressing record again stops the recorder, releases it to null and plays back the file
        // just written.
        record.performClick();
        assertNull(KanaUtilities.recorder);
        assertTrue(KanaUtilities.IsPlayingAudio());
        assertEquals(DataSource.toDataSource(recording), shadowOf(KanaUtilities.player).getDataSource());
        // After the recording plays, the original word w002 is played again.
        Host.idle(1100);
        assertPlaying("w002");
        playOriginal.performClick();
        // Pressing the original button while audio plays stops it.
        assertFalse(KanaUtilities.IsPlayingAudio());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneBackReturnsToTheList() {
        LessonContentFragment lesson = phoneLesson(2);
        MainActivity activity = (MainActivity) lesson.getActivity();
        // Read-all is started so the test can check that Back stops it.
        lesson.btnReadAll.performClick();
        lesson.btnBack.performClick();
        Host.idle(1500);
        assertFalse(KanaUtilities.IsPlayingAudio());
        // Back returns to the list with the lesson just read, lesson 3 (row 2), marked.
        assertMarked(list(Host.screen(activity)), 2);
        tap(list(Host.screen(activity)), 0);
        Host.idle(500);
        shows(((LessonContentFragment) Host.screen(activity)).myWebView, ">あい<");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSettingsChangeTheTranslationLanguage() {
        wordsTabletFragment screen = tablet();
        // Translations start in English.
        shows(screen.myWebView, ">dog<");
        screen.btnSetting.performClick();
        Host.idle(100);
        View settings = screen.getFragmentManager().findFragmentByTag("dialog").getView();
        settings.findViewById(R.id.btnTraditionalChinese).performClick();
        settings.findViewById(R.id.btnDone).performClick();
        Host.idle(100);
        // The settings dialog's Done reloads the lesson with traditional Chinese translations
        // while staying on the same lesson.
        shows(screen.myWebView, ">いぬ</span></a><span class=\"tr\">狗<");
        assertEquals("1. あ行のことば", title(screen));
    }

    // ---- Rules ----

    @Test
    public void lessonsAreNumberedAcrossBothGroups() {
        RuntimeEnvironment.setQualifiers(PHONE);
        MainActivity activity = Host.start(2);
        // Lessons are numbered 1 to 4 straight through both list groups.
        assertNumbered(list(Host.screen(activity)));
        tap(list(Host.screen(activity)), 2);
        Host.idle(500);
        WebView page = ((LessonContentFragment) Host.screen(activity)).myWebView;
        shows(page, "<h2>3. カタカナのことば 1</h2>");
        // Going to the previous lesson from lesson 3 crosses back into the first group.
        link(page, "go:prevlesson");
        shows(page, "<h2>2. か行・さ行のことば</h2>");

        RuntimeEnvironment.setQualifiers(TABLET);
        wordsTabletFragment screen = tablet();
        // Two next-lesson links take the tablet from lesson 1 to lesson 3.
        link(screen.myWebView, "go:nextlesson");
        link(screen.myWebView, "go:nextlesson");
        assertEquals("3. カタカナのことば 1", title(screen));
        ListView list = dialogList(screen);
        assertNumbered(list);
        // The list dialog marks the lesson currently shown, row 2.
        assertMarked(list, 2);
    }

    @Test
    public void proLessonsAreForTheFullVersionOnly() {
        RuntimeEnvironment.setQualifiers(TABLET);
        wordsTabletFragment screen = tablet();
        ListView list = dialogList(screen);
        for (int i = 0; i < 4; i++)
            assertEquals(i == 3, rowText(list, i).getCurrentTextColor() == 0xFF909090);
        tap(list, 2);
        Host.idle(100);
        // Turning on the full version after the screen is built unlocks lesson 4 for the
        // next-lesson link.
        KanaUtilities.m_bIsFullVersion = true;
        link(screen.myWebView, "go:nextlesson");
        assertEquals("4. カタカナのことば 2", title(screen));
        shows(screen.myWebView, ">テレビ<", ">ホテル<");

        RuntimeEnvironment.setQualifiers(PHONE);
        MainActivity activity = Host.start(2);
        // The flag is set again after Host.start, which leaves it false as StartTest checks. The
        // tab change then rebuilds the list.
        KanaUtilities.m_bIsFullVersion = true;
        KanaUtilities.mTabHost.setCurrentTab(0);
        KanaUtilities.mTabHost.setCurrentTab(2);
        Host.idle(100);
        list = list(Host.screen(activity));
        for (int i = 0; i < 4; i++)
            assertEquals(0xFF202020, rowText(list, i).getCurrentTextColor());
        tap(list, 3);
        Host.idle(500);
        shows(((LessonContentFragment) Host.screen(activity)).myWebView, "<h2>4. カタカナのことば 2</h2>", ">ノート<", ">メロン<");
    }

    @Test
    public void previousAndNextStopAtTheEnds() {
        RuntimeEnvironment.setQualifiers(PHONE);
        LessonContentFragment lesson = phoneLesson(0);
        // Previous on the first word replays the first word.
        lesson.btnReadPrev.performClick();               // the first word stays first
        Host.idle(800);
        assertPlaying("w001");
        link(lesson.myWebView, "vid:w005;5;4");
        // Next on the last word, word 5, replays word 5.
        lesson.btnReadNext.performClick();               // the last word stays last
        Host.idle(800);
        assertPlaying("w005");
        KanaUtilities.m_bIsFullVersion = true;
        for (int i = 0; i < 3; i++)
            swipe(lesson.myWebView, 1);
        shows(lesson.myWebView, "<h2>4. カタカナのことば 2</h2>");
        swipe(lesson.myWebView, 1);
        assertEquals("This is already the last lesson.", ShadowToast.getTextOfLatestToast());
        lesson.btnReadAll.performClick();                // auto play next ends at the last lesson
        Host.idle(10000);
        // Read-all on the last lesson stops at its end instead of moving on.
        assertFalse(KanaUtilities.IsPlayingAudio());
        shows(lesson.myWebView, "<h2>4. カタカナのことば 2</h2>");

        RuntimeEnvironment.setQualifiers(TABLET);        // a new screen in the same process
        wordsTabletFragment screen = tablet();
        // The flag is set again because the new start leaves it false.
        KanaUtilities.m_bIsFullVersion = true;
        link(screen.myWebView, "go:prevlesson");
        assertEquals("This is already the first lesson.", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++)
            link(screen.myWebView, "go:nextlesson");
        assertEquals("4. カタカナのことば 2", title(screen));
        // The last-lesson toast was already shown in the phone part, so it is cleared to make the
        // check below see only the new one.
        ShadowToast.reset();
        link(screen.myWebView, "go:nextlesson");
        assertEquals("This is already the last lesson.", ShadowToast.getTextOfLatestToast());
    }

    // ---- Helpers ----

    private static LessonContentFragment phoneLesson(int row) {
        MainActivity activity = Host.start(2);
        tap(list(Host.screen(activity)), row);
        Host.idle(500);
        return (LessonContentFragment) Host.screen(activity);
    }

    /** The user grants the microphone; the answer comes back with the code that the activity sent. */
    private static void grant(Activity activity) {
        // The activity's most recent permission request is the one shadow mode made.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared. The support library may use the bits above for the
        // fragment that asked.
        assertEquals(222, asked.requestCode & 0xffff);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Returns the result with the exact code that was sent, so that it reaches the fragment
        // that asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static wordsTabletFragment tablet() {
        // Tab 2 on a tablet holds the tablet words screen.
        return (wordsTabletFragment) Host.screen(Host.start(2));
    }

    private static String title(wordsTabletFragment screen) {
        return screen.labelTitle.getText().toString();
    }

    private static ListView dialogList(wordsTabletFragment screen) {
        screen.btnLessonList.performClick();
        // Waits for the list dialog to open and fill before its list is read.
        Host.idle(1500);
        return ((LessonListDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).lessonListView.getWrappedList();
    }

    private static ListView list(Object screen) {
        // The phone list and the tablet list are both StickyListHeaders lists, and the plain
        // ListView inside each one is returned.
        if (screen instanceof wordsFragment)
            return ((wordsFragment) screen).lessonListView.getWrappedList();
        return ((wordsTabletFragment) screen).lessonListView.getWrappedList();
    }

    private static void tap(ListView list, int position) {
        // Clicks the row as a user would, passing its view, position and id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static TextView rowText(ListView list, int position) {
        return (TextView) list.getChildAt(position).findViewById(R.id.list_item_entry_title);
    }

    /** The marked row has its own background; every other row shares the plain one. */
    private static void assertMarked(ListView list, int position) {
        // Chooses two rows other than the marked one. For example, when row 2 is marked, rows 0
        // and 3 must share a background and row 2 must not.
        int a = position == 0 ? 1 : 0, b = position == 3 ? 2 : 3;
        // Checks that the two rows share the very same drawable object, not just equal-looking
        // ones.
        assertSame(background(list, a), background(list, b));
        assertNotEquals(background(list, a), background(list, position));
    }

    private static Object background(ListView list, int position) {
        // The background belongs to the title view's parent, which is the row layout.
        return ((View) rowText(list, position).getParent()).getBackground();
    }

    private static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static void shows(WebView webView, String... parts) {
        for (String part : parts)
            assertTrue(part, page(webView).contains(part));
    }

    private static void js(String call) {
        assertTrue(call, JsLog.calls.contains("javascript:" + call));
    }

    private static void link(WebView webView, String url) {
        // Unlike a list tap, a link does not check whether the client handled it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** A fling across the page: 1 right to left (next lesson), 2 left to right (previous). */
    private static void swipe(WebView webView, int direction) {
        // Worked: direction 1 runs from x 600 to 100, and direction 2 runs from x 100 to 600, both
        // at y 300.
        float from = direction == 1 ? 600 : 100, to = 700 - from;
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
        // The move event is halfway between the two points, at x 350, and the lift comes 100 ms
        // after the press.
        webView.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 300, 0));
        // Gives the swipe's lesson change time to load.
        Host.idle(50);
    }

    private static void assertNumbered(ListView list) {
        String[] rows = {"1. あ行のことば", "2. か行・さ行のことば", "3. カタカナのことば 1", "4. カタカナのことば 2"};
        for (int i = 0; i < 4; i++)
            assertEquals(rows[i], rowText(list, i).getText().toString());
        WrapperView katakana = (WrapperView) list.getChildAt(2);
        // Row 2 starts the katakana group, so it is the only row among 1 to 3 that carries a
        // section header.
        assertEquals("Katakana words", ((TextView) katakana.getHeader().findViewById(R.id.list_item_section_text)).getText().toString());
        assertFalse(((WrapperView) list.getChildAt(1)).hasHeader() || ((WrapperView) list.getChildAt(3)).hasHeader());
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert has to be showing, and it is closed afterwards so that the next alert check
        // sees a fresh dialog.
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    private static void assertPlaying(String voice) {
        assertTrue(KanaUtilities.IsPlayingAudio());
        // The voice id is the failure message, so a mismatch names the word that was expected.
        assertArrayEquals(voice, blob("Audios", voice), read(KanaUtilities.FILE_PATH + "audio_file.m4a"));
    }

    private static byte[] blob(String table, String vid) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Helpers.getSaveFilePath(RuntimeEnvironment.getApplication())
                + "/" + MyEngine.m_sWordDBPath, null, SQLiteDatabase.OPEN_READONLY);
        // Reads the VDATA blob for the given VID. Only the first matching row is used.
        Cursor c = db.rawQuery("SELECT VDATA FROM " + table + " WHERE VID = ?", new String[]{vid});
        c.moveToFirst();
        byte[] data = c.getBlob(0);
        c.close();
        db.close();
        return data;
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (java.io.IOException e) {
            // A file that cannot be read fails the test rather than throwing a checked exception.
            throw new AssertionError(e);
        }
    }
}
