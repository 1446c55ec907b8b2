/*
 * Runs a timed multiple-choice kana word quiz in one fragment with three panels: settings,
 * practice and results. onCreateView restores saved settings, loads the word table and posts
 * prepareQuestions, which filters, shuffles and trims the words to ask. Go then shows each word
 * with four answer options, one of them correct. Answer timeouts and the end of each
 * correct-option blink call answerTimeOut, which moves on until showResult. showResult posts a
 * write of changed memorized flags to the user database and, once that is done, rebuilds the
 * question set and re-enables the settings controls. Timer tasks run off the UI thread and only
 * send numbered messages to timerHandler, which does the view work.
 */
package com.selvilia.japanesekanalibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener for every button and option label and as the response-time
 * slider listener; onClick dispatches on the view ID.
 */
public class wordTestTabletFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;

    Button btnGo, btnEnd, btnPause, btnNext, btnDone;
    RadioButton btn10;

    TextView labelCurWordCount, labelWord, labelReponseTime;
    TextView labelResultKnowCount, labelResultDontKnowCount, labelResultPecentage;

    SegmentedRadioGroup kanaTypeSegment, readingTimesSegment, testRangeSegment, questionCountSegment, answerDisplaySegment;

    TextView txtOption1, txtOption2, txtOption3, txtOption4;
    ImageView imgOption1, imgOption2, imgOption3, imgOption4;

    SeekBar responseTimeSlider;

    /**
     * Every word of the chosen kana type in the translation language, with memorized flags applied
     * by loadWordTable; questions are drawn from it and so are the wrong answer options.
     */
    final List<WordData> m_wordTable = new ArrayList<>();
    /**
     * The words asked in the current test, after filtering by test range, shuffling and trimming;
     * entries are the same objects taken from m_wordTable, and m_iCurQuestionIndex indexes into
     * it.
     */
    final List<WordData> m_arrayWord = new ArrayList<>();

    /**
     * Appended only while its size does not exceed the current question index, so a second outcome
     * for the same question is not added and the first one recorded wins.
     */
    final List<Integer> m_arrayCorrectStatus = new ArrayList<>();//keep the memorization status of the words. 1 for memorized, 0 for not memorized
    final List<Integer> m_arrayWordNumberOfWrongWord = new ArrayList<>();
    final List<Integer> m_arrayRandomWordIndex = new ArrayList<>();

    int	m_iKanaType;		//0 for all, 1 for hiragana, 2 for katakana
    int	m_iQuestionType;	//0 for word = > meaning, 1 for meaning = > word
    /**
     * Totals read from the user database with selectors 2 and 3, the codes the test range also
     * uses for memorized and not memorized words; they feed the btn10 count and the 30-word
     * fallback.
     */
    int	m_iKnowWordCount;
    int	m_iDontKnowWordCount;
    /**
     * Seconds per question, 4 to 15 from the slider; 0 means setQuestion starts no answer timer
     * and a tap shows the Next button instead.
     */
    int m_iAnswerTime;//seconds
    int m_iCurQuestionIndex=0;
    /**
     * Slot 0 to 3 of the correct option in the current question, as returned by
     * prepareAnswerOptions; setCorrectOption and the labelTap methods compare against it.
     */
    int m_iCorrectOptionIndex;
    int	m_iAnswerCorrectCount=0;
    int m_iQuestionCountType;//0 for up to 10, 1 for 30, 2 for 50
    /**
     * Question count offered by the btn10 choice: the word count for the current range, capped at
     * 10.
     */
    int m_iMinimumQuestionCount;
    int m_iTotalQuestion;
    int m_iReadWordTimes;//times of read the word in one question
    int m_iSelectedWordType;
    /**
     * Status 1 means a tap is still scored. Status 2 and 3 block further taps, and 3 makes the
     * next timeout advance.
     */
    int m_iPracticeStatus;//1 = waiting for answer..., 2 = answer recorded, 3 = waiting for delay
    int m_iReadCount;
    /**
     * Set when a question is shown; the labelTap methods use it to work out how much of the answer
     * time is left.
     */
    Date m_QuestionStartTime = new Date();
    /**
     * Remaining blink ticks per option, set to 5 by each setCorrectOption method and counted down
     * by the matching handleTimerHint every 400 ms.
     */
    int countdown1, countdown2, countdown3, countdown4;

    boolean m_bMemorizedStatusChanged;

    /**
     * hand posts settings-driven work with a 100 ms delay so it runs on a later turn of the main
     * loop than the change that caused it; delayedStartTimerHandler only starts the first
     * question.
     */
    Handler hand = new Handler();
    final Handler delayedStartTimerHandler = new Handler();
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the fragment and handleMessage runs there. Timer tasks send 11 to 14 for a blink tick of
     * option 1 to 4 and 91 for an answer timeout.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case 11:
                    handleTimerHint1();
                    break;
                case 12:
                    handleTimerHint2();
                    break;
                case 13:
                    handleTimerHint3();
                    break;
                case 14:
                    handleTimerHint4();
                    break;
                case 91:
                    answerTimeOut();
                    break;
            }
        }
    };
    /**
     * At most one answer timeout is tracked; each path that schedules a new one first cancels the
     * previous one or finds it null.
     */
    private TimerTask m_AnswerTimeTimer = null;
    /**
     * One blink task per option, replaced on each tick, so holding it lets setQuestion and
     * clickEnd cancel whichever tick is pending.
     */
    private TimerTask timerHint1 = null;
    private TimerTask timerHint2 = null;
    private TimerTask timerHint3 = null;
    private TimerTask timerHint4 = null;

    /**
     * Saves the chosen kana type as a string, reloads the word table for it in the current
     * translation language, refreshes the known and unknown totals and the btn10 label, and then
     * rebuilds the question set.
     */
    private RadioGroup.OnCheckedChangeListener kanaTypeSegmentChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.btnAllKana)
                m_iKanaType = 0;
            else if (i == R.id.btnHiragana)
                m_iKanaType = 1;
            else if (i == R.id.btnKatakana)
                m_iKanaType = 2;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("WordTestKanaType", String.valueOf(m_iKanaType));
            editor.apply();

            loadWordTable(m_iKanaType, KanaUtilities.getTransLanguage(getActivity()), m_wordTable);
            updateQuestionCountInfo();
            hand.postDelayed(runPrepareQuestions, 100);
        }
    };

    /**
     * setQuestion and clickPause play the word audio only when this value is above 0; the choice
     * is saved right away and the question set is rebuilt.
     */
    private RadioGroup.OnCheckedChangeListener readingTimesSegmentChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.btn0)
                m_iReadWordTimes = 0;
            else if (i == R.id.btn1)
                m_iReadWordTimes = 1;
            else if (i == R.id.btn2)
                m_iReadWordTimes = 2;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("WordTestReadTimes", String.valueOf(m_iReadWordTimes));
            editor.apply();
            hand.postDelayed(runPrepareQuestions, 100);
        }
    };

    private RadioGroup.OnCheckedChangeListener answerDisplaySegmentChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
        }
    };

    /**
     * Range codes are 1 for all words, 2 for memorized and 3 for not memorized, matching the
     * filter in prepareRandomWordIndex.
     */
    private RadioGroup.OnCheckedChangeListener testRangeSegmentChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.btnAll)
                m_iSelectedWordType = 1;
            else if (i == R.id.btnRecog)
                m_iSelectedWordType = 2;
            else if (i == R.id.btnUnrecog)
                m_iSelectedWordType = 3;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("WordTestTestRange", String.valueOf(m_iSelectedWordType));
            editor.apply();

            // Go and both segments stay disabled until donePrepareWordsForPractice, run from the
            // posted prepareQuestions, enables them again, so Go cannot be tapped while the list
            // is being rebuilt.
            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);
            kanaTypeSegment.setEnabled(false);

            // Uses the totals already loaded; unlike a kana type change, this does not query the
            // database again.
            setMinimumQuestionCount();
            hand.postDelayed(runPrepareQuestions, 100);
        }
    };

    /**
     * The count choice is not saved here; clickGo writes it when a test starts. Code 0 is the
     * btn10 choice, 1 is 30 and 2 is 50.
     */
    private RadioGroup.OnCheckedChangeListener questionCountSegmentChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.btn10)
                m_iQuestionCountType = 0;
            else if (i == R.id.btn30)
                m_iQuestionCountType = 1;
            else if (i == R.id.btn50)
                m_iQuestionCountType = 2;
            hand.postDelayed(runPrepareQuestions, 100);
        }
    };

    public wordTestTabletFragment() {
    }

    /**
     * These runnables let hand post the steps; updateMemorizeStatusOfWords posts
     * runDoneUpdatingMemorizeStatus once its database writes return.
     */
    private Runnable runDoneUpdatingMemorizeStatus = new Runnable() {
        public void run() {
            doneUpdatingMemorizeStatus();
        }
    };

    Runnable runUpdateMemorizeStatusOfWords = new Runnable() {
        public void run() {
            updateMemorizeStatusOfWords();
        }
    };

    Runnable runPrepareQuestions = new Runnable() {
        public void run() {
            prepareQuestions();
        }
    };

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Builds the three panels, wires the listeners, restores saved settings and starts the first
     * question-set build. Listeners are attached before the saved choices are checked, so
     * restoring a choice can run its listener as well.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.word_test_tablet, container, false);

        settingView = (LinearLayout)view.findViewById(R.id.settingView);
        practiceView = (LinearLayout)view.findViewById(R.id.practiceView);
        resultView = (LinearLayout)view.findViewById(R.id.resultView);

        labelCurWordCount = (TextView)view.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView)view.findViewById(R.id.labelWord);
        labelReponseTime = (TextView)view.findViewById(R.id.labelReponseTime);
        labelResultKnowCount = (TextView)view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView)view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView)view.findViewById(R.id.labelResultPecentage);

        txtOption1 = (TextView)view.findViewById(R.id.txtOption1);
        txtOption2 = (TextView)view.findViewById(R.id.txtOption2);
        txtOption3 = (TextView)view.findViewById(R.id.txtOption3);
        txtOption4 = (TextView)view.findViewById(R.id.txtOption4);

        imgOption1 = (ImageView)view.findViewById(R.id.imgOption1);
        imgOption2 = (ImageView)view.findViewById(R.id.imgOption2);
        imgOption3 = (ImageView)view.findViewById(R.id.imgOption3);
        imgOption4 = (ImageView)view.findViewById(R.id.imgOption4);
        txtOption1.setOnClickListener(this);
        txtOption2.setOnClickListener(this);
        txtOption3.setOnClickListener(this);
        txtOption4.setOnClickListener(this);
        // The mark images start hidden; setCorrectOption and the wrong-answer path of the labelTap
        // methods reveal them.
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        kanaTypeSegment = (SegmentedRadioGroup)view.findViewById(R.id.kanaTypeSegment);
        kanaTypeSegment.setOnCheckedChangeListener(kanaTypeSegmentChange);

        readingTimesSegment = (SegmentedRadioGroup)view.findViewById(R.id.readingTimesSegment);
        readingTimesSegment.setOnCheckedChangeListener(readingTimesSegmentChange);

        answerDisplaySegment = (SegmentedRadioGroup)view.findViewById(R.id.answerDisplaySegment);
        answerDisplaySegment.setOnCheckedChangeListener(answerDisplaySegmentChange);

        testRangeSegment = (SegmentedRadioGroup)view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(testRangeSegmentChange);

        questionCountSegment = (SegmentedRadioGroup)view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);

        responseTimeSlider = (SeekBar)view.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);
        btn10 = (RadioButton)view.findViewById(R.id.btn10);

        btnGo = (Button)view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
        btnEnd = (Button)view.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);
        btnPause = (Button)view.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);
        btnNext = (Button)view.findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);
        btnDone = (Button)view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        // Eleven steps map to 4 through 15 seconds, since onProgressChanged adds 4 to the
        // progress.
        responseTimeSlider.setMax(11);

        // Defaults kept when nothing is saved: one reading, all words, the btn10 count, hiragana,
        // word-to-meaning and 6 seconds.
        m_iReadWordTimes = 1;
        m_iSelectedWordType = 1;
        m_iQuestionCountType = 0;
        m_iKanaType = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;

        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String value = settings.getString("WordTestReadTimes", "");
        // Saved values are strings; an absent key yields the empty default and the field keeps its
        // default. Values outside the known codes leave both the segment and the field as they
        // were.
        if (value != null && !value.equals("")) {
            int iValue = Integer.parseInt(value);
            if (iValue == 0) {
                readingTimesSegment.check(R.id.btn0);
                m_iReadWordTimes = 0;
            } else if (iValue == 1) {
                readingTimesSegment.check(R.id.btn1);
                m_iReadWordTimes = 1;
            } else if (iValue == 2) {
                readingTimesSegment.check(R.id.btn2);
                m_iReadWordTimes = 2;
            }
            if (m_iAnswerTime < 4)
                m_iAnswerTime = 4;
        }

        value = settings.getString("WordTestTestRange", "");
        if (value != null && !value.equals("")) {
            int iValue = Integer.parseInt(value);
            if (iValue == 1) {
                testRangeSegment.check(R.id.btnAll);
                m_iSelectedWordType = iValue;
            } else if (iValue == 2) {
                testRangeSegment.check(R.id.btnRecog);
                m_iSelectedWordType = iValue;
            } else if (iValue == 3) {
                testRangeSegment.check(R.id.btnUnrecog);
                m_iSelectedWordType = iValue;
            }
        }

        value = settings.getString("WordTestQuestionCount", "");
        if (value != null && !value.equals("")) {
            int iValue = Integer.parseInt(value);
            if (iValue == 0) {
                questionCountSegment.check(R.id.btn10);
                m_iQuestionCountType = 0;
            } else if (iValue == 1) {
                questionCountSegment.check(R.id.btn30);
                m_iQuestionCountType = 1;
            } else if (iValue == 2) {
                questionCountSegment.check(R.id.btn50);
                m_iQuestionCountType = 2;
            }
        }

        value = settings.getString("WordTestKanaType", "");
        if (value != null && !value.equals("")) {
            int iValue = Integer.parseInt(value);
            if (iValue == 0) {
                kanaTypeSegment.check(R.id.btnAllKana);
                m_iKanaType = 0;
            } else if (iValue == 1) {
                kanaTypeSegment.check(R.id.btnHiragana);
                m_iKanaType = 1;
            } else if (iValue == 2) {
                kanaTypeSegment.check(R.id.btnKatakana);
                m_iKanaType = 2;
            }
        }

        // Clamp example: a stored 20 becomes 15 and sets progress 11; a stored 3 becomes 0, and
        // setQuestion then starts no answer timer.
        m_iAnswerTime = Integer.parseInt(settings.getString("WordTestAnswerTime", "6"));
        if (m_iAnswerTime < 4)
            m_iAnswerTime = 0;
        else if (m_iAnswerTime > 15)
            m_iAnswerTime = 15;
        responseTimeSlider.setProgress(m_iAnswerTime-4);
        labelReponseTime.setText(String.valueOf(m_iAnswerTime));

        m_bMemorizedStatusChanged = true;
        // The word table must be loaded before setMinimumQuestionCount, since loadWordTable fills
        // the known and unknown totals that the count is built from.
        loadWordTable(m_iKanaType, KanaUtilities.getTransLanguage(getActivity()), m_wordTable);
        setMinimumQuestionCount();
        hand.postDelayed(runPrepareQuestions, 100);

        return view;
    }

    /**
     * Handles both the answer timer, message 91, and the end of a blink. With status 1 no answer
     * is in yet: the question is scored 0, the correct option blinks in hint mode and a 2 s timer
     * is set with status 3. With status 2 or 3 the question is finished, so it moves to the next
     * one, or to the result after the last.
     */
    private void answerTimeOut() {
        KanaUtilities.stopAudio();

        if (m_AnswerTimeTimer != null) {
            m_AnswerTimeTimer.cancel();
            m_AnswerTimeTimer = null;
        }

        if (m_iPracticeStatus == 1) {//answer NOT recorded yet
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
            setCorrectOption(2);
        }

        // Trace with a 6 s limit and no tap: message 91 at 6 s scores 0 and starts the hint blink
        // and a 2 s timer; at about 8 s the blink end or the timer comes back here with status 3
        // and the next question is set, whose setQuestion cancels or removes the other pending
        // one.
        if (m_iPracticeStatus == 1) {	//answer not recorded yet, so wait for .... and then continue to next question
            m_iPracticeStatus = 3;//delay

            Timer timer = new Timer();
            m_AnswerTimeTimer = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 91;
                    timerHandler.sendMessage(message);
                }
            };
            timer.schedule(m_AnswerTimeTimer, 2000);
        } else {	//answer already recorded after display the correct option, then continue to next question
            if (m_iCurQuestionIndex >= m_arrayWord.size() - 1)
                showResult();
            else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    }

    /**
     * Mode 1 marks the correct option after a tap and mode 2 marks it as a hint after a timeout;
     * either way it starts that option's blink, whose end calls answerTimeOut.
     */
    void setCorrectOption(int iMode) {
        switch (m_iCorrectOptionIndex) {
            case 0: setCorrectOption1(iMode); break;
            case 1: setCorrectOption2(iMode); break;
            case 2: setCorrectOption3(iMode); break;
            case 3: setCorrectOption4(iMode); break;
        }
    }

    /**
     * Shows the mark, then toggles it every 400 ms. With countdown 5, ticks fire at 400, 800,
     * 1200, 1600 and 2000 ms; the fifth brings the count to 0, hides the mark and calls
     * answerTimeOut, so a marked answer stays on screen about 2 s.
     */
    void setCorrectOption1(int iMode) {
        if (iMode == 1)
            imgOption1.setImageResource(R.drawable.correct_option);
        else
            imgOption1.setImageResource(R.drawable.hint_option);
        imgOption1.setVisibility(View.VISIBLE);
        countdown1 = 5;
        // A blink already running for this option is cancelled first, so only one chain of ticks
        // runs per option.
        if (timerHint1 != null) {
            timerHint1.cancel();
            timerHint1 = null;
        }
        Timer timer = new Timer();
        timerHint1 = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 11;
                timerHandler.sendMessage(message);
            }
        };
        timer.schedule(timerHint1, 400);
    }

    /**
     * Same as setCorrectOption1, for option 2 with message code 12.
     */
    void setCorrectOption2(int iMode) {
        if (iMode == 1)
            imgOption2.setImageResource(R.drawable.correct_option);
        else
            imgOption2.setImageResource(R.drawable.hint_option);
        imgOption2.setVisibility(View.VISIBLE);
        countdown2 = 5;
        if (timerHint2 != null) {
            timerHint2.cancel();
            timerHint2 = null;
        }
        Timer timer = new Timer();
        timerHint2 = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 12;
                timerHandler.sendMessage(message);
            }
        };
        timer.schedule(timerHint2, 400);
    }

    /**
     * Same as setCorrectOption1, for option 3 with message code 13.
     */
    void setCorrectOption3(int iMode) {
        if (iMode == 1)
            imgOption3.setImageResource(R.drawable.correct_option);
        else
            imgOption3.setImageResource(R.drawable.hint_option);
        imgOption3.setVisibility(View.VISIBLE);
        countdown3 = 5;
        if (timerHint3 != null) {
            timerHint3.cancel();
            timerHint3 = null;
        }
        Timer timer = new Timer();
        timerHint3 = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 13;
                timerHandler.sendMessage(message);
            }
        };
        timer.schedule(timerHint3, 400);
    }

    /**
     * Same as setCorrectOption1, for option 4 with message code 14.
     */
    void setCorrectOption4(int iMode) {
        if (iMode == 1)
            imgOption4.setImageResource(R.drawable.correct_option);
        else
            imgOption4.setImageResource(R.drawable.hint_option);
        imgOption4.setVisibility(View.VISIBLE);
        countdown4 = 5;
        if (timerHint4 != null) {
            timerHint4.cancel();
            timerHint4 = null;
        }
        Timer timer = new Timer();
        timerHint4 = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 14;
                timerHandler.sendMessage(message);
            }
        };
        timer.schedule(timerHint4, 400);
    }

    /**
     * Each tick schedules the next one, so the blink keeps going until the count runs out or
     * setQuestion or clickEnd cancels the pending task.
     */
    void handleTimerHint1() {
        countdown1 -= 1;
        if (countdown1 <= 0) {
            imgOption1.setVisibility(View.GONE);
            if (timerHint1 != null) {
                timerHint1.cancel();
                timerHint1 = null;
            }
            // After a tap the status is 2 and after a timeout it is 3, so in both cases this moves
            // the quiz on.
            answerTimeOut();
        } else {
            if (imgOption1.getVisibility() == View.VISIBLE)
                imgOption1.setVisibility(View.GONE);
            else
                imgOption1.setVisibility(View.VISIBLE);
            Timer timer = new Timer();
            timerHint1 = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 11;
                    timerHandler.sendMessage(message);
                }
            };
            timer.schedule(timerHint1, 400);
        }
    }

    /**
     * Tick handler for option 2, working as handleTimerHint1 does.
     */
    void handleTimerHint2() {
        countdown2 -= 1;
        if (countdown2 <= 0) {
            imgOption2.setVisibility(View.GONE);
            if (timerHint2 != null) {
                timerHint2.cancel();
                timerHint2 = null;
            }
            answerTimeOut();
        } else {
            if (imgOption2.getVisibility() == View.VISIBLE)
                imgOption2.setVisibility(View.GONE);
            else
                imgOption2.setVisibility(View.VISIBLE);
            Timer timer = new Timer();
            timerHint2 = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 12;
                    timerHandler.sendMessage(message);
                }
            };
            timer.schedule(timerHint2, 400);
        }
    }

    /**
     * Tick handler for option 3, working as handleTimerHint1 does.
     */
    void handleTimerHint3() {
        countdown3 -= 1;
        if (countdown3 <= 0) {
            imgOption3.setVisibility(View.GONE);
            if (timerHint3 != null) {
                timerHint3.cancel();
                timerHint3 = null;
            }
            answerTimeOut();
        } else {
            if (imgOption3.getVisibility() == View.VISIBLE)
                imgOption3.setVisibility(View.GONE);
            else
                imgOption3.setVisibility(View.VISIBLE);
            Timer timer = new Timer();
            timerHint3 = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 13;
                    timerHandler.sendMessage(message);
                }
            };
            timer.schedule(timerHint3, 400);
        }
    }

    /**
     * Tick handler for option 4, working as handleTimerHint1 does.
     */
    void handleTimerHint4() {
        countdown4 -= 1;
        if (countdown4 <= 0) {
            imgOption4.setVisibility(View.GONE);
            if (timerHint4 != null) {
                timerHint4.cancel();
                timerHint4 = null;
            }
            answerTimeOut();
        } else {
            if (imgOption4.getVisibility() == View.VISIBLE)
                imgOption4.setVisibility(View.GONE);
            else
                imgOption4.setVisibility(View.VISIBLE);
            Timer timer = new Timer();
            timerHint4 = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 14;
                    timerHandler.sendMessage(message);
                }
            };
            timer.schedule(timerHint4, 400);
        }
    }

    /**
     * Dispatches on the view ID; IDs not listed here do nothing.
     */
    @Override
    public void onClick(View view) {
        int iTag = view.getId();
        if (iTag == R.id.btnGo)
            clickGo();
        else if (iTag == R.id.BtnEnd)
            clickEnd();
        else if (iTag == R.id.BtnPause)
            clickPause();
        else if (iTag == R.id.BtnNext)
            clickNext();
        else if (iTag == R.id.btnDone)
            clickDone();
        else if (iTag == R.id.txtOption1)
            labelTap1();
        else if (iTag == R.id.txtOption2)
            labelTap2();
        else if (iTag == R.id.txtOption3)
            labelTap3();
        else if (iTag == R.id.txtOption4)
            labelTap4();
    }

    /**
     * Maps slider progress 0 to 11 to 4 to 15 seconds and saves the value at once; for example,
     * progress 2 gives 6 s. It also runs when onCreateView sets the progress.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        m_iAnswerTime = progress + 4;
        labelReponseTime.setText(String.valueOf(m_iAnswerTime));
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("WordTestAnswerTime", String.valueOf(m_iAnswerTime));
        editor.apply();

        if (m_iAnswerTime > 3)
            btnNext.setVisibility(View.VISIBLE);
        else
            btnNext.setVisibility(View.GONE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)  {
    }

    /**
     * Cancels the answer timer and the blink sequences and stops the audio, so a late timeout or
     * blink tick cannot advance past the result screen.
     */
    private void clickEnd() {
        KanaUtilities.stopAudio();
        if (m_AnswerTimeTimer != null) {
            m_AnswerTimeTimer.cancel();
            m_AnswerTimeTimer = null;
        }
        if (timerHint1 != null)
            timerHint1.cancel();
        if (timerHint2 != null)
            timerHint2.cancel();
        if (timerHint3 != null)
            timerHint3.cancel();
        if (timerHint4 != null)
            timerHint4.cancel();
        settingView.setVisibility(View.GONE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        showResult();
    }

    /**
     * If a timeout is pending, it is cancelled, which holds the question with no automatic
     * advance, and the button text is cleared. If none is pending and no answer is in yet, the
     * word audio replays when reading is on, and the button shows the pause label. The labelTap
     * methods call this to stop the timer.
     */
    private void clickPause() {
        KanaUtilities.stopAudio();

        String sLabel = "";

        if (m_AnswerTimeTimer != null) {
            m_AnswerTimeTimer.cancel();
            m_AnswerTimeTimer = null;
            sLabel = "";
        } else {
            if (m_iPracticeStatus == 1) {//answer NOT recorded yet
                if (m_iReadWordTimes > 0) {
                    WordData data = m_arrayWord.get(m_iCurQuestionIndex);
                    String rawID = data.get_sAudioID();
                    String voiceID = KanaUtilities.decodeVoiceID(rawID, data.get_iAudioEncodeType());
                    readAndSetDictVoiceData(voiceID);
                    m_iReadCount = 0;
                    KanaUtilities.playAudio();
                }
            }
            sLabel = getActivity().getString(R.string.PauseKey);
        }
        btnPause.setText(sLabel);
    }

    /**
     * The question set for the next test is rebuilt by the work that showResult posts, not here.
     */
    private void clickDone()
    {
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Example: with 10 questions, index 9 is the last, so Next shows the result instead of moving
     * to index 10.
     */
    private void clickNext() {
        if (m_iCurQuestionIndex >= m_arrayWord.size() - 1) {
            showResult();
        } else {
            m_iCurQuestionIndex++;
            setQuestion();
        }
    }

    /**
     * Resets per-test state, saves range and count, and sets the first question after 1 s. With an
     * answer time of 0 there is no timer, so Next, labelled with the resume string, is shown from
     * the start; otherwise Pause is shown.
     */
    private void clickGo() {
        settingView.setVisibility(View.GONE);
        practiceView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);

        // Must be cleared before the first question, since outcomes are appended by question
        // index.
        m_arrayCorrectStatus.clear();

        btnNext.setText(getActivity().getString(R.string.ResumeKey));
        if (m_iAnswerTime > 0) {
            btnPause.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnPause.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        }
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("WordTestTestRange", String.valueOf(m_iSelectedWordType));
        editor.putString("WordTestQuestionCount", String.valueOf(m_iQuestionCountType));
        editor.apply();

        m_iCurQuestionIndex =0;
        m_iAnswerCorrectCount=0;

        delayedStartTimerHandler.postDelayed(new Runnable() {
            public void run() {
                delayedStart();
            }
        }, 1000);
    }

    /**
     * Fills arrayWord from the kana database for the given category and language, then sets status
     * 1 on each word whose ID, parsed as an int, is in the user memorize list for that category.
     * It also refreshes the known and unknown totals for m_iKanaType.
     */
    private void loadWordTable(int category, int language, List<WordData> arrayWord) {
        kanaDataAccess accessDB = new kanaDataAccess(getActivity());
        UserDataAccess accessUserDB = new UserDataAccess(getActivity());
        accessDB.getWords(arrayWord, category, language);

        List<Integer> arrayWordIDs = new ArrayList<>();
        accessUserDB.readWordsFromMemorizeTable(category, 1, arrayWordIDs);

        WordData data = new WordData();
        // Nested search: each memorized ID stops at its first matching word, and an ID with no
        // matching word changes nothing.
        for (int i=0; i<arrayWordIDs.size(); i++) {
            int iID = arrayWordIDs.get(i);
            for (int j=0; j<arrayWord.size(); j++) {
                data = arrayWord.get(j);
                if (iID == Integer.parseInt(data.get_sID())) {
                    data.set_iMemorizedStatus(1);
                    break;
                }
            }
        }
        arrayWordIDs.clear();
        m_iKnowWordCount = accessUserDB.getTotalWordNumber(2, m_iKanaType);
        m_iDontKnowWordCount = accessUserDB.getTotalWordNumber(3, m_iKanaType);
    }

    /**
     * Scores against the questions reached, not the planned total: 7 correct at index 9 gives
     * 70.0%, shown as "70.0% done.", with 7 known and 3 not known. Go and the segments stay
     * disabled until the posted status update ends in doneUpdatingMemorizeStatus.
     */
    private void showResult() {
        m_arrayWordNumberOfWrongWord.clear();
        hand.postDelayed(runUpdateMemorizeStatusOfWords, 100);
        float fRatio = (float) (m_iAnswerCorrectCount*100)/(m_iCurQuestionIndex + 1);
        labelResultPecentage.setText(String.format("%,.1f%% done.", fRatio));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf(m_iCurQuestionIndex+1 - m_iAnswerCorrectCount));

        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);
        kanaTypeSegment.setEnabled(false);

        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Final step after a test: reloads totals from the database, rebuilds the question set from
     * the updated flags and re-enables the controls; Go stays disabled if no words are in range.
     */
    void doneUpdatingMemorizeStatus()
    {
        updateQuestionCountInfo();
        prepareRandomWordIndex();
        if (m_arrayWord.size() > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
        testRangeSegment.setEnabled(true);
        kanaTypeSegment.setEnabled(true);
    }

    /**
     * Writes back only words whose test outcome differs from their stored flag: a correct answer
     * on an unmemorized word becomes memorized, and a wrong or timed-out answer on a memorized
     * word is cleared. The matching word in m_wordTable gets the same flag, so the next question
     * set filters on the new values.
     */
    void updateMemorizeStatusOfWords()
    {
        int i, j;
        WordData word;
        int iCorrectStatus;
        String sRecognizedWordIDs = "";
        String sUnrecognizedWordIDs = "";
        // Runs over recorded outcomes only, so questions not reached when End is tapped keep their
        // flags.
        for (i=0; i<m_arrayCorrectStatus.size();i++) {
            iCorrectStatus = m_arrayCorrectStatus.get(i);

            word = m_arrayWord.get(i);
            if (iCorrectStatus != word.get_iMemorizedStatus()) {
                if (iCorrectStatus == 1) {
                    if (sRecognizedWordIDs.length() > 0)
                        sRecognizedWordIDs += ";";
                    // IDs are collected as "id^kanaType" pairs joined by ";", for example
                    // "12^1;40^2".
                    sRecognizedWordIDs += word.get_sID() + "^" + String.valueOf(word.get_iKanaType());

                    for (j=0; j<m_wordTable.size(); j++) {
                        WordData aWord = m_wordTable.get(j);
                        if (word.get_sID().equals(aWord.get_sID())) {
                            aWord.set_iMemorizedStatus(1);
                            break;
                        }
                    }
                } else {
                    if (sUnrecognizedWordIDs.length() > 0)
                        sUnrecognizedWordIDs += ";";
                    sUnrecognizedWordIDs += word.get_sID() + "^" + String.valueOf(word.get_iKanaType());

                    for (j=0; j<m_wordTable.size(); j++) {
                        WordData aWord = m_wordTable.get(j);
                        if (word.get_sID().equals(aWord.get_sID())) {
                            aWord.set_iMemorizedStatus(0);
                            break;
                        }
                    }
                }
            }
        }

        UserDataAccess userDb = new UserDataAccess(getActivity());
        userDb.updateMemorizeStatusOfWord(m_iKanaType, sRecognizedWordIDs, 1);//1 mean memorized
        userDb.updateMemorizeStatusOfWord(m_iKanaType, sUnrecognizedWordIDs, 0);

        // Posted rather than called, so the follow-up runs on a later turn of the main loop.
        hand.post(runDoneUpdatingMemorizeStatus);
    }

    /**
     * Rebuilds m_arrayWord and then re-enables the controls; runs at start and after settings
     * changes.
     */
    private void prepareQuestions()
    {
        prepareRandomWordIndex();
        donePrepareWordsForPractice();
    }

    private void donePrepareWordsForPractice()
    {
        testRangeSegment.setEnabled(true);
        kanaTypeSegment.setEnabled(true);

        // The planned total is the trimmed list size, so Go is enabled only when at least one word
        // is in range.
        m_iTotalQuestion = m_arrayWord.size();
        if (m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
    }

    /**
     * Example: 4 known and 20 unknown words give 24 for all words, capped to 10; 4 for known; and
     * 10 for unknown. The btn10 label shows that number. A range code other than 1 to 3 leaves the
     * previous value.
     */
    private void setMinimumQuestionCount() {
        switch (m_iSelectedWordType) {
            case 1:
                m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                m_iMinimumQuestionCount = m_iKnowWordCount;
                break;
            case 3:
                m_iMinimumQuestionCount = m_iDontKnowWordCount;
                break;
        }

        if (m_iMinimumQuestionCount > 10)
            m_iMinimumQuestionCount = 10;
        btn10.setText(String.valueOf(m_iMinimumQuestionCount));
    }

    /**
     * Re-reads the totals without reloading the words, then updates the btn10 count.
     */
    private void updateQuestionCountInfo() {
        UserDataAccess accessUserDB = new UserDataAccess(getActivity());
        m_iKnowWordCount = accessUserDB.getTotalWordNumber(2, m_iKanaType);
        m_iDontKnowWordCount = accessUserDB.getTotalWordNumber(3, m_iKanaType);

        setMinimumQuestionCount();
    }

    /**
     * Shows question m_iCurQuestionIndex. It stops audio, cancels each pending timer and message
     * from the previous question, and resets the marks. It then sets the prompt, a counter such as
     * "3/10" for index 2 of 10, and the four options. Last, it sets status 1, plays the audio if
     * reading is on and starts the answer timer.
     */
    private void setQuestion() {
        KanaUtilities.stopAudio();

        if (m_AnswerTimeTimer != null) {
            m_AnswerTimeTimer.cancel();
            m_AnswerTimeTimer = null;
        }
        if (timerHint1 != null) {
            timerHint1.cancel();
            timerHint1 = null;
            countdown1 = 0;
        }
        if (timerHint2 != null) {
            timerHint2.cancel();
            timerHint2 = null;
            countdown2 = 0;
        }
        if (timerHint3 != null) {
            timerHint3.cancel();
            timerHint3 = null;
            countdown3 = 0;
        }
        if (timerHint4 != null) {
            timerHint4.cancel();
            timerHint4 = null;
            countdown4 = 0;
        }
        // A tick or timeout that fired just before it was cancelled is dropped too.
        timerHandler.removeCallbacksAndMessages(null);
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        btnNext.setVisibility(View.GONE);//set Next button to invisible to start

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);

        // m_iCurQuestionIndex must be within m_arrayWord; callers compare against the last index
        // before incrementing.
        WordData data = m_arrayWord.get(m_iCurQuestionIndex);
        String rawID = data.get_sAudioID();

        // Type 0 shows the word and offers translations; type 1 shows the translation and offers
        // words.
        if (m_iQuestionType == 0)//word = > meaning
            labelWord.setText(data.get_sWord());
        else//meaning = > word
            labelWord.setText(data.get_sTranslation());

        String sLabelText = String.valueOf(m_iCurQuestionIndex + 1) + "/" + String.valueOf(m_arrayWord.size());
        labelCurWordCount.setText(sLabelText);

        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");

        List<String> arrayAnswerOption = new ArrayList<>();
        m_iCorrectOptionIndex = prepareAnswerOptions(data, arrayAnswerOption);
        for (int i=0; i<arrayAnswerOption.size(); i++) {
            switch (i) {
                case 0:
                    txtOption1.setText(arrayAnswerOption.get(i));
                    break;
                case 1:
                    txtOption2.setText(arrayAnswerOption.get(i));
                    break;
                case 2:
                    txtOption3.setText(arrayAnswerOption.get(i));
                    break;
                case 3:
                    txtOption4.setText(arrayAnswerOption.get(i));
                    break;
            }
        }
        arrayAnswerOption.clear();

        // Status 1 is set only after the options are in place, so taps are scored from here on.
        m_iPracticeStatus = 1;//waiting for answer...
        if (m_iReadWordTimes > 0) {
            readAndSetDictVoiceData(KanaUtilities.decodeVoiceID(rawID, data.get_iAudioEncodeType()));
            m_iReadCount = 0;
            KanaUtilities.playAudio();
        }

        m_QuestionStartTime = new Date();
        if (m_iAnswerTime != 0) {
            Timer timer = new Timer();
            m_AnswerTimeTimer = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 91;
                    timerHandler.sendMessage(message);
                }
            };
            // Example: a 6 s answer time sends the timeout message after 6000 ms.
            timer.schedule(m_AnswerTimeTimer, m_iAnswerTime * 1000);
        }
    }

    /**
     * Picks three wrong options at random, without repeats, from every other word in m_wordTable,
     * and places the right answer in a random slot among four. Needs at least three words with
     * another ID, since each draw calls nextInt on the shrinking list. Returns the right slot, 0
     * to 3.
     */
    private int prepareAnswerOptions(WordData question, List<String> arrayOptions) {
        int i;
        WordData choice;
        int iOptionIndex = 0;
        String sQuestionID = question.get_sID();
        String sQuestionWord = "";
        String sQuestionTrans = "";

        if (m_iQuestionType == 1)//meaning = > word
            sQuestionWord = question.get_sWord();
        else//word = > meaning
            sQuestionTrans = question.get_sTranslation();

        List<String> availableChoices = new ArrayList<>();
        List<String> choices = new ArrayList<>();
        String sWord;
        for (i=0; i<m_wordTable.size(); i++) {
            choice = m_wordTable.get(i);
            if (m_iQuestionType == 1)//meaning = > word
                sWord = choice.get_sWord();
            else//word = > meaning
                sWord = choice.get_sTranslation();

            // Exclusion is by ID, so another word with the same text can still appear among the
            // options.
            if (!choice.get_sID().equals(sQuestionID))
                availableChoices.add(sWord);
        }

        int iRandomIndex = 0;

        for (i=0; i<3; i++) {
            Random rand = new Random();
            iRandomIndex = rand.nextInt(availableChoices.size());
            sWord = availableChoices.get(iRandomIndex);
            choices.add(sWord);
            availableChoices.remove(iRandomIndex);
        }

        Random rand=new Random();
        iRandomIndex = rand.nextInt(choices.size()+1);

        // Example: slot 2 with choices A, B and C gives "1.A", "2.B", "3." plus the answer, and
        // "4.C"; slots after the answer read one position back in choices.
        for (i=0; i < choices.size()+1; i++) {
            if (i == iRandomIndex) {//put correct option are the random place
                String sAnswerString = "";
                if (m_iQuestionType == 1)//meaning = > word
                    sAnswerString = sQuestionWord;
                else//word = > meaning
                    sAnswerString = sQuestionTrans;
                iOptionIndex = i;
                arrayOptions.add((i + 1) + "." + sAnswerString);
            } else if (i > iRandomIndex) {
                arrayOptions.add((i + 1) + "." + choices.get(i - 1));
            } else {
                arrayOptions.add((i + 1) + "." + choices.get(i));
            }
        }

        choices.clear();
        availableChoices.clear();
        return iOptionIndex;
    }

    /**
     * Builds m_arrayWord from m_wordTable for the test range, then shuffles and trims it to the
     * chosen count: btn10 uses m_iMinimumQuestionCount, btn30 uses 30 and any other choice uses
     * 50.
     */
    private void prepareRandomWordIndex() {
        int i;
        WordData word = new WordData();

        m_arrayWord.clear();

        int iWordCount = 0;
        switch (m_iSelectedWordType) {
            case 1:
                iWordCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                iWordCount = m_iKnowWordCount;
                break;
            case 3:
                iWordCount = m_iDontKnowWordCount;
                break;
        }

        for (i=0; i<m_wordTable.size(); i++) {
            word = m_wordTable.get(i);
            if (m_iSelectedWordType == 1)	//All words
                m_arrayWord.add(word);
            else if (m_iSelectedWordType == 2)	//Know words
            {
                if (word.get_iMemorizedStatus() == 0)
                    continue;
                m_arrayWord.add(word);
            } else {	//don't know words
                if (word.get_iMemorizedStatus() != 0)
                    continue;
                m_arrayWord.add(word);
            }
        }

        int iMedQuestionCount = 30;
        // iWordCount comes from the user table totals, not from m_arrayWord. If fewer than 30
        // words are in range, the selection falls back to btn10.
        if (iWordCount < iMedQuestionCount) {
            // Checking btn10 here can run questionCountSegmentChange, which posts prepareQuestions
            // again.
            if (m_iQuestionCountType != 0)
                questionCountSegment.check(R.id.btn10);
        }

        int iQuestionCount = iMedQuestionCount;
        int iID = questionCountSegment.getCheckedRadioButtonId();
        if (iID == R.id.btn10)
            iQuestionCount = m_iMinimumQuestionCount;
        else if (iID != R.id.btn30)
            iQuestionCount = 50;

        if (m_arrayWord.size() > 0) {
            // Seeded from the nanosecond clock, so each build gives a different order.
            long seed = System.nanoTime();
            Collections.shuffle(m_arrayWord, new Random(seed));

            // The list is shuffled first, so cutting from the end keeps a random subset. For
            // example, 25 words with iQuestionCount 10 removes indices 24 down to 10 and leaves 10.
            // When iQuestionCount is at least the list size, every word is kept.
            if (iQuestionCount < m_arrayWord.size()) {
                int loopCount = m_arrayWord.size();
                for (i=loopCount; i>iQuestionCount; i--)
                    m_arrayWord.remove(i-1);
            }
        }
    }

    /**
     * Runs 1 s after Go; the first question is set before the practice panel is shown.
     */
    private void delayedStart() {
        setQuestion();
        settingView.setVisibility(View.GONE);
        practiceView.setVisibility(View.VISIBLE);
    }

    /**
     * Has the kana database write the audio for the decoded voice ID to "audio_file.m4a", then
     * loads that file for playback; returns 1 if loading succeeded and 0 if not. The callers shown
     * discard the result.
     */
    private int readAndSetDictVoiceData(String rawID) {
        kanaDataAccess accessDB = new kanaDataAccess(getActivity());
        accessDB.getVoiceData(rawID, 0, "audio_file.m4a");

        if (KanaUtilities.setVoiceFile(getActivity(), "audio_file.m4a"))
            return 1;
        else
            return 0;
    }

    void showNextButton() {
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores further taps once an answer has been recorded (status 2) or the question has timed
     * out (status 3).
     */
    void labelTap1() {
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
            return;

        // Steps shared by each labelTap method: cancel any pending timeout through clickPause; if
        // less than 2.5 s would remain, schedule a new timeout 2.5 s out; with no answer timer,
        // show Next; set status 2; then mark the answer right or wrong.
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        if (m_AnswerTimeTimer != null)
            clickPause();
        if (m_iAnswerTime > 0) {
            Date now = new Date();
            long timeDiff = now.getTime() - m_QuestionStartTime.getTime();
            // Example: with a 6 s limit, a tap at 4 s leaves 2000 ms, under 2500, so the timeout
            // comes 2.5 s after the tap; a tap at 1 s schedules none, and the blink end moves on
            // after about 2 s.
            if (m_iAnswerTime * 1000 - timeDiff < 2500) {
                if (m_AnswerTimeTimer != null)
                    m_AnswerTimeTimer.cancel();
                Timer timer = new Timer();
                m_AnswerTimeTimer = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 91;
                        timerHandler.sendMessage(message);
                    }
                };
                timer.schedule(m_AnswerTimeTimer, 2500);
            }
        } else {
            showNextButton();
        }
        m_iPracticeStatus = 2;

        // A right tap blinks the tapped option with the correct mark; a wrong tap shows a wrong
        // mark on it and blinks the correct mark on the right option.
        if (m_iCorrectOptionIndex == 0) {
            m_iAnswerCorrectCount++;
            setCorrectOption1(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);
        } else {
            imgOption1.setImageResource(R.drawable.wrong_option);
            imgOption1.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Same as labelTap1, for option 2 with correct index 1.
     */
    void labelTap2() {
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
            return;

        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        if (m_AnswerTimeTimer != null)
            clickPause();
        if (m_iAnswerTime > 0)
        {
            Date now = new Date();
            long timeDiff = now.getTime() - m_QuestionStartTime.getTime();
            if (m_iAnswerTime * 1000 - timeDiff < 2500) {
                if (m_AnswerTimeTimer != null)
                    m_AnswerTimeTimer.cancel();
                Timer timer = new Timer();
                m_AnswerTimeTimer = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 91;
                        timerHandler.sendMessage(message);
                    }
                };
                timer.schedule(m_AnswerTimeTimer, 2500);
            }
        } else {
            showNextButton();
        }
        m_iPracticeStatus = 2;
        if (m_iCorrectOptionIndex == 1)
        {
            m_iAnswerCorrectCount++;
            setCorrectOption2(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);
        } else {
            imgOption2.setImageResource(R.drawable.wrong_option);
            imgOption2.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Same as labelTap1, for option 3 with correct index 2.
     */
    void labelTap3() {
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
            return;

        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        if (m_AnswerTimeTimer != null)
            clickPause();

        if (m_iAnswerTime > 0) {
            Date now = new Date();
            long timeDiff = now.getTime() - m_QuestionStartTime.getTime();
            if (m_iAnswerTime * 1000 - timeDiff < 2500) {
                if (m_AnswerTimeTimer != null)
                    m_AnswerTimeTimer.cancel();
                Timer timer = new Timer();
                m_AnswerTimeTimer = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 91;
                        timerHandler.sendMessage(message);
                    }
                };
                timer.schedule(m_AnswerTimeTimer, 2500);
            }
        } else {
            showNextButton();
        }
        m_iPracticeStatus = 2;

        if (m_iCorrectOptionIndex == 2) {
            m_iAnswerCorrectCount++;
            setCorrectOption3(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);
        } else {
            imgOption3.setImageResource(R.drawable.wrong_option);
            imgOption3.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Same as labelTap1, for option 4 with correct index 3.
     */
    void labelTap4() {
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
            return;

        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);
        if (m_AnswerTimeTimer != null)
            clickPause();

        if (m_iAnswerTime > 0) {
            Date now = new Date();
            long timeDiff = now.getTime() - m_QuestionStartTime.getTime();
            if (m_iAnswerTime * 1000 - timeDiff < 2500) {
                if (m_AnswerTimeTimer != null)
                    m_AnswerTimeTimer.cancel();
                Timer timer = new Timer();
                m_AnswerTimeTimer = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 91;
                        timerHandler.sendMessage(message);
                    }
                };
                timer.schedule(m_AnswerTimeTimer, 2500);
            }
        } else {
            showNextButton();
        }
        m_iPracticeStatus = 2;

        if (m_iCorrectOptionIndex == 3) {
            m_iAnswerCorrectCount++;
            setCorrectOption4(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);
        } else {
            imgOption4.setImageResource(R.drawable.wrong_option);
            imgOption4.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }
}
