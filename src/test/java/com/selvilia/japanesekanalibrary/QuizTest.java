/*
 * Robolectric tests drive the kana quiz tab and the word quiz tab the way a user would, covering
 * settings, the full-version gate, scoring, timing, the missed-item list, bookmarks, practice and
 * reset. Each test opens the activity on a tab, changes settings through the radio groups and
 * slider, and starts a quiz with Go. To learn which item is being asked, the test reads the audio
 * file the app last wrote and looks up its bytes in the word database. It then clicks the right or
 * a wrong option and checks the counts the app keeps in the user database. Calling Host.start
 * again within a test counts as the next visit, which shows which settings and statuses were kept.
 */
package com.selvilia.japanesekanalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Index i of OPTIONS and index i of MARKS refer to the same answer slot: the option's text and
     * the mark image shown beside it.
     */
    static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};
    static final int[] MARKS = {R.id.imgOption1, R.id.imgOption2, R.id.imgOption3, R.id.imgOption4};
    /**
     * Counts rows of the bookmark table; callers add a WHERE clause to this string.
     */
    static final String BOOKMARKS = "SELECT COUNT(*) FROM Table9999_99_99_99_99_99";

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void kanaQuizSettingsShowTheCountsGateTheFreeUserAndAreKept() {
        // Host.start(4) opens the kana quiz tab. Before any quiz nothing is known, so all 46
        // default kana count as not yet known and 0.0% is memorized.
        Fragment f = Host.screen(Host.start(4));
        assertEquals("Total: 46, known: 0, not yet known: 46", text(f, R.id.labelKnowWordInfo));
        assertEquals("Memorized: 0.0%", text(f, R.id.labelPercentage));
        // A free user who picks katakana gets a toast instead of the new count.
        check(f, R.id.kanaTypeSegment, R.id.btnKatakana);
        assertEquals("This is in the Pro version only.", ShadowToast.getTextOfLatestToast());
        // Go is refused with a dialog, and the settings view stays up; the same happens for
        // hiragana with the AuYing sound type.
        click(f, R.id.btnGo);
        dialog("This is available in the full version.").dismiss();
        check(f, R.id.kanaTypeSegment, R.id.btnHiragana);
        check(f, R.id.soundTypeSegment, R.id.btnAuYing);
        click(f, R.id.btnGo);
        dialog("This is available in the full version.").dismiss();
        assertEquals(View.VISIBLE, v(f, R.id.settingView).getVisibility());

        // The flag is a static field, so it stays set for the rest of this test, including later
        // Host.start calls.
        KanaUtilities.m_bIsFullVersion = true;
        check(f, R.id.kanaTypeSegment, R.id.btnKatakana);
        assertEquals("Total: 33, known: 0, not yet known: 33", text(f, R.id.labelKnowWordInfo));
        check(f, R.id.showPinyinSegment, R.id.btnHidePinyin);
        // The label shows progress plus 4 seconds: progress 16 shows 20 s, 26 shows 30 s, and 0
        // shows 4.
        slider(f).setProgress(16);
        assertEquals("Time for each question: 20 s", text(f, R.id.labelReponseTime));
        check(f, R.id.testRangeSegment, R.id.btnUnrecog);
        check(f, R.id.questionCountSegment, R.id.btn30);
        go(f);
        assertEquals("1/30", text(f, R.id.labelCurWordCount));
        // Hiding pinyin leaves the clue label invisible but still in the layout.
        assertEquals(View.INVISIBLE, v(f, R.id.labelPinyin).getVisibility());
        click(f, R.id.BtnEnd);

        // Opening the tab again shows that each segment choice, the slider and the katakana count
        // were saved.
        f = Host.screen(Host.start(4)); // the next visit
        assertEquals(R.id.btnKatakana, checked(f, R.id.kanaTypeSegment));
        assertEquals(R.id.btnAuYing, checked(f, R.id.soundTypeSegment));
        assertEquals(R.id.btnUnrecog, checked(f, R.id.testRangeSegment));
        assertEquals(R.id.btn30, checked(f, R.id.questionCountSegment));
        assertEquals(R.id.btnHidePinyin, checked(f, R.id.showPinyinSegment));
        assertEquals(16, slider(f).getProgress());
        assertEquals("Total: 33, known: 0, not yet known: 33", text(f, R.id.labelKnowWordInfo));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void kanaQuizScoresRightWrongAndTimedOutAnswersAndWritesThem() throws Exception {
        Fragment f = Host.screen(Host.start(4));
        check(f, R.id.questionCountSegment, R.id.btn10);
        // Progress 0 gives each question 4 seconds, which the idle calls below rely on.
        slider(f).setProgress(0);
        go(f);
        assertEquals("1/10", text(f, R.id.labelCurWordCount));
        // q1 is answered right and q2 wrong. q3 is left unanswered: after 4 s its right answer is
        // marked, and 2 s later the fourth question appears.
        String[] q1 = run(f, false, 1, true);
        assertEquals("2/10", text(f, R.id.labelCurWordCount));
        String[] q2 = run(f, false, 1, false);
        String[] q3 = heard(false);
        Host.idle(4000);
        assertEquals(View.VISIBLE, v(f, MARKS[find(f, q3[1])]).getVisibility());
        Host.idle(2000);
        assertEquals("4/10", text(f, R.id.labelCurWordCount));
        String[] q4 = heard(false);
        // While paused, 30 s pass without the question timing out or the counter moving.
        click(f, R.id.BtnPause);
        assertEquals("Resume", text(f, R.id.BtnPause));
        Host.idle(30000);
        assertEquals("4/10", text(f, R.id.labelCurWordCount));
        click(f, R.id.BtnPause);
        assertEquals("Pause", text(f, R.id.BtnPause));
        // Deleting the sound file and pressing Read makes heard() depend on the file being written
        // again for the same question q4.
        Files.delete(Paths.get(KanaUtilities.FILE_PATH + "audio_file.m4a"));
        click(f, R.id.BtnRead);
        assertEquals(q4[0], heard(false)[0]);
        click(f, R.id.BtnEnd);
        // The unanswered fourth question counts as not known, giving 4 total, 1 known, 3 not
        // known, and 1 of 4 = 25.0%.
        result(f, "4 1 3 25.0%");
        Host.idle(100);
        // Only q1 goes into KnowKana, under hiragana's KANA_TYPE 1; the wrong and timed-out items
        // go into DontKnowKana.
        assertEquals(1, count("SELECT COUNT(*) FROM KnowKana"));
        assertEquals(1, count("SELECT COUNT(*) FROM KnowKana WHERE KANA_TYPE=1 AND ID=?", q1[0]));
        assertEquals(2, count("SELECT COUNT(*) FROM DontKnowKana WHERE KANA_TYPE=1 AND ID IN (?,?)", q2[0], q3[0]));
        assertEquals("Total: 46, known: 1, not yet known: 45", text(f, R.id.labelKnowWordInfo));
        // 1 known out of 46 is 2.17%, which is shown rounded to 2.2%.
        assertEquals("Memorized: 2.2%", text(f, R.id.labelPercentage));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void missedKanaAreListedBookmarkedPractisedAndTheStatusReset() throws Exception {
        MainActivity a = Host.start(4);
        Fragment f = Host.screen(a);
        KanaUtilities.m_bIsFullVersion = true;
        check(f, R.id.kanaTypeSegment, R.id.btnKatakana);
        check(f, R.id.questionCountSegment, R.id.btn10);
        go(f);
        String[] q1 = run(f, false, 1, false);
        String[] q2 = run(f, false, 1, false);
        click(f, R.id.BtnEnd);
        // Two wrong answers plus the third question that was open when End was pressed: 3 total, 0
        // known.
        result(f, "3 0 3 0.0%");

        click(f, R.id.btnDetail);
        Host.idle(100);
        // The missed list is shown as a dialog fragment with the tag "dialog".
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Kana you missed", text(d, R.id.txtTitle));
        ListView list = (ListView) v(d, R.id.myListView);
        assertEquals(2, list.getCount());
        // Row 1 is built straight from the adapter and holds the second missed item, q2.
        View row1 = list.getAdapter().getView(1, null, list);
        assertEquals(q2[1], ((TextView) row1.findViewById(R.id.kanaTitle)).getText().toString());
        // Tapping row 0 plays q1's sound, which heard() reads back.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(q1[0], heard(false)[0]);
        // The tablet keeps a katakana bookmark under its hiragana id, as its bookmark list pairs them.
        String h1 = String.valueOf(Integer.parseInt(q1[0]) - 46), h2 = String.valueOf(Integer.parseInt(q2[0]) - 46);
        row1.findViewById(R.id.btnBookmark).performClick();
        // The bookmark stores the kana and its romaji joined by ";;".
        assertEquals(1, count(BOOKMARKS + " WHERE ID=? AND KANA=? AND KANA_TYPE=1", h2, q2[1] + ";;" + q2[2]));
        // Bookmark-all adds both missed kana, and Remove clears the table again.
        click(d, R.id.btnAllBookmark);
        assertEquals(2, count(BOOKMARKS));
        assertEquals(2, count(BOOKMARKS + " WHERE ID IN (?,?) AND KANA_TYPE=1", h1, h2));
        click(d, R.id.btnRemoveBookmark);
        assertEquals(0, count(BOOKMARKS));
        click(d, R.id.btnBack);
        Host.idle(100);
        assertFalse(d.getDialog() != null && d.getDialog().isShowing());

        // Practice asks only the two missed kana; answering both right gives 100.0%.
        click(f, R.id.btnPracticeWrong);
        Host.idle(1000);
        assertEquals("1/2", text(f, R.id.labelCurWordCount));
        run(f, false, 1, true, true);
        result(f, "2 2 0 100.0%");
        Host.idle(100);
        // The katakana quiz records its statuses under KANA_TYPE 2 with the item's own ids, not
        // the shifted ids the bookmarks use.
        assertEquals(2, count("SELECT COUNT(*) FROM KnowKana WHERE KANA_TYPE=2 AND ID IN (?,?)", q1[0], q2[0]));
        click(f, R.id.btnDone);
        Host.idle(100);
        assertEquals(View.VISIBLE, v(f, R.id.settingView).getVisibility());
        assertEquals("Total: 46, known: 2, not yet known: 44", text(f, R.id.labelKnowWordInfo));

        check(f, R.id.testRangeSegment, R.id.btnUnrecog);
        check(f, R.id.questionCountSegment, R.id.btn50);
        // Reset needs confirmation in a dialog that names the script and sound type; it empties
        // KnowKana.
        click(f, R.id.btnReset);
        press(dialog("Reset what you have memorized of Katakana, Seion?"));
        assertEquals(0, count("SELECT COUNT(*) FROM KnowKana"));
        assertEquals("Total: 46, known: 0, not yet known: 46", text(f, R.id.labelKnowWordInfo));
        // The 50 choice yields 46 questions, because that is every kana not yet known after the
        // reset.
        go(f); // the questions are drawn from the reset statuses
        assertEquals("1/46", text(f, R.id.labelCurWordCount));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void wordQuizIsForTheFullVersionAndScoresListsPractisesAndResetsWords() throws Exception {
        MainActivity a = Host.start(5);
        Fragment f = Host.screen(a);
        // In the word quiz, Go is gated for free users even with the default settings.
        click(f, R.id.btnGo);
        dialog("This is available in the full version.").dismiss();
        Host.idle(1000);
        assertEquals(View.VISIBLE, v(f, R.id.settingView).getVisibility());

        KanaUtilities.m_bIsFullVersion = true;
        check(f, R.id.kanaTypeSegment, R.id.btnAllKana);
        assertEquals("Total: 142, known: 0, not yet known: 142", text(f, R.id.labelKnowWordInfo));
        // The 50 choice keeps its label "50" here, because all scripts together hold 142 words.
        assertEquals("50", text(f, R.id.btn50));
        check(f, R.id.questionCountSegment, R.id.btn10);
        check(f, R.id.readingTimesSegment, R.id.btn2);
        slider(f).setProgress(0);
        go(f);
        assertEquals("1/10", text(f, R.id.labelCurWordCount));
        Host.idle(1500);
        // With two readings chosen, audio is playing again 1.5 s after the quiz starts.
        assertTrue(KanaUtilities.IsPlayingAudio()); // read a second time
        // In word mode, column 2 is the translation given as the answer, and the word itself is
        // the clue.
        String[] q1 = run(f, true, 2, true);
        run(f, true, 2, false);
        String[] q3 = heard(true);
        Host.idle(4000);
        assertEquals(View.VISIBLE, v(f, MARKS[find(f, q3[2])]).getVisibility());
        Host.idle(2000);
        assertEquals("4/10", text(f, R.id.labelCurWordCount));
        click(f, R.id.BtnEnd);
        result(f, "4 1 3 25.0%");
        Host.idle(100);
        assertEquals(1, count("SELECT COUNT(*) FROM KnowWord"));
        // Words are keyed by WORD_NUMBER together with their own KANA_TYPE, which heard() returns
        // as the fourth field.
        assertEquals(1, count("SELECT COUNT(*) FROM KnowWord WHERE WORD_NUMBER=? AND KANA_TYPE=?", q1[0], q1[3]));

        click(f, R.id.btnDetail);
        Host.idle(100);
        Fragment d = a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Words you missed", text(d, R.id.txtTitle));
        // The word list dialog hides the button bar that holds the bookmark buttons in the kana
        // list.
        assertEquals(View.GONE, v(d, R.id.layoutButtonBar).getVisibility());
        ListView list = (ListView) v(d, R.id.myListView);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(q3[2], ((TextView) row.findViewById(R.id.Translation)).getText().toString());
        // Tapping row 1 replays the timed-out q3.
        list.performItemClick(row, 1, 1);
        assertEquals(q3[0], heard(true)[0]);
        click(d, R.id.btnBack);
        Host.idle(100);

        click(f, R.id.btnPracticeWrong);
        Host.idle(1000);
        assertEquals("1/2", text(f, R.id.labelCurWordCount));
        run(f, true, 2, true, true);
        result(f, "2 2 0 100.0%");
        Host.idle(100);
        // q1 plus the two practised words gives 3 known words.
        assertEquals(3, count("SELECT COUNT(*) FROM KnowWord"));
        click(f, R.id.btnDone);
        Host.idle(100);
        assertEquals("Total: 142, known: 3, not yet known: 139", text(f, R.id.labelKnowWordInfo));
        click(f, R.id.btnReset);
        press(dialog("Reset what you have memorized of All?"));
        assertEquals(0, count("SELECT COUNT(*) FROM KnowWord"));
        // Reset moves every word, including the ones not known before, into DontKnowWord.
        assertEquals(142, count("SELECT COUNT(*) FROM DontKnowWord"));
        assertEquals("Total: 142, known: 0, not yet known: 142", text(f, R.id.labelKnowWordInfo));

        // These changes are made just before the next visit, to show they are saved without
        // starting a quiz.
        check(f, R.id.answerDisplaySegment, R.id.btnAnswerWord);
        slider(f).setProgress(26);
        f = Host.screen(Host.start(5)); // the next visit
        assertEquals(R.id.btnAllKana, checked(f, R.id.kanaTypeSegment));
        assertEquals(R.id.btn2, checked(f, R.id.readingTimesSegment));
        assertEquals(R.id.btnAnswerWord, checked(f, R.id.answerDisplaySegment));
        assertEquals("Time for each question: 30 s", text(f, R.id.labelReponseTime));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void questionCountChoicesFollowTheAvailableItems() {
        MainActivity a = Host.start(4);
        Fragment f = Host.screen(a);
        KanaUtilities.m_bIsFullVersion = true;
        // With ids 93 to 97 of type 3 known, the JuoYing counts below show 5 known and 20 not
        // known out of 25.
        know(3, 93, 97);
        assertEquals("46", text(f, R.id.btn50));
        // With only 46 hiragana available, the 50 button is labelled and asks 46 instead.
        asks(f, R.id.btn50, 46);
        asks(f, R.id.btn30, 30);
        check(f, R.id.testRangeSegment, R.id.btnRecog);
        // No hiragana of the current type is known, so the recognized range offers 0 questions and
        // Go is disabled.
        asks(f, 0, 0);
        check(f, R.id.soundTypeSegment, R.id.btnJuoYing);
        assertEquals("Total: 25, known: 5, not yet known: 20", text(f, R.id.labelKnowWordInfo));
        asks(f, 0, 5);
        check(f, R.id.testRangeSegment, R.id.btnUnrecog);
        asks(f, 0, 20);
        check(f, R.id.kanaTypeSegment, R.id.btnKatakana);
        check(f, R.id.soundTypeSegment, R.id.btnAuYing);
        asks(f, R.id.btn50, 33);
        asks(f, R.id.btn10, 10);

        f = tab(a, 5);
        asks(f, R.id.btn50, 50); // 71 words of each script
        check(f, R.id.kanaTypeSegment, R.id.btnKatakana);
        asks(f, R.id.btn10, 10);
        check(f, R.id.kanaTypeSegment, R.id.btnAllKana);
        asks(f, R.id.btn30, 30);
        check(f, R.id.testRangeSegment, R.id.btnRecog);
        asks(f, 0, 0);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void answersMoveItemsBetweenKnownAndNotKnownUnderTheirOwnType() throws Exception {
        MainActivity a = Host.start(4);
        Fragment f = Host.screen(a);
        KanaUtilities.m_bIsFullVersion = true;
        // Marks all 33 katakana of type 6 as known before the quiz.
        know(6, 301, 333);
        check(f, R.id.kanaTypeSegment, R.id.btnKatakana);
        check(f, R.id.soundTypeSegment, R.id.btnAuYing);
        check(f, R.id.testRangeSegment, R.id.btnRecog);
        // In the recognized range, one wrong answer moves that kana back to DontKnowKana under
        // type 6.
        String[] q1 = quiz(f, R.id.btn10, false, 1, false, true);
        assertEquals(1, count("SELECT COUNT(*) FROM DontKnowKana WHERE KANA_TYPE=6 AND ID=?", q1[0]));
        assertEquals(32, count("SELECT COUNT(*) FROM KnowKana WHERE KANA_TYPE=6"));
        assertEquals("Total: 33, known: 32, not yet known: 1", text(f, R.id.labelKnowWordInfo));
        check(f, R.id.testRangeSegment, R.id.btnUnrecog);
        // The not-known range now holds only that kana, and a right answer returns it to KnowKana.
        assertEquals(q1[0], quiz(f, 0, false, 1, true)[0]);
        assertEquals(33, count("SELECT COUNT(*) FROM KnowKana WHERE KANA_TYPE=6"));

        f = tab(a, 5);
        check(f, R.id.kanaTypeSegment, R.id.btnAllKana);
        // One right and one wrong answer leave exactly w1 known. The recognized quiz then asks
        // only w1, and a wrong answer moves it back under the same type.
        String[] w1 = quiz(f, 0, true, 2, true, false);
        String type = w1[3];
        assertEquals(1, count("SELECT COUNT(*) FROM KnowWord WHERE WORD_NUMBER=? AND KANA_TYPE=?", w1[0], type));
        check(f, R.id.testRangeSegment, R.id.btnRecog);
        quiz(f, 0, true, 2, false);
        assertEquals(0, count("SELECT COUNT(*) FROM KnowWord"));
        assertEquals(1, count("SELECT COUNT(*) FROM DontKnowWord WHERE WORD_NUMBER=? AND KANA_TYPE=?", w1[0], type));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyQuestionOffersFourDistinctAnswersOneOfThemRight() throws Exception {
        MainActivity a = Host.start(4);
        Fragment f = Host.screen(a);
        KanaUtilities.m_bIsFullVersion = true;
        for (int kana : new int[] {R.id.btnHiragana, R.id.btnKatakana})
            for (int sound : new int[] {R.id.btnChingYing, R.id.btnJuoYing, R.id.btnAuYing}) {
                check(f, R.id.kanaTypeSegment, kana);
                check(f, R.id.soundTypeSegment, sound);
                // When the count choice is hidden, the quiz covers its set count; 10 or 25 right
                // answers are given, and quiz() ends any questions left.
                boolean choice = v(f, R.id.selectquestionCountLayout).getVisibility() == View.VISIBLE;
                quiz(f, choice ? R.id.btn10 : 0, false, 1, all(choice ? 10 : 25));
            }
        f = tab(a, 5);
        check(f, R.id.kanaTypeSegment, R.id.btnAllKana);
        quiz(f, R.id.btn50, true, 2, all(50));
        // With the answer shown as the word, the translation becomes the clue, so column 1 is the
        // answer.
        check(f, R.id.answerDisplaySegment, R.id.btnAnswerWord);
        quiz(f, 0, true, 1, all(50));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void tabletWordQuizKeepsItsTimeBlinksInMillisecondsAndEndsForGood() throws Exception {
        MainActivity a = Host.start(5);
        Fragment f = tablet(a);
        slider(f).setProgress(0);
        // Replacing the fragment again counts as the next visit, so the tablet label shows the
        // saved 4 s as a bare number.
        f = tablet(a); // the next visit
        assertEquals("4", text(f, R.id.labelReponseTime));
        go(f);
        // The tablet quiz runs on timer threads, so real time must pass instead of only idling the
        // looper.
        click(f, OPTIONS[tabletAnswer(f)]);
        realTime(2500); // the mark blinks for 2 s, then the next question
        assertEquals("2/10", text(f, R.id.labelCurWordCount));
        realTime(4500); // 4 s without an answer: the answer blinks, and a late tap scores nothing
        ImageView mark = (ImageView) v(f, MARKS[tabletAnswer(f)]);
        // The timed-out answer is marked with the hint image rather than the right or wrong mark.
        assertEquals(R.drawable.hint_option, shadowOf(mark.getDrawable()).getCreatedFromResId());
        click(f, OPTIONS[tabletAnswer(f)]);
        realTime(2500);
        assertEquals("3/10", text(f, R.id.labelCurWordCount));
        click(f, OPTIONS[tabletAnswer(f)]);
        click(f, R.id.BtnEnd); // while the mark blinks
        realTime(2500);
        // Pressing End while the mark blinks stops the move to the next question and stops the
        // audio.
        assertEquals("3/10", text(f, R.id.labelCurWordCount));
        assertFalse(KanaUtilities.IsPlayingAudio());
        // One right, one timed out, one right: 2 of 3 known is 66.7%.
        assertEquals("2 1 66.7% done.", text(f, R.id.labelResultKnowCount) + " "
                + text(f, R.id.labelResultDontKnowCount) + " " + text(f, R.id.labelResultPecentage));
        click(f, R.id.btnDone);
        go(f);
        click(f, R.id.BtnEnd); // while the word is read
        assertFalse(KanaUtilities.IsPlayingAudio());
    }

    /** Shows the tablet word quiz in the tab content, as a new visit. */
    private static Fragment tablet(MainActivity a) {
        // commitNow installs the fragment at once, so Host.screen finds it after the short idle.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new wordTestTabletFragment()).commitNow();
        Host.idle(500);
        return Host.screen(a);
    }

    /** The option showing the answer to the word heard. */
    private static int tabletAnswer(Fragment f) throws Exception {
        // The tablet numbers its options as "1.answer" with no space, unlike the phone's "1.
        // answer" format that find() expects.
        String answer = heard(true)[2];
        for (int i = 0; i < 4; i++)
            if (text(f, OPTIONS[i]).equals((i + 1) + "." + answer)) return i;
        throw new AssertionError(answer);
    }

    /** Lets the given time pass for the quiz's timer threads too. */
    private static void realTime(long ms) throws InterruptedException {
        // Each 50 ms slice both sleeps for real and idles, so 2500 ms takes 50 rounds and both
        // background threads and the main looper make progress.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            Host.idle(50);
        }
    }

    /** Checks the count shown for the choice (0: the one count offered), and that Go asks that many. */
    private static void asks(Fragment f, int choice, int n) {
        // With choice 0, no count is chosen; the label stating the single offered count is read
        // instead.
        if (choice != 0) check(f, R.id.questionCountSegment, choice);
        else assertEquals(n + " questions", text(f, R.id.labelQuestionCount));
        assertEquals(n > 0, v(f, R.id.btnGo).isEnabled());
        // For 0 questions, Go is only checked to be disabled; otherwise the quiz is started, ended
        // at once and left with Done.
        if (n == 0) return;
        go(f);
        assertEquals("1/" + n, text(f, R.id.labelCurWordCount));
        click(f, R.id.BtnEnd);
        Host.idle(100);
        click(f, R.id.btnDone);
    }

    /** Runs a quiz to its result (ended after the given answers) and back; returns the first item. */
    private static String[] quiz(Fragment f, int choice, boolean word, int col, boolean... right) throws Exception {
        if (choice != 0) check(f, R.id.questionCountSegment, choice);
        go(f);
        String[] first = run(f, word, col, right);
        // If the answers finished the quiz, the practice view is already gone, and End is not
        // pressed again.
        if (v(f, R.id.practiceView).getVisibility() == View.VISIBLE)
            click(f, R.id.BtnEnd);
        Host.idle(100);
        click(f, R.id.btnDone);
        Host.idle(100);
        return first;
    }

    /**
     * Answers questions right or wrong, as a user who hears the item; checks the clue shown and the
     * four answers (column col of heard()) of each. Returns the first item.
     */
    private static String[] run(Fragment f, boolean word, int col, boolean... right) throws Exception {
        // The first item is read before answering, because each answer moves on to a new question
        // and a new sound.
        String[] first = heard(word);
        for (boolean r : right) {
            String[] q = heard(word);
            // q[3 - col] is the clue: for kana with col 1 it is the romaji under labelPinyin; for
            // words with col 2 it is the word itself.
            assertEquals(q[3 - col], text(f, word ? R.id.labelWord : R.id.labelPinyin));
            int i = find(f, q[col]);
            // A wrong answer takes the next slot around: for a right answer in slot 3, slot 0 is
            // clicked. The 2.5 s idle lets the mark blink before the next question.
            click(f, OPTIONS[r ? i : (i + 1) % 4]);
            Host.idle(2500);
        }
        return first;
    }

    /** The option showing the answer; also checks that the four are numbered and distinct. */
    private static int find(Fragment f, String answer) {
        Set<String> seen = new HashSet<>();
        int found = -1;
        for (int i = 0; i < 4; i++) {
            String t = text(f, OPTIONS[i]);
            // Options read as "1. ", "2. " and so on, and substring(3) drops that prefix. A
            // repeated answer text makes seen.add return false and fails the test.
            assertTrue(t.startsWith((i + 1) + ". ") && seen.add(t.substring(3)));
            if (t.substring(3).equals(answer)) found = i;
        }
        assertTrue(answer, found >= 0);
        return found;
    }

    /** The item whose sound was last written out: {id, kana or word, romaji or translation[, word's kana type]}. */
    private static String[] heard(boolean word) throws Exception {
        // The app writes the sound it plays to this file, and its bytes are matched exactly
        // against VDATA, so a question whose sound is not in the table makes simpleQueryForString
        // throw.
        byte[] b = Files.readAllBytes(Paths.get(KanaUtilities.FILE_PATH + "audio_file.m4a"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Helpers.getSaveFilePath(RuntimeEnvironment.getApplication()) + "/" + MyEngine.m_sWordDBPath, null, SQLiteDatabase.OPEN_READONLY);
        // Words join Audios, and kana join Audios2. The row is joined with ";" and split back into
        // three or four fields.
        SQLiteStatement st = db.compileStatement(word
                ? "SELECT w.ID||';'||w.WORD||';'||w.ENG_TRANSLATION||';'||w.KANA_TYPE FROM Words w, Audios a WHERE a.VID=w.AUDIO_ID AND a.VDATA=?"
                : "SELECT k.ID||';'||k.KANA||';'||k.PINYIN FROM Kanas k, Audios2 a WHERE a.VID=k.AUDIO_ID AND a.VDATA=?");
        st.bindBlob(1, b);
        String r = st.simpleQueryForString();
        db.close();
        return r.split(";");
    }

    /**
     * An answer array of n right answers for run() and quiz().
     */
    private static boolean[] all(int n) {
        boolean[] right = new boolean[n];
        Arrays.fill(right, true);
        return right;
    }

    /**
     * Opens the user database read-write at the path UserDataAccess gives; each caller closes it.
     */
    private static SQLiteDatabase userDb() {
        return SQLiteDatabase.openDatabase(new UserDataAccess(RuntimeEnvironment.getApplication()).db_path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Moves kana first..last of a type into KnowKana, as earlier quizzes would have. */
    private static void know(int type, int first, int last) {
        SQLiteDatabase db = userDb();
        Object[] args = {type, first, last};
        // Inserting before deleting copies the rows while they still exist in DontKnowKana.
        db.execSQL("INSERT INTO KnowKana SELECT KANA_TYPE, ID FROM DontKnowKana WHERE KANA_TYPE=? AND ID BETWEEN ? AND ?", args);
        db.execSQL("DELETE FROM DontKnowKana WHERE KANA_TYPE=? AND ID BETWEEN ? AND ?", args);
        db.close();
    }

    /**
     * Runs a one-value query with string bindings and returns the first column of the first row.
     */
    private static int count(String sql, String... args) {
        SQLiteDatabase db = userDb();
        Cursor cur = db.rawQuery(sql, args);
        cur.moveToFirst();
        int n = cur.getInt(0);
        cur.close();
        db.close();
        return n;
    }

    /** The dialog shown last, checked to show the message. */
    private static Dialog dialog(String message) {
        Host.idle(100);
        // Only the most recent dialog is checked, and it must still be showing with exactly this
        // message.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    private static void press(Dialog d) {
        // Confirmation dialogs may come from the support library or the platform, so both button
        // lookups are tried.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
    }

    private static Fragment tab(MainActivity a, int tab) {
        // Switches tabs through the shared static tab host, then returns the fragment now on
        // screen.
        KanaUtilities.mTabHost.setCurrentTab(tab);
        Host.idle(100);
        return Host.screen(a);
    }

    private static void go(Fragment f) {
        click(f, R.id.btnGo);
        // The 1 s idle gives the first question time to appear and its sound time to be written.
        Host.idle(1000);
    }

    private static void check(Fragment f, int group, int button) {
        ((RadioGroup) v(f, group)).check(button);
        Host.idle(100);
    }

    /** The result shown: total, known, not known, percentage. */
    private static void result(Fragment f, String shown) {
        assertEquals(View.VISIBLE, v(f, R.id.resultView).getVisibility());
        assertEquals(shown, text(f, R.id.labelResultTotalQuestion) + " " + text(f, R.id.labelResultKnowCount) + " "
                + text(f, R.id.labelResultDontKnowCount) + " " + text(f, R.id.labelResultPecentage));
    }

    private static int checked(Fragment f, int group) {
        return ((RadioGroup) v(f, group)).getCheckedRadioButtonId();
    }

    private static SeekBar slider(Fragment f) {
        return (SeekBar) v(f, R.id.responseTimeSlider);
    }

    private static void click(Fragment f, int id) {
        // A disabled control fails the test instead of being clicked anyway.
        assertTrue(v(f, id).isEnabled());
        v(f, id).performClick();
    }

    private static View v(Fragment f, int id) {
        // Looks views up under the fragment's root, so the fragment must have its view created.
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) v(f, id)).getText().toString();
    }
}
