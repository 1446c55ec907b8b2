/*
 * Runs a timed kana quiz with three views, all on the main thread. A settings view restores its
 * choices from SharedPreferences and loads the kana table. It draws a random question set from
 * memorized-status counts in the user database. A practice view shows each kana's audio and
 * reading against four shuffled options, with a per-question timer. A result view scores the run
 * and writes changed memorized statuses back. Nearly all state lives in fields shared by the click
 * handlers and by Runnables posted through per-purpose Handlers, and the expected order is
 * loadKanaTable, updateQuestionCountInfo, prepareRandomWordIndex, StartPractice, repeated
 * setQuestion and answer or timeout, then showResult.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.japanesekanalibrary.data.KanaData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class kanaTestFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

    /**
     * Main layout size in dp, set only on tablets in onCreateView and reused by setMainLayoutSize
     * on every configuration change.
     */
    private int m_iMainLayoutWidth;
    private int m_iMainLayoutHeight;
    /**
     * Tablet size caps in dp; the height keeps the 460:534 ratio of these two values when the
     * width is reduced.
     */
    final int kMaxMainLayoutWidth = 460;
    final int kMaxMainLayoutHeight = 534;
    /**
     * Dp reserved for the title bar when setMainLayoutSize decides whether layoutTitle still fits
     * above the main layout.
     */
    final int kTitleBarHeight = 50;
    final int kTopOffset = 4;
    FrameLayout mainFrameLayout;

    /**
     * Stays false while onCreateView restores saved choices with check(), so the segment listeners
     * only copy the value into a field and skip reloading and re-saving.
     */
    boolean m_bInitialized;

    SegmentedRadioGroup kanaTypeSegment;
    SegmentedRadioGroup soundTypeSegment;
    SegmentedRadioGroup testRangeSegment;
    SegmentedRadioGroup questionCountSegment;
    SegmentedRadioGroup showPinyinSegment;
    SeekBar  responseTimeSlider;
    Button   btnDone, btnReset, btnGo, btnEnd, btnPause, btnNext, btnPracticeWrong, btnDetail, btnRead;
    TextView labelKnowWordInfo, labelPercentage, labelCurWordCount;
    TextView labelWord, labelPinyin, labelReponseTime;

    LinearLayout layoutTitle;
    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;
    int          m_iKanaType;             // 1: Hiragana; 2: Katakana;
    int          m_iSoundType;            // 1: Seion; 2: Dakuon; 3: Youon

    /**
     * Full kana table for the current kana and sound type, reloaded in place by loadKanaTable; its
     * in-memory memorized statuses are what prepareRandomWordIndex filters on.
     */
    final List<KanaData> m_arrayKana = new ArrayList<>();
    /**
     * Kept in step with m_arrayRandomWordIndex, so the same position in either list refers to the
     * same question.
     */
    List<KanaData> m_arrayWord = new ArrayList<>();              // Words for current questions

    final List<Integer>  m_arrayCorrectStatus = new ArrayList<>();      // If the answer is correct (1: correct, 0: wrong); if the question is skipped, then it will not be added to the list
    final List<Integer>  m_arrayWordNumberOfWrongWord = new ArrayList<>();
    /**
     * Holds numeric kana IDs parsed from get_sID, not positions in m_arrayKana; its size is the
     * question total shown as "n/total".
     */
    final List<Integer>  m_arrayRandomWordIndex = new ArrayList<>();    // The random words which will be used in current questions
    List<Integer>  m_arrayWrongWord = new ArrayList<>();         // Word numbers of the wrong words.

    int          m_iSelectedWordType;     // 1: all; 2: Recognized; 3: Unrecognized
    int          m_iQuestionCountType;    // 0: 10; 1: 30; 2: 50
    int          m_iMinimumQuestionCount; // Minimum question count of questions
    int          m_iMaximumQuestionCount; // Maximum question count of questions
    int          m_iAvailableQuestionCount;   // Available question count

    int          m_iKnowWordCount;
    int          m_iDontKnowWordCount;

    int          m_iCurQuestionIndex = 0; // Index of the current question
    int          m_iAnswerCorrectCount = 0;
    int          m_iTotalQuestion;

    int          m_iQuestionType;
    int          m_iAnswerTime; // Unit: second
    TextView labelQuestionCount, labelQuestionCountPrompt;
    /**
     * How many times finishPlaying lets the question audio play in a row; onCreateView sets it to
     * 2.
     */
    int          m_iReadWordTimes;
    int          m_iPracticeStatus; // 1: Not answer the question yet; 2: Question is answered; 3: Time is out, showing the correct answer.
    /**
     * Relabeled by setMinimumQuestionCount to the minimum and maximum question counts; the middle
     * choice keeps its layout label.
     */
    Button       btn10, btn50;
    RelativeLayout selectQuestionCountLayout;
    TextView        labelResultTotalQuestion;
    TextView        labelResultKnowCount;
    TextView        labelResultDontKnowCount;
    TextView        labelResultPecentage;    // Pass percentage
    int     m_iReadCount  = 0;

    boolean m_bMemorizedStatusChanged;
    boolean m_bTestFromPracticeWrongItem = false;

    TextView txtOption1;                 // In "Kana" Multiple choice
    TextView txtOption2;                 // In "Kana" Multiple choice
    TextView txtOption3;                 // In "Kana" Multiple choice
    TextView txtOption4;                 // In "Kana" Multiple choice
    ImageView imgOption1;   // 正解(または)間違った印
    ImageView imgOption2;   // 正解(または)間違った印
    ImageView imgOption3;   // 正解(または)間違った印
    ImageView imgOption4;   // 正解(または)間違った印

    int  m_iCorrectOptionIndex;          // 0, 1, 2, 3 (A, B, C, D)
    /**
     * Remaining blink steps for each option's mark, reset to 5 by the matching setCorrectOption
     * method and counted down by its handleTimerHint Runnable.
     */
    int  countdown1;
    int  countdown2;
    int  countdown3;
    int  countdown4;

    /**
     * Each Runnable has its own Handler field; every start site removes the old callback and makes
     * a new Handler, so at most one run of each Runnable is pending.
     */
    private Handler delayedStartTimerHandler = null;
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler answerTimeTimerHandler = null;
    private Handler delayedPrepareQuestionsHandler = null;
    private Handler delayedUpdateMemorizeStatusOfWordsHandler = null;
    private Handler  mDelayedReadHandler         = null;

    // handleTimerHint1, handleTimerHint2, ... are used in setCorrectOption1, setCorrectOption2, ... as the timer jobs that blink the mark
    private Runnable handleTimerHint1 = new Runnable()
    {
        // Each run takes one step off countdown1 and, while steps remain, toggles the mark and
        // reposts itself after 400 ms. From countdown 5 it runs at 400, 800, 1200, 1600 and 2000
        // ms, toggling four times (hidden, shown, hidden, shown) and forcing the mark visible on
        // the last run.
        public void run()
        {
            countdown1--;
            if (countdown1 <= 0)
            {
                imgOption1.setVisibility(View.VISIBLE);
            } else
            {
                if(imgOption1.getVisibility() == View.VISIBLE)
                    imgOption1.setVisibility(View.GONE);
                else
                    imgOption1.setVisibility(View.VISIBLE);
                timerHint1Handler.postDelayed(this, 400);
            }
        }
    };
    private Runnable handleTimerHint2 = new Runnable()
    {
        // Same 400 ms blink cycle as handleTimerHint1, applied to the second option's mark.
        public void run() {
            countdown2--;
            if (countdown2 <= 0)
            {
                imgOption2.setVisibility(View.VISIBLE);
            } else
            {
                if(imgOption2.getVisibility() == View.VISIBLE)
                    imgOption2.setVisibility(View.GONE);
                else
                    imgOption2.setVisibility(View.VISIBLE);
                timerHint2Handler.postDelayed(this, 400);
            }
        }
    };
    private Runnable handleTimerHint3 = new Runnable()
    {
        // Same 400 ms blink cycle as handleTimerHint1, applied to the third option's mark.
        public void run() {
            countdown3--;
            if (countdown3 <= 0)
            {
                imgOption3.setVisibility(View.VISIBLE);
            } else
            {
                if(imgOption3.getVisibility() == View.VISIBLE)
                    imgOption3.setVisibility(View.GONE);
                else
                    imgOption3.setVisibility(View.VISIBLE);
                timerHint3Handler.postDelayed(this, 400);
            }
        }
    };
    private Runnable handleTimerHint4 = new Runnable()
    {
        // Same 400 ms blink cycle as handleTimerHint1, applied to the fourth option's mark.
        public void run() {
            countdown4--;
            if (countdown4 <= 0)
            {
                imgOption4.setVisibility(View.VISIBLE);
            } else
            {
                if(imgOption4.getVisibility() == View.VISIBLE)
                    imgOption4.setVisibility(View.GONE);
                else
                    imgOption4.setVisibility(View.VISIBLE);
                timerHint4Handler.postDelayed(this, 400);
            }
        }
    };

    public kanaTestFragment()
    {
    }

    @

    Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the whole screen, restores the saved settings into both the segments and the fields,
     * and starts question preparation. The Go button, range and kana-type segments stay disabled
     * until delayedPrepareQuestions finishes.
     */
    @

    Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;
        if (KanaUtilities.isPad)
        {
            rootView = inflater.inflate(R.layout.kana_test_tablet, container, false);
        } else
        {
            rootView = inflater.inflate(R.layout.kana_test, container, false);
        }
        m_bInitialized = false;

        layoutTitle = (LinearLayout) rootView.findViewById(R.id.titleLayout);
        Point screenSizeInDp = OtekLib.getScreenSizeInDp(getActivity());
        Point mainLayoutSize = new Point();
        if (KanaUtilities.isPad)
        {
            // On tablets the width is the screen width capped at 460 dp in portrait, and always
            // 460 dp in landscape. The height scales by 534/460 with integer division, so a 400 dp
            // portrait screen gives 400 by 400*534/460 = 464 dp.
            if (screenSizeInDp.y > screenSizeInDp.x)  // portrait mode
            {
                if (screenSizeInDp.x > kMaxMainLayoutWidth)
                    mainLayoutSize.x = kMaxMainLayoutWidth;
                else
                    mainLayoutSize.x = screenSizeInDp.x;
            } else   // landscape mode
            {
                mainLayoutSize.x = kMaxMainLayoutWidth;
            }
            mainLayoutSize.y = mainLayoutSize.x * kMaxMainLayoutHeight / kMaxMainLayoutWidth;
            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;
        } else
        {
            // On phones the full screen size in dp is used only to size the background drawables
            // below; m_iMainLayoutWidth and m_iMainLayoutHeight stay unset.
            mainLayoutSize.x = screenSizeInDp.x;
            mainLayoutSize.y = screenSizeInDp.y;
        }
        mainFrameLayout = (FrameLayout) rootView.findViewById(R.id.mainFrameLayout);
        if (KanaUtilities.isPad)
        {
            setMainLayoutSize();
        }

        OtekLib otekLib = new OtekLib(this.getActivity());
        KanaUtilities utilities = new KanaUtilities();
        LinearLayout backgroundLayout = (LinearLayout) rootView.findViewById(R.id.backgroundLayout);

        RelativeLayout wordBackgroundImageLayout = (RelativeLayout) rootView.findViewById(R.id.wordBackgroundImageLayout);
        // The word background is 50 dp narrower than the main layout and the result background 60
        // dp narrower, at fixed heights of 160 and 250.
        Drawable d1 = otekLib.getTailoredDrawable(this.saveActivity, R.drawable.practice_word_bkground, mainLayoutSize.x - 50, 160, 2.0F);
        wordBackgroundImageLayout.setBackground(d1);

        LinearLayout practiceResultBackgroundImageLayout = (LinearLayout) rootView.findViewById(R.id.practiceResultBackgroundImageLayout);
        Drawable d2 = otekLib.getTailoredDrawable(this.saveActivity, R.drawable.practice_result_bkground, mainLayoutSize.x - 60, 250, 2.0F);
        practiceResultBackgroundImageLayout.setBackground(d2);

        // findViews runs before the rest of the lookups and sets btn10 again below through a
        // RadioButton cast; both lookups read the same view id.
        findViews(rootView);
        settingView = (LinearLayout) rootView.findViewById(R.id.settingView);
        practiceView = (LinearLayout) rootView.findViewById(R.id.practiceView);
        resultView = (LinearLayout) rootView.findViewById(R.id.resultView);
        labelKnowWordInfo = (TextView) rootView.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) rootView.findViewById(R.id.labelPercentage);
        labelCurWordCount = (TextView) rootView.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView) rootView.findViewById(R.id.labelWord);
        labelPinyin = (TextView) rootView.findViewById(R.id.labelPinyin);
        labelReponseTime = (TextView) rootView.findViewById(R.id.labelReponseTime);

        labelResultTotalQuestion = (TextView) rootView.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView) rootView.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView) rootView.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView) rootView.findViewById(R.id.labelResultPecentage);

        txtOption1 = (TextView) rootView.findViewById(R.id.txtOption1);
        txtOption2 = (TextView) rootView.findViewById(R.id.txtOption2);
        txtOption3 = (TextView) rootView.findViewById(R.id.txtOption3);
        txtOption4 = (TextView) rootView.findViewById(R.id.txtOption4);
        imgOption1 = (ImageView) rootView.findViewById(R.id.imgOption1);
        imgOption2 = (ImageView) rootView.findViewById(R.id.imgOption2);
        imgOption3 = (ImageView) rootView.findViewById(R.id.imgOption3);
        imgOption4 = (ImageView) rootView.findViewById(R.id.imgOption4);
        txtOption1.setOnClickListener(this);
        txtOption2.setOnClickListener(this);
        txtOption3.setOnClickListener(this);
        txtOption4.setOnClickListener(this);

        // The right and wrong marks start hidden and are shown only by the tap handlers,
        // setCorrectOption and the blink Runnables.
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);



        // Listeners are attached before the saved values are applied, so each check() below fires
        // them; m_bInitialized being false keeps them from reloading data at this point.
        kanaTypeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.kanaTypeSegment);
        kanaTypeSegment.setOnCheckedChangeListener(kanaTypeSegmentChange);
        soundTypeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.soundTypeSegment);
        soundTypeSegment.setOnCheckedChangeListener(soundTypeSegmentChange);
        testRangeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(testRangeSegmentChange);
        questionCountSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);
        showPinyinSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.showPinyinSegment);
        showPinyinSegment.setOnCheckedChangeListener(showPinyinChange);

        responseTimeSlider = (SeekBar) rootView.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);

        btn10 = (RadioButton) rootView.findViewById(R.id.btn10);
        btnGo = (Button) rootView.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
        btnEnd = (Button) rootView.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);
        btnPause = (Button) rootView.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);
        btnNext = (Button) rootView.findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);
        btnDone = (Button) rootView.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        btnReset = (Button) rootView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);
        btnPracticeWrong = (Button) rootView.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
        btnDetail = (Button) rootView.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);
        btnRead = (Button) rootView.findViewById(R.id.BtnRead);
        btnRead.setOnClickListener(this);

        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        // Defaults used when a preference is missing or holds an unrecognized value: all kana, the
        // first question count, Hiragana, Seion, 6 seconds.
        m_iReadWordTimes = 2;
        m_iSelectedWordType = 1;
        m_iQuestionCountType = 0;
        m_iKanaType = 1;
        m_iSoundType = 1;

        m_iQuestionType = 0;
        m_iAnswerTime = 6;

        SharedPreferences p = this.getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String strData;

        // Test range, question count type and kana type are stored as strings and parsed here;
        // values outside the listed cases leave the default in place and no segment is checked by
        // this code.
        strData = p.getString("TestRange", "");
        if (strData != null && !strData.equals(""))
        {
            int i = Integer.parseInt(strData);
            if (i == 1)
            {
                testRangeSegment.check(R.id.btnAll);
                m_iSelectedWordType = i;
            } else if (i == 2)
            {
                testRangeSegment.check(R.id.btnRecog);
                m_iSelectedWordType = i;
            } else if (i == 3)
            {
                testRangeSegment.check(R.id.btnUnrecog);
                m_iSelectedWordType = i;
            }
        }
        strData = p.getString("QuestionCountType", "");
        if (strData != null && !strData.equals(""))
        {
            int i = Integer.parseInt(strData);
            if (i == 0)
            {
                questionCountSegment.check(R.id.btn10);
                m_iQuestionCountType = i;
            } else if (i == 1)
            {
                questionCountSegment.check(R.id.btn30);
                m_iQuestionCountType = i;
            } else if (i == 2)
            {
                questionCountSegment.check(R.id.btn50);
                m_iQuestionCountType = i;
            }
        }

        strData = p.getString("KanaPracticeKanaType", "");
        if (strData != null && !strData.equals(""))
        {
            int i = Integer.parseInt(strData);
            if (i == 1)
            {
                kanaTypeSegment.check(R.id.btnHiragana);
                m_iKanaType = i;
            } else if (i == 2)
            {
                kanaTypeSegment.check(R.id.btnKatakana);
                m_iKanaType = i;
            }
        }

        // The sound type is stored as an int, and any value other than 2 or 3 checks the Seion
        // button while m_iSoundType keeps the stored value.
        m_iSoundType = p.getInt("KanaPracticeSoundType", 1);
        switch (m_iSoundType)
        {
            case 2:
                soundTypeSegment.check(R.id.btnJuoYing);
                break;
            case 3:
                soundTypeSegment.check(R.id.btnAuYing);
                break;
            default:
                soundTypeSegment.check(R.id.btnChingYing);
                break;
        }

        // The answer time is clamped to 4..20 seconds and the slider progress is the time minus 4,
        // so a stored 25 becomes 20 with progress 16. setProgress can fire onProgressChanged,
        // which re-saves the clamped value.
        m_iAnswerTime = p.getInt("TestAnswerTime", 6);
        if (m_iAnswerTime < 4)    m_iAnswerTime = 4;
        else if (m_iAnswerTime > 20)  m_iAnswerTime = 20;
        responseTimeSlider.setProgress(m_iAnswerTime - 4);

        String sAnswerTime = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(sAnswerTime);

        // showPinyinChange has no m_bInitialized guard, so the check() here also writes the same
        // value back to preferences.
        boolean bShowPinyin = p.getBoolean("TestShowPinyin", true);
        if (bShowPinyin == true)
        {
            showPinyinSegment.check(R.id.btnShowPinyin);
            labelPinyin.setVisibility(View.VISIBLE);
        } else
        {
            showPinyinSegment.check(R.id.btnHidePinyin);
            labelPinyin.setVisibility(View.INVISIBLE);
        }

        // Phones in the free version with screens under 740 dp tall get a smaller gap above the Go
        // button. The top margin in pixels is turned into dp with the density, and only margins
        // over 30 dp are cut by 12, so 40 dp becomes 28 dp.
        float scale = this.saveActivity.getResources().getDisplayMetrics().density;
        // If the screen height is less than 740dp in the free version, shorten the space above the Go button
        if ((KanaUtilities.isPad == false && KanaUtilities.m_bIsFullVersion == false) && (screenSizeInDp.y < 740))
        {
            LinearLayout layoutGoButton = (LinearLayout) rootView.findViewById(R.id.layoutGoButton);
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) layoutGoButton.getLayoutParams());
            int margin = (int) (layoutParams.topMargin / scale);
            if (margin > 30)
            {
                margin -= 12;
                layoutParams.topMargin = OtekLib.convDpToPx(this.saveActivity, margin);
            }
        }

        // The kana table must be loaded before updateQuestionCountInfo, which sets
        // labelQuestionCount visibility. prepareRandomWordIndex later reads that visibility to
        // choose the question count.
        m_bMemorizedStatusChanged = true;
        utilities.loadKanaTable(this.saveActivity, m_iKanaType, m_iSoundType, m_arrayKana);
        updateQuestionCountInfo();

        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);
        kanaTypeSegment.setEnabled(false);
        if (delayedPrepareQuestionsHandler != null)
        {
            delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
            delayedPrepareQuestionsHandler = null;
        }
        delayedPrepareQuestionsHandler = new Handler();
        // Question drawing runs 10 ms later through the Handler rather than inline.
        delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);

        m_bInitialized = true;

        utilities.saveCurrentTabIndex(this.saveActivity);

        return rootView;
    }


    /**
     * Looks up the question-count controls that setMinimumQuestionCount and prepareRandomWordIndex
     * use.
     */
    protected void findViews(View rootView)
    {
        btn10 = (Button) rootView.findViewById(R.id.btn10);
        btn50 = (Button) rootView.findViewById(R.id.btn50);
        labelQuestionCount = (TextView) rootView.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) rootView.findViewById(R.id.labelQuestionCountPrompt);
        selectQuestionCountLayout = (RelativeLayout) rootView.findViewById(R.id.selectquestionCountLayout);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept because several listeners and Runnables use the Activity as their Context and the
        // click handlers cast it to DataPassListener.
        this.saveActivity = activity;
    }

    Activity saveActivity = null;
    @Override
    public void onStop()
    {
        // Leaving the screen mid-test ends the run the same way as the End button, which cancels
        // the timer and audio and shows the results.
        if (practiceView.getVisibility() == View.VISIBLE)
            clickStop();
        super.onStop();
    }

    @

    Override
    public void onDestroy()
    {
        // Removes a pending second read so the audio does not restart after the fragment is
        // destroyed.
        if (mDelayedReadHandler != null)
        {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Resizes and positions the tablet main layout using the sizes computed in onCreateView, which
     * are not recomputed here.
     */
    private void setMainLayoutSize()
    {
        Point screenSizeInDp = OtekLib.getScreenSizeInDp(getActivity());
        // Check whether the title can be shown or not...
        if (m_iMainLayoutHeight + KanaUtilities.m_iTabHeightInDp + kTitleBarHeight < screenSizeInDp.y)
            layoutTitle.setVisibility(View.VISIBLE);
        else
            layoutTitle.setVisibility(View.GONE);
        // Resize the main layout
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        layoutParams.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
        int iNewHeight = m_iMainLayoutHeight;
        // The height shrinks when the tab bar, the layout and the 4 dp top offset would overflow
        // the screen. On a 600 dp screen with a 50 dp tab bar, a 620 dp layout becomes 600 - 50 -
        // 4 = 546 dp.
        if (KanaUtilities.m_iTabHeightInDp + iNewHeight + kTopOffset > screenSizeInDp.y)
            iNewHeight = screenSizeInDp.y - KanaUtilities.m_iTabHeightInDp - kTopOffset;
        layoutParams.height = OtekLib.convDpToPx(saveActivity, iNewHeight);
        // Set topMargin = remainder space * 4 / 10 // Remainder = screenHeight - (statusBarHeight + kTabHeightInDp + navigationBarHeight + iNewHeight + (optional) kAdViewHeight)
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        float fDensity = metrics.density;
        // The navigation bar height resource is in pixels and is divided by the density to get dp,
        // like the other terms of the remainder.
        int iNavigationBarHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / fDensity);
        int iRemainderHeight = screenSizeInDp.y - (KanaUtilities.m_iStatusBarInDp + KanaUtilities.m_iTabHeightInDp + iNavigationBarHeight + iNewHeight);
        // In the free version, room for an ad banner is taken off as well. The measured ad height
        // is used when it is known, otherwise a fixed banner height.
        if (KanaUtilities.m_bIsFullVersion == false)
            iRemainderHeight -= (KanaUtilities.m_iAdViewHeight > 0) ? KanaUtilities.m_iAdViewHeight : GlobalConstants.kAdBannerHeight_90;
        if (iRemainderHeight < 0)
            iRemainderHeight = 0;
        // The top margin is 40 percent of the leftover height with integer division, so 55 dp left
        // gives 22 dp. A negative leftover is clamped to 0 first.
        layoutParams.topMargin = OtekLib.convDpToPx(saveActivity, (iRemainderHeight * 4) / 10);
        // Reset layoutParams...
        mainFrameLayout.setLayoutParams(layoutParams);
    }

    @

    Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Phones use match-sized layouts, so only tablets need the layout size and title
        // visibility re-checked after rotation.
        if (KanaUtilities.isPad == false)   return;
        setMainLayoutSize();
    }

    /**
     * Blinks the mark on whichever option m_iCorrectOptionIndex names; iType 1 shows the correct
     * image and any other value the hint image used on timeout.
     */
    void setCorrectOption(int iType)
    {
        switch (m_iCorrectOptionIndex)
        {
            case 0:
                setCorrectOption1(iType);
                break;
            case 1:
                setCorrectOption2(iType);
                break;
            case 2:
                setCorrectOption3(iType);
                break;
            case 3:
                setCorrectOption4(iType);
                break;
        }
    }

    /**
     * Shows the mark at once, sets five blink steps and restarts the blink timer so a second call
     * does not leave two blink chains running.
     */
    void setCorrectOption1(int iType)
    {
        if (iType == 1) imgOption1.setImageResource(R.drawable.correct_option);
        else            imgOption1.setImageResource(R.drawable.hint_option);
        imgOption1.setVisibility(View.VISIBLE);
        countdown1 = 5;
        if (timerHint1Handler != null)
        {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        timerHint1Handler = new Handler();
        timerHint1Handler.postDelayed(handleTimerHint1, 400);
    }

    /**
     * Second-option version of setCorrectOption1.
     */
    void setCorrectOption2(int iType)
    {
        if (iType == 1) imgOption2.setImageResource(R.drawable.correct_option);
        else            imgOption2.setImageResource(R.drawable.hint_option);
        imgOption2.setVisibility(View.VISIBLE);
        countdown2 = 5;
        if (timerHint2Handler != null)
        {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        timerHint2Handler = new Handler();
        timerHint2Handler.postDelayed(handleTimerHint2, 400);
    }

    /**
     * Third-option version of setCorrectOption1.
     */
    void setCorrectOption3(int iType)
    {
        if (iType == 1) imgOption3.setImageResource(R.drawable.correct_option);
        else            imgOption3.setImageResource(R.drawable.hint_option);
        imgOption3.setVisibility(View.VISIBLE);
        countdown3 = 5;
        if (timerHint3Handler != null)
        {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        timerHint3Handler = new Handler();
        timerHint3Handler.postDelayed(handleTimerHint3, 400);
    }

    /**
     * Fourth-option version of setCorrectOption1.
     */
    void setCorrectOption4(int iType)
    {
        if (iType == 1) imgOption4.setImageResource(R.drawable.correct_option);
        else            imgOption4.setImageResource(R.drawable.hint_option);
        imgOption4.setVisibility(View.VISIBLE);
        countdown4 = 5;
        if (timerHint4Handler != null)
        {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        timerHint4Handler = new Handler();
        timerHint4Handler.postDelayed(handleTimerHint4, 400);
    }

    @Override
    public void onClick(View v)
    {
        // Parse which button was pressed
        int i = v.getId();
        // Buttons and option labels share this one listener and are told apart by view id.
        if (i == R.id.btnGo)
        {  // User pressed Start! button
            clickGo();

        } else if (i == R.id.BtnEnd)
        {                      // User pressed the End button
            clickStop();

        } else if (i == R.id.BtnPause)
        {                    // User pressed the Pause button
            clickPause();

        } else if (i == R.id.BtnNext)
        {                    // User pressed the Next button
            clickNext();

        } else if (i == R.id.btnDone)
        {                    // User pressed the Done button
            clickFinish();

        } else if (i == R.id.btnPracticeWrong)
        {           // User pressed the Practice the Words You Didn't Know button
            clickPracticeWrong();

        } else if (i == R.id.btnDetail)
        {                  // User pressed the Details... button
            clickDetail();

        } else if (i == R.id.txtOption1)
        {
            labelTap1();

        } else if (i == R.id.txtOption2)
        {
            labelTap2();

        } else if (i == R.id.txtOption3)
        {
            labelTap3();

        } else if (i == R.id.txtOption4)
        {
            labelTap4();

        } else if (i == R.id.btnReset)
        {                  // User pressed the Reset button
            clickReset();

        } else if (i == R.id.BtnRead)
        {           // User pressed the Read button
            clickRead();
        }
    }

    @

    Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @

    Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @

    Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Slider progress 0 maps to 4 seconds, so progress 2 gives 6 seconds. The value is saved
        // at once, so the next onCreateView restores it.
        m_iAnswerTime = progress + 4;
        String sAnswerTime = String.format(this.saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(sAnswerTime);
        SharedPreferences.Editor editor = this.getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putInt("TestAnswerTime", m_iAnswerTime);
        editor.apply();
        if (m_iAnswerTime > 0)
            btnNext.setVisibility(View.VISIBLE);
        else
            btnNext.setVisibility(View.GONE);
    }

    /**
     * Draws a new question set, then re-enables the controls that were disabled while it was
     * prepared.
     */
    private Runnable delayedPrepareQuestions = new Runnable()
    {
        public void run()
        {
            prepareRandomWordIndex();
            donePrepareWordsForPractice();
        }
    };
    private void donePrepareWordsForPractice()
    {
        testRangeSegment.setEnabled(true);
        kanaTypeSegment.setEnabled(true);
        // Go is enabled only when prepareRandomWordIndex drew at least one question; an empty
        // draw, for example when the requested count exceeds the available kana, leaves it
        // disabled.
        m_iTotalQuestion = m_arrayRandomWordIndex.size();
        if (m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
    }

    /**
     * Compares each recorded answer with the word's stored memorized status, using the same
     * position in m_arrayCorrectStatus and m_arrayWord. Only changed words go into
     * semicolon-joined ID lists, one for recognized and one for unrecognized, and the matching
     * entry in m_arrayKana is updated by ID. Answers [1, 0] for two words both stored as 0 put
     * only the first word's ID in the recognized list.
     */
    private Runnable delayedUpdateMemorizeStatusOfWords = new Runnable()
    {
        public void run()
        {
            String sRecognizedWordNumbers = "";
            String sUnrecognizedWordNumbers = "";
            for (int i = 0; i < m_arrayCorrectStatus.size(); i++)
            {
                int iCorrectStatus = m_arrayCorrectStatus.get(i);
                KanaData curWord = m_arrayWord.get(i);
                if (iCorrectStatus != curWord.get_iMemorizedStatus())               // Check whether the word's status was changed
                {
                    if (iCorrectStatus == 1)
                    {// Recognized
                        if (sRecognizedWordNumbers.length() > 0) sRecognizedWordNumbers += ";";
                        sRecognizedWordNumbers += curWord.get_sID();
                        for (int k = 0; k < m_arrayKana.size(); k++)
                        {
                            KanaData word = m_arrayKana.get(k);
                            if (curWord.get_sID().equals(word.get_sID()))
                            {
                                word.set_iMemorizedStatus(1);
                                break;
                            }
                        }
                    } else
                    {
                        if (sUnrecognizedWordNumbers.length() > 0) sUnrecognizedWordNumbers += ";";
                        sUnrecognizedWordNumbers += curWord.get_sID();
                        for (int k = 0; k < m_arrayKana.size(); k++)
                        {
                            KanaData word = m_arrayKana.get(k);
                            if (curWord.get_sID().equals(word.get_sID()))
                            {
                                word.set_iMemorizedStatus(0);
                                break;
                            }
                        }
                    }
                }
            }
            // Update memorize status for word in database
            KanaUtilities utilities = new KanaUtilities();
            // The kana type and sound type are combined into the one type value the user database
            // is keyed on. Both lists are written with status 1 and 0, and either can be empty.
            int iReadKanaType = utilities.getReadKanaType(m_iKanaType, m_iSoundType);
            UserDataAccess db = new UserDataAccess(saveActivity);
            db.updateMemorizeStatusOfKana(iReadKanaType, sRecognizedWordNumbers, 1);
            db.updateMemorizeStatusOfKana(iReadKanaType, sUnrecognizedWordNumbers, 0);
            // Refreshes the counts and draws a new question set so the settings view reflects the
            // updated statuses.
            doneUpdatingMemorizeStatus();
        }
    };
    /**
     * Recounts recognized and unrecognized kana from the database, then redraws the questions. The
     * counts must be updated first because setMinimumQuestionCount decides the question count that
     * prepareRandomWordIndex uses.
     */
    private void doneUpdatingMemorizeStatus()
    {
        updateQuestionCountInfo();
        prepareRandomWordIndex();
        m_iTotalQuestion = m_arrayRandomWordIndex.size();
        if (m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
        testRangeSegment.setEnabled(true);
        kanaTypeSegment.setEnabled(true);
    }

    /**
     * Replays the current question's audio. m_iReadCount is not reset here, so after the automatic
     * reads have finished a tap plays the audio only once.
     */
    private  void clickRead()
    {
        KanaUtilities.stopAudio();
        KanaData curWord = m_arrayWord.get(m_iCurQuestionIndex);
        String sAudioID = curWord.get_sAudioID();
        readAndSetDictVoiceData(sAudioID);
        KanaUtilities.setAudioCompletionListener(finishPlaying);
        KanaUtilities.playAudio();
    }

    private void clickStop()
    {
        // The button label goes back to Pause so the next test does not start showing Resume.
        btnPause.setText(getString(R.string.PauseKey));
        KanaUtilities.stopAudio();
        if (answerTimeTimerHandler != null)
        {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        showResult();
    }

    /**
     * Toggles pause: a pending answer timer means running, so it is cancelled and the label turns
     * to Resume. Otherwise a new timer is started. An unanswered question gets its full answer
     * time and its audio replayed from the first read; an answered or timed-out question gets 2.5
     * seconds before answerTimeOut moves on.
     */
    private void clickPause()
    {
        KanaUtilities.stopAudio();
        if (answerTimeTimerHandler != null)
        {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;

            btnPause.setText(getString(R.string.ResumeKey));
        } else
        {
            if (m_iPracticeStatus == 1 && m_iReadWordTimes > 0)
            {
                KanaData curWord = m_arrayWord.get(m_iCurQuestionIndex);
                String sAudioID = curWord.get_sAudioID();
                readAndSetDictVoiceData(sAudioID);
                KanaUtilities.setAudioCompletionListener(finishPlaying);
                m_iReadCount = 0;
                KanaUtilities.playAudio();
            }
            long iMilliseconds;
            if(m_iPracticeStatus == 2 || m_iPracticeStatus == 3)  iMilliseconds = 2500;
            else    iMilliseconds = m_iAnswerTime * 1000L;
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, iMilliseconds);
            btnPause.setText(getActivity().getString(R.string.PauseKey));
        }
    }

    /**
     * After a practice-wrong run m_arrayWord and m_arrayRandomWordIndex hold only the wrong words,
     * so the full table is reloaded and the questions redrawn. After a normal run showResult's
     * delayed update has already redrawn them.
     */
    private void clickFinish()
    {
        if (m_bTestFromPracticeWrongItem == true)
        {
            KanaUtilities utilities = new KanaUtilities();
            utilities.loadKanaTable(saveActivity, m_iKanaType, m_iSoundType, m_arrayKana);
            updateQuestionCountInfo();
            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);
            kanaTypeSegment.setEnabled(false);
            if (delayedPrepareQuestionsHandler != null)
            {
                delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
                delayedPrepareQuestionsHandler = null;
            }
            delayedPrepareQuestionsHandler = new Handler();
            delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
        }

        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Shuffles the word IDs missed in the last run by drawing them one at a time without
     * replacement. It then joins them with ";" and loads their KanaData into m_arrayWord. If no
     * data comes back the result view stays and nothing starts.
     */
    private void clickPracticeWrong()
    {
        // prepare m_arrayRandomWordIndex
        List<Integer> randomIndexList = new ArrayList<Integer>();
        for(int i = 0; i < m_arrayWrongWord.size(); i++)
            randomIndexList.add(m_arrayWrongWord.get(i));

        m_arrayRandomWordIndex.clear();
        m_arrayWord.clear();

        int iQuestionCount = randomIndexList.size();
        Random random = new Random();
        for (int k = 0; k < iQuestionCount; k++)
        {
            int iRandIndex = random.nextInt(randomIndexList.size());
            int iWordIndex = randomIndexList.get(iRandIndex);
            m_arrayRandomWordIndex.add(iWordIndex);
            randomIndexList.remove(iRandIndex);
        }

        String sWordNumbers = "";
        for (int k = 0; k < m_arrayRandomWordIndex.size(); k++)
        {
            if (sWordNumbers.length() > 0) sWordNumbers += ";";
            sWordNumbers += String.format("%d", m_arrayRandomWordIndex.get(k));
        }
        kanaDataAccess db = new kanaDataAccess(saveActivity);
        db.readKanasByKanaIDs(sWordNumbers, m_arrayWord);

        if (m_arrayWord.size() > 0)
        {
            // Marks this run so clickFinish knows to restore the full question set afterwards.
            m_bTestFromPracticeWrongItem = true;
            resultView.setVisibility(View.GONE);
            StartPractice();
        }
    }

    // Dialog window
    private void clickDetail()
    {
        // Create an instance of the dialog fragment and show it
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Passes the missed kana IDs as one semicolon-joined string, for example "12;7;30", under
        // the WordNumbers key with DataType 1 to the detail dialog.
        DontKnowDetailFragment detailDlg = DontKnowDetailFragment.newInstance();

        String sKanaIDs = "";
        for (int i = 0; i < m_arrayWrongWord.size(); i++)
        {
            if (sKanaIDs.length() > 0)
                sKanaIDs += ";";
            sKanaIDs += String.format("%d", m_arrayWrongWord.get(i));
        }
        Bundle bundle = new Bundle();
        bundle.putString("WordNumbers", sKanaIDs);
        bundle.putInt("DataType", 1);               // 1 is Kana data type
        detailDlg.setArguments(bundle);
        detailDlg.show(transaction, "dialog");
    }

    private void clickNext()
    {
        if (m_iCurQuestionIndex >= m_arrayKana.size() - 1)
        {// All kanas were tested.
            showResult();
        } else
        {
            // setQuestion cancels the timers, blink chains and audio of the question being left
            // before setting up the next one.
            m_iCurQuestionIndex++;
            setQuestion();
        }
    }

    /**
     * In the free version, Katakana or any sound type other than Seion is refused. The host
     * Activity is asked to show the purchase message through DataPassListener, so the Activity
     * must implement it.
     */
    private void clickGo()
    {
        // Katakana and non-Seion sounds are for the Pro version only
        if (KanaUtilities.m_bIsFullVersion == false && (m_iKanaType == 2 || m_iSoundType != 1))
        {
            ((DataPassListener) saveActivity).passData("kanaTestFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", null);
            return;
        }

        // This test is not a practice of the wrong items
        m_bTestFromPracticeWrongItem = false;

        StartPractice();
    }

    /**
     * Resets the per-run counters, saves the range and count choices, and shows the first question
     * one second later through delayedStart. m_arrayWord and m_arrayRandomWordIndex must already
     * hold the questions.
     */
    private void StartPractice()
    {
        m_arrayCorrectStatus.clear();

        btnNext.setText(saveActivity.getString(R.string.NextKey));

        // A positive answer time shows Pause and hides Next, since timeouts advance the test. Next
        // is shown only for an answer time of 0.
        if (m_iAnswerTime > 0) {btnPause.setVisibility(View.VISIBLE); btnNext.setVisibility(View.GONE);}
        else            {btnPause.setVisibility(View.GONE); btnNext.setVisibility(View.VISIBLE);}

        SharedPreferences.Editor editor = this.getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putString("TestRange", String.valueOf(m_iSelectedWordType));
        editor.putString("QuestionCountType", String.valueOf(m_iQuestionCountType));
        editor.apply();
        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount = 0;

        if (delayedStartTimerHandler != null)
        {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1000);
    }

    /**
     * Asks for confirmation before clearing the memorized status of every kana of the current kana
     * and sound type, naming both in the message.
     */
    private void clickReset()
    {
        String strMsg;

        String strPracticeContent;
        String strContentName;
        switch (m_iSoundType)
        {
            case 1:        // Seion sound
                strContentName = getString(R.string.SeionSoundKey);
                break;
            case 2:        // Dakuon sound
                strContentName = getString(R.string.DakuonSoundKey);
                break;
            case 3:        // Youon sound
                strContentName = getString(R.string.YouonSoundKey);
                break;
            default:
                strContentName = getString(R.string.SeionSoundKey);
                break;
        }
        if (m_iKanaType == 1)
            strPracticeContent = String.format("%s, %s", getActivity().getString(R.string.HiraganaKey), strContentName);
        else strPracticeContent = String.format("%s, %s", getActivity().getString(R.string.KatakanaKey), strContentName);
        strMsg = String.format(getActivity().getString(R.string.IfResetMemorizeDataKey), strPracticeContent);

        AlertDialog.Builder adb = new AlertDialog.Builder(saveActivity, R.style.StackedAlertDialogStyle);
        adb.setMessage(strMsg);
        adb.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Reset memorized status to 0
                List<String> numberList = new ArrayList<String>();
                String sWordNumbers = "";
                KanaUtilities utilities = new KanaUtilities();
                int iReadKanaType = utilities.getReadKanaType(m_iKanaType, m_iSoundType);

                // Reset the value in m_arrayKana
                for (int j = 0; j < m_arrayKana.size(); j++)
                {
                    KanaData ku = m_arrayKana.get(j);
                    ku.set_iMemorizedStatus(0);
                }
                UserDataAccess db = new UserDataAccess(saveActivity);
                db.readKanasFromMemorizeTable(iReadKanaType, 1, numberList);        // 1: recognized
                // If nothing was recognized, no database write or refresh happens; the in-memory
                // table is already all zero.
                if (numberList.size() > 0)
                {
                    for (int i = 0; i < numberList.size(); i++)
                    {
                        if (sWordNumbers.length() > 0) sWordNumbers += ";";
                        sWordNumbers += numberList.get(i);
                    }
                    // Update database
                    db.updateMemorizeStatusOfKana(iReadKanaType, sWordNumbers, 0);

                    // The controls are disabled before doneUpdatingMemorizeStatus, which
                    // re-enables them once the questions are redrawn.
                    btnGo.setEnabled(false);
                    testRangeSegment.setEnabled(false);
                    kanaTypeSegment.setEnabled(false);
                    doneUpdatingMemorizeStatus();
                }
            }
        });
        adb.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                return;
            }
        });
        adb.show();
    }

    /**
     * Stops every timer and the audio, then builds m_arrayWrongWord from answers not marked 1,
     * taking the ID at the same position in m_arrayRandomWordIndex. It posts the database update
     * 10 ms later so the result view is shown first.
     */
    private void showResult()
    {
        if (mDelayedReadHandler != null)
        {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (answerTimeTimerHandler != null)
        {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        KanaUtilities.stopAudio();
        m_arrayWrongWord.clear();
        for (int i = 0; i < m_arrayCorrectStatus.size(); i++)
        {
            if (m_arrayCorrectStatus.get(i) != 1)
            {// Not recognized
                int iWordIndex = m_arrayRandomWordIndex.get(i);
                m_arrayWrongWord.add(iWordIndex);
            }
        }
        m_arrayWordNumberOfWrongWord.clear();
        if (delayedUpdateMemorizeStatusOfWordsHandler != null)
        {
            delayedUpdateMemorizeStatusOfWordsHandler.removeCallbacks(delayedUpdateMemorizeStatusOfWords);
            delayedUpdateMemorizeStatusOfWordsHandler = null;
        }
        delayedUpdateMemorizeStatusOfWordsHandler = new Handler();
        delayedUpdateMemorizeStatusOfWordsHandler.postDelayed(delayedUpdateMemorizeStatusOfWords, 10);

        // The question being shown counts as asked even if it was not answered. Ending on the
        // third question (index 2) with one correct gives a total of 3, 1 known, 2 unknown and
        // 33.3%.
        float fPercent = (float) (m_iAnswerCorrectCount * 100) / (m_iCurQuestionIndex + 1);
        labelResultPecentage.setText(String.format("%.1f%%", fPercent));

        labelResultTotalQuestion.setText(String.valueOf(m_iCurQuestionIndex + 1));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf(m_iCurQuestionIndex + 1 - m_iAnswerCorrectCount));

        // These controls are re-enabled by doneUpdatingMemorizeStatus after the delayed database
        // update redraws the questions.
        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);
        kanaTypeSegment.setEnabled(false);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        // The retry and detail buttons are available only when at least one question was missed or
        // timed out.
        if (m_arrayWrongWord.size() > 0)
        {
            btnPracticeWrong.setEnabled(true);
            btnDetail.setVisibility(View.VISIBLE);
        } else
        {
            btnPracticeWrong.setEnabled(false);
            btnDetail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the kana type, warning free-version users that Katakana is restricted. After
     * initialization it saves the choice, reloads the table, recounts and redraws the questions.
     */
    private RadioGroup.OnCheckedChangeListener kanaTypeSegmentChange = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            KanaUtilities utilities = new KanaUtilities();
            if (checkedId == R.id.btnHiragana) m_iKanaType = 1;
            else if (checkedId == R.id.btnKatakana)
            {
                m_iKanaType = 2;
                // Katakana is for the Pro version only
                if (KanaUtilities.m_bIsFullVersion == false)
                {
                    Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
                }
            }
            // During onCreateView's restore the field update and toast above still run, but
            // nothing is saved or reloaded.
            if (m_bInitialized == false)
                return;

            SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putString("KanaPracticeKanaType", String.valueOf(m_iKanaType));
            editor.apply();

            utilities.loadKanaTable(saveActivity, m_iKanaType, m_iSoundType, m_arrayKana);
            updateQuestionCountInfo();
            if (delayedPrepareQuestionsHandler != null)
            {
                delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
                delayedPrepareQuestionsHandler = null;
            }
            delayedPrepareQuestionsHandler = new Handler();
            delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
        }
    };

    /**
     * Same flow as kanaTypeSegmentChange for the sound type, which is saved as an int rather than
     * a string.
     */
    private RadioGroup.OnCheckedChangeListener soundTypeSegmentChange = new RadioGroup.OnCheckedChangeListener()
    {

        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            KanaUtilities utilities = new KanaUtilities();
            if (checkedId == R.id.btnChingYing)
            {
                m_iSoundType = 1;        // Seion sound
            } else if (checkedId == R.id.btnJuoYing)
            {
                m_iSoundType = 2;        // Dakuon sound
                // Dakuon sound is for the Pro version only
                if (KanaUtilities.m_bIsFullVersion == false)
                {
                    Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
                }
            } else if (checkedId == R.id.btnAuYing)
            {
                m_iSoundType = 3;        // Youon sound
                // Youon sound is for the Pro version only
                if (KanaUtilities.m_bIsFullVersion == false)
                {
                    Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();

                }
            }
            if (m_bInitialized == false)
                return;

            SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putInt("KanaPracticeSoundType", m_iSoundType);
            editor.apply();

            utilities.loadKanaTable(saveActivity, m_iKanaType, m_iSoundType, m_arrayKana);
            updateQuestionCountInfo();
            if (delayedPrepareQuestionsHandler != null)
            {
                delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
                delayedPrepareQuestionsHandler = null;
            }
            delayedPrepareQuestionsHandler = new Handler();
            delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
        }
    };

    /**
     * Changing the range only refilters the loaded table, so no reload is needed.
     * setMinimumQuestionCount must run before the redraw because it sets the count choices and
     * label visibility that prepareRandomWordIndex reads.
     */
    private RadioGroup.OnCheckedChangeListener testRangeSegmentChange = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (checkedId == R.id.btnAll)
                m_iSelectedWordType = 1;
            else if (checkedId == R.id.btnRecog)
                m_iSelectedWordType = 2;
            else if (checkedId == R.id.btnUnrecog)
                m_iSelectedWordType = 3;

            if (m_bInitialized == false)
                return;

            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);
            kanaTypeSegment.setEnabled(false);
            setMinimumQuestionCount();

            if (delayedPrepareQuestionsHandler != null)
            {
                delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
                delayedPrepareQuestionsHandler = null;
            }
            delayedPrepareQuestionsHandler = new Handler();
            delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
        }
    };

    /**
     * Only the redraw is needed because prepareRandomWordIndex reads the checked button itself.
     * The Go button is not disabled here while the draw is pending.
     */
    private RadioGroup.OnCheckedChangeListener questionCountSegmentChange = new RadioGroup.OnCheckedChangeListener()
    {

        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (checkedId == R.id.btn10)
                m_iQuestionCountType = 0;
            else if (checkedId == R.id.btn30)
                m_iQuestionCountType = 1;
            else if (checkedId == R.id.btn50)
                m_iQuestionCountType = 2;

            if (m_bInitialized == false)
                return;

            if (delayedPrepareQuestionsHandler != null)
            {
                delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
                delayedPrepareQuestionsHandler = null;
            }
            delayedPrepareQuestionsHandler = new Handler();
            delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
        }
    };

    /**
     * Applies visibility at once and saves the choice; INVISIBLE keeps the label's space so the
     * layout does not shift.
     */
    private RadioGroup.OnCheckedChangeListener showPinyinChange = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            boolean bShowPinyin;
            if (checkedId == R.id.btnShowPinyin)
            {
                bShowPinyin = true;
                labelPinyin.setVisibility(View.VISIBLE);
            } else
            {
                bShowPinyin = false;
                labelPinyin.setVisibility(View.INVISIBLE);
            }
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("TestShowPinyin", bShowPinyin);
            editor.apply();
        }
    };

    /**
     * Sets the available count from the chosen range and caps the minimum at 10. Up to 30
     * available questions shows a fixed count label instead of the selector. Above 30 the maximum
     * is capped at 50, so 46 available gives choices 10, 30 and 46, and 80 gives 10, 30 and 50.
     */
    private void setMinimumQuestionCount()
    {
        switch (m_iSelectedWordType)
        {
            case 1:        // all
                m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:        // recognized
                m_iMinimumQuestionCount = m_iKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount;
                break;
            case 3:        // unrecognized
                m_iMinimumQuestionCount = m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iDontKnowWordCount;
                break;
        }

        if (m_iMinimumQuestionCount > 10) m_iMinimumQuestionCount = 10;

        if (m_iAvailableQuestionCount <= 30)
        {
            String sScore = String.format(this.saveActivity.getString(R.string.PracticeQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(sScore);

            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        } else
        {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);

            if (m_iAvailableQuestionCount > 50)
                m_iMaximumQuestionCount = 50;
            else
                m_iMaximumQuestionCount = m_iAvailableQuestionCount;

            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    /**
     * Reads the recognized and unrecognized totals for the current type from the user database,
     * using codes 2 and 3 as in m_iSelectedWordType. It shows them with the recognized percentage,
     * where 30 of 46 gives 3000/46 = 65.2%, then updates the count choices.
     */
    private void updateQuestionCountInfo()
    {
        KanaUtilities utilities = new KanaUtilities();
        int iReadKanaType = utilities.getReadKanaType(m_iKanaType, m_iSoundType);
        UserDataAccess db = new UserDataAccess(saveActivity);
        m_iKnowWordCount = db.getTotalKanaNumber(2, iReadKanaType);
        m_iDontKnowWordCount = db.getTotalKanaNumber(3, iReadKanaType);

        float fPercent = (float) (m_iKnowWordCount * 100) / (m_iKnowWordCount + m_iDontKnowWordCount);
        String sPercentage = String.format(Locale.getDefault(), "%.1f%%", fPercent);

        // "##" placeholders in the resource string are replaced by "%d"
        String sKanaMemorizeInfo = String.format(this.saveActivity.getString(R.string.KanaMemorizeInfoKey).replace("##", "%d"),
                m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount, m_iDontKnowWordCount);
        labelKnowWordInfo.setText(sKanaMemorizeInfo);

        String sPercentageInfo = String.format(this.saveActivity.getString(R.string.PercentageInfoKey), sPercentage);
        labelPercentage.setText(sPercentageInfo);

        setMinimumQuestionCount();
    }

    /**
     * Runs one second after StartPractice: the first question is set before the practice view
     * replaces the settings and result views.
     */
    private Runnable delayedStart = new Runnable()
    {
        public void run()
        {
            setQuestion();
            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        }
    };

    /**
     * Sets up the question at m_iCurQuestionIndex. It cancels every pending read, timer and blink
     * from the last question first, so a late callback cannot mark or advance the new one.
     */
    private void setQuestion()
    {
        if (mDelayedReadHandler != null)
        {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        KanaUtilities.stopAudio();

        // Stop the answer timer if necessary
        if (answerTimeTimerHandler != null)
        {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        if (timerHint1Handler != null)
        {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if (timerHint2Handler != null)
        {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if (timerHint3Handler != null)
        {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if (timerHint4Handler != null)
        {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        // clear options
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        btnNext.setVisibility(View.GONE);
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);

        KanaData curWord = m_arrayWord.get(m_iCurQuestionIndex);
        String sAudioID = curWord.get_sAudioID();

        // Shows the 1-based position over the total, for example "3/10" for index 2 of ten
        // questions.
        String s = (m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(s);
        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");
        List<String> answers = new ArrayList<String>();
        // Fills the four option labels in order and keeps the correct option's index (0..3) for
        // the tap handlers and setCorrectOption.
        m_iCorrectOptionIndex = prepareAnswerOptions(curWord, answers);
        for (int i = 0; i < answers.size(); i++)
        {
            switch (i)
            {
                case 0:
                    txtOption1.setText(answers.get(i));
                    break;
                case 1:
                    txtOption2.setText(answers.get(i));
                    break;
                case 2:
                    txtOption3.setText(answers.get(i));
                    break;
                case 3:
                    txtOption4.setText(answers.get(i));
                    break;
            }

        }
        answers.clear();

        labelPinyin.setText(curWord.get_sPinyin());

        // Status 1 lets the tap handlers accept an answer and tells answerTimeOut the question is
        // still open.
        m_iPracticeStatus = 1;        // Initialize the status that the question has not been answered

        // m_iReadCount restarts at 0 so finishPlaying replays the audio until it has played
        // m_iReadWordTimes times.
        if (m_iReadWordTimes > 0)
        {
            readAndSetDictVoiceData(sAudioID);
            KanaUtilities.setAudioCompletionListener(finishPlaying);

            m_iReadCount = 0;
            KanaUtilities.playAudio();
        }
        if (m_iAnswerTime != 0)                      // If the answer time is 0, which means unlimited, then do nothing here.
        {
            if (answerTimeTimerHandler != null)
            {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            // With a 6 second limit the timeout fires after 6000 ms.
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
        }
    }

    /**
     * Posted by finishPlaying to start the next read of the same audio.
     */
    private Runnable  delayedRead = new Runnable()
    {
        public void run()
        {
            KanaUtilities.playAudio();
        }
    };

    /**
     * Runs in two stages. On an open question it records a 0 answer, blinks the correct option
     * with the hint image, sets status 3 and reposts itself after 2 seconds. On an answered or
     * timed-out question it moves to the next question or shows the results after the last. With a
     * 6 second limit an unanswered question advances at 8 seconds.
     */
    private Runnable answerTimeOut = new Runnable()
    {
        public void run()
        {
            KanaUtilities.stopAudio();
            if (m_iPracticeStatus == 1)
            {// If the question has not been answered yet...
                // The size check adds at most one answer per question, keeping
                // m_arrayCorrectStatus in step with the question positions.
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                    m_arrayCorrectStatus.add(0); // Add a new entry with status unrecognized

                setCorrectOption(2);
            }

            if (m_iPracticeStatus == 1)
            {
                // Give the user more time to check the correct answer
                m_iPracticeStatus = 3;
                answerTimeTimerHandler.postDelayed(this, 2000);
            } else
            {
                if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1)
                {
                    showResult();
                } else
                {
                    m_iCurQuestionIndex++;
                    setQuestion();
                }
            }
        }
    };

    /**
     * Builds four labels numbered "1. " to "4. " with the correct kana at a random position. Three
     * different wrong kana are drawn without replacement from the rest of m_arrayKana, which must
     * hold at least three other kana or Random.nextInt gets a zero bound and throws. Returns the
     * correct position.
     */
    private int prepareAnswerOptions(KanaData curWord, List<String> answers)
    {
        String sKanaID = curWord.get_sID();
        String strCorrectKana = curWord.get_sKana();

        List<String> sKanaList = new ArrayList<String>();
        List<String> sKanaOptionList = new ArrayList<String>();
        String strKana;
        for (int j = 0; j < m_arrayKana.size(); j++)
        {
            KanaData kana = m_arrayKana.get(j);
            strKana = kana.get_sKana();
            if (kana.get_sID().equals(sKanaID) == false)    // Skip the word in the question
                sKanaList.add(strKana);
        }

        for (int i = 0; i < 3; i++)
        {
            int iRandIndex = new Random().nextInt(sKanaList.size());
            sKanaOptionList.add(sKanaList.get(iRandIndex));
            sKanaList.remove(iRandIndex);
        }

        // Wrong options fill the slots around the correct one in draw order. With the correct
        // index 2 and wrong options [A, B, C], slots 0, 1 and 3 get A, B and C, the last through
        // get(i - 1).
        int iCorrectIndex = new Random().nextInt(sKanaOptionList.size() + 1);
        for (int i = 0; i < sKanaOptionList.size() + 1; i++)
        {
            String strOption;
            if (i == iCorrectIndex)
                strOption = (i + 1) + ". " + strCorrectKana;            // Get from correct answer
            else
            {
                strOption = (i > iCorrectIndex) ? sKanaOptionList.get(i - 1) : sKanaOptionList.get(i);        // Get from the random wrong options
                strOption = (i + 1) + ". " + strOption;
            }
            answers.add(strOption);
        }

        sKanaOptionList.clear();
        sKanaList.clear();
        return iCorrectIndex;
    }

    /**
     * Recounts from the database, then filters m_arrayKana by its in-memory status: all,
     * recognized (status not 0) or unrecognized (status 0). It draws the question count without
     * replacement, filling m_arrayRandomWordIndex with parsed IDs and m_arrayWord with the same
     * KanaData.
     */
    private void prepareRandomWordIndex()
    {
        UserDataAccess db = new UserDataAccess(saveActivity);
        int iReadKanaType = new KanaUtilities().getReadKanaType(m_iKanaType, m_iSoundType);
        m_iKnowWordCount = db.getTotalKanaNumber(2, iReadKanaType);
        m_iDontKnowWordCount = db.getTotalKanaNumber(3, iReadKanaType);

        int iMaxQuestionCount;
        switch (m_iSelectedWordType)
        {
            case 1:        // all
                iMaxQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:        // recognized
                iMaxQuestionCount = m_iKnowWordCount;
                break;
            case 3:        // unrecognized
                iMaxQuestionCount = m_iDontKnowWordCount;
                break;
        }

        List<KanaData> availableRandomWordList = new ArrayList<KanaData>();
        for (int i = 0; i < m_arrayKana.size(); i++)
        {
            KanaData kana = m_arrayKana.get(i);
            if (m_iSelectedWordType == 1)        // all
                availableRandomWordList.add(kana);
            else if (m_iSelectedWordType == 2)        // recognized
            {
                if (kana.get_iMemorizedStatus() != 0)
                    availableRandomWordList.add(kana);
            } else  // unrecognized
            {
                if (kana.get_iMemorizedStatus() == 0)
                    availableRandomWordList.add(kana);
            }
        }

        int iQuestionCount;
        // A visible count label means 30 or fewer questions are available and all of them are
        // asked. Otherwise the checked button picks the minimum, 30 or the maximum set by
        // setMinimumQuestionCount.
        if (labelQuestionCount.getVisibility() == View.VISIBLE)
        {
            iQuestionCount = m_iAvailableQuestionCount;
        } else
        {
            int iCheckedId = questionCountSegment.getCheckedRadioButtonId();

            if (iCheckedId == R.id.btn10)
                iQuestionCount = m_iMinimumQuestionCount;
            else if (iCheckedId == R.id.btn30)
                iQuestionCount = 30;
            else
                iQuestionCount = m_iMaximumQuestionCount;
        }

        m_arrayRandomWordIndex.clear();
        m_arrayWord.clear();
        // Nothing is drawn when the count is 0 or larger than the filtered list. The database
        // counts and the in-memory filter come from different sources, so they can disagree, and
        // the empty result keeps Go disabled.
        if (iQuestionCount > 0 && iQuestionCount <= availableRandomWordList.size())
        {
            Random random = new Random();
            for (int k = 0; k < iQuestionCount; k++)
            {
                int iRandIndex = random.nextInt(availableRandomWordList.size());
                KanaData kana = availableRandomWordList.get(iRandIndex);
                // Each get_sID must parse as an int, because these IDs are later joined into the
                // lists passed to the database.
                m_arrayRandomWordIndex.add(Integer.parseInt(kana.get_sID()));
                m_arrayWord.add(kana);

                availableRandomWordList.remove(iRandIndex);
            }
        }
    }

    private void delayedStart()
    {
        setQuestion();
        settingView.setVisibility(View.GONE);
        practiceView.setVisibility(View.VISIBLE);
    }

    /**
     * Has the kana data access write the audio for this ID to "audio_file.m4a", then loads that
     * file into the shared player. Returns 1 if loading succeeded and 0 if not.
     */
    private int readAndSetDictVoiceData(String sAudioID)
    {
        kanaDataAccess db = new kanaDataAccess(getActivity());
        db.getVoiceData(sAudioID, 2, "audio_file.m4a");
        int iRet = 0;
        if (KanaUtilities.setVoiceFile(saveActivity, "audio_file.m4a")) iRet = 1;

        return iRet;
    }

    /**
     * Counts finished reads and, while fewer than m_iReadWordTimes, plays again after 10 ms. With
     * 2, the first completion makes the count 1 and replays; the second makes it 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mp)
        {
            boolean bReadWordFinished = true;
            // Read the word m_iReadWordTimes times...
            m_iReadCount++;
            if (bReadWordFinished && m_iReadCount < m_iReadWordTimes)
            {// Need read the same word once more.
                bReadWordFinished = false;
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
            }
            if (bReadWordFinished)
            {
            }
        }
    };

    void showNextButton()
    {
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored once the question is answered or timed out. If the test is paused, clickPause
     * resumes it first, restoring the Pause label and, as the question is still open, replaying
     * the audio. The answer timer is then replaced by a 2.5 second one, or Next is shown when
     * there is no time limit.
     */
    void labelTap1()
    {// If the answer has been evaluated, then no further action can be performed.
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)    return;
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();
        if (m_iAnswerTime > 0)
        {// If the answer time is 0 then we ask the user to click the NEXT button.
            if (answerTimeTimerHandler != null)
            {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);         // 2.5 seconds
        } else
            showNextButton();

        // The status changes before the marks are drawn, so a second tap during the blink is
        // ignored by the first check.
        m_iPracticeStatus = 2;        // 2: the question has been answered; 1: question not answered yet.
        if (m_iCorrectOptionIndex == 0)
        {
            m_iAnswerCorrectCount++;
            setCorrectOption1(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);      // Correct
        } else
        {
            // A wrong tap gets a steady wrong mark while the correct option blinks with the
            // correct image; a right tap blinks its own mark.
            imgOption1.setImageResource(R.drawable.wrong_option);
            imgOption1.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Second-option version of labelTap1, with the same pause, timer and recording steps.
     */
    void labelTap2()
    {
        // If the answer has been evaluated, then no further action can be performed.
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)    return;
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();
        if (m_iAnswerTime > 0)
        {// If the answer time is 0 then we ask the user to click the NEXT button.
            if (answerTimeTimerHandler != null)
            {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);         // 2.5 seconds
        } else
            showNextButton();

        m_iPracticeStatus = 2;        // 2: the question has been answered; 1: question not answered yet.
        if (m_iCorrectOptionIndex == 1)
        {
            m_iAnswerCorrectCount++;
            setCorrectOption2(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);      // Correct
        } else
        {
            imgOption2.setImageResource(R.drawable.wrong_option);
            imgOption2.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Third-option version of labelTap1, with the same pause, timer and recording steps.
     */
    void labelTap3()
    {
        // If the answer has been evaluated, then no further action can be performed.
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)    return;
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();
        if (m_iAnswerTime > 0)
        {// If the answer time is 0 then we ask the user to click the NEXT button.
            if (answerTimeTimerHandler != null)
            {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);         // 2.5 seconds
        } else
            showNextButton();

        m_iPracticeStatus = 2;        // 2: the question has been answered; 1: question not answered yet.
        if (m_iCorrectOptionIndex == 2)
        {
            m_iAnswerCorrectCount++;
            setCorrectOption3(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);      // Correct
        } else
        {
            imgOption3.setImageResource(R.drawable.wrong_option);
            imgOption3.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Fourth-option version of labelTap1, with the same pause, timer and recording steps.
     */
    void labelTap4()
    {
        // If the answer has been evaluated, then no further action can be performed.
        if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)    return;
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();
        if (m_iAnswerTime > 0)
        {// If the answer time is 0 then we ask the user to click the NEXT button.
            if (answerTimeTimerHandler != null)
            {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);         // 2.5 seconds
        } else
            showNextButton();

        m_iPracticeStatus = 2;        // 2: the question has been answered; 1: question not answered yet.
        if (m_iCorrectOptionIndex == 3)
        {
            m_iAnswerCorrectCount++;
            setCorrectOption4(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(1);      // Correct
        } else
        {
            imgOption4.setImageResource(R.drawable.wrong_option);
            imgOption4.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);
        }
    }
}
