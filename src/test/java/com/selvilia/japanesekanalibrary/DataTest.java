/*
 * Starts MainActivity under Robolectric so that its setUp copies the shipped word database and
 * creates the user database. The tests then read both databases through kanaDataAccess and
 * UserDataAccess and check fixed counts and contents. Each test starts its own activity on the
 * Kana tab.
 */
package com.selvilia.japanesekanalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvilia.japanesekanalibrary.data.AudioData;
import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.japanesekanalibrary.data.MainGroupData;
import com.selvilia.japanesekanalibrary.data.SentenceData;
import com.selvilia.japanesekanalibrary.data.WordData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shipped databases, put in place by the start and read through the program's own classes. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    @Test
    public void wordDatabaseHoldsLessonsKanaAndSongs() {
        MainActivity activity = Host.start(0);
        kanaDataAccess words = new kanaDataAccess(activity);

        List<MainGroupData> groups = new ArrayList<>();
        words.readGroupList(groups);
        // Two main groups are expected, each with at least two subgroups.
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).arraySubGroup.size() >= 2 && groups.get(1).arraySubGroup.size() >= 2);

        List<WordData> lesson = new ArrayList<>();
        // The last argument picks the translation language, and the test expects the first word's
        // translation to differ between language 1 and language 2.
        assertTrue(words.readWordsByTags(groups.get(0).arraySubGroup.get(0).get_sTags(), lesson, 1) >= 4);
        String english = lesson.get(0).get_sTranslation();
        words.readWordsByTags(groups.get(0).arraySubGroup.get(0).get_sTags(), lesson, 2);
        assertTrue(!lesson.get(0).get_sTranslation().equals(english));

        KanaLessonData ka = new KanaLessonData();
        // Kana 8 reads back five entries, itself and four neighbours, and its next kana in the row
        // is given starting with id 9.
        assertEquals(5, words.readKanaLesson("8", ka)); // く: itself and its four neighbours
        assertEquals("ku", ka.get_sPinyin());
        assertTrue(ka.get_sNextKanaAtRow().startsWith("9;"));
        // Each id from 1 to 142 must name a word that is found with result 0 and whose text
        // contains the kana. On failure, the message shows the id and the word.
        for (int id = 1; id <= 142; id++) { // every seion and dakuon names a word that holds it
            KanaLessonData kana = new KanaLessonData();
            words.readKanaLesson(String.valueOf(id), kana);
            WordData word = new WordData();
            assertEquals(0, words.readWordData(kana.get_sWordID(), word, 1));
            assertTrue(id + " " + word.get_sWord(), word.get_sWord().contains(kana.get_sKana()));
        }

        // The Words table has a Tag column but no NOTE column.
        assertTrue(words.checkForField("Words", "Tag"));
        assertFalse(words.checkForField("Words", "NOTE"));

        List<AudioData> songs = new ArrayList<>();
        // The sound-type-1 list is expected to hold two songs, and lesson 1 at least three
        // sentences.
        assertEquals(2, words.readAudioDatas(1, songs));
        List<SentenceData> lines = new ArrayList<>();
        assertTrue(words.readSentencesByLessons("1", lines, 1) >= 3);
    }

    @Test
    public void userDatabaseCountsEveryKanaAndWordAsUnknown() {
        MainActivity activity = Host.start(0);
        UserDataAccess user = new UserDataAccess(activity);
        // Totals expected from a freshly created user database, in which every kana and word still
        // counts as unknown.
        assertEquals(46, user.getTotalKanaNumber(3, 1));
        assertEquals(0, user.getTotalKanaNumber(2, 1));
        assertEquals(208, user.getTotalKanaNumber(3, 0));
        assertEquals(142, user.getTotalWordNumber(3, 0));
    }
}
