/*
 * Runs a timed four-choice kana word quiz across three panels: settings, practice and results,
 * with only one of them visible at a time. On creation it restores the saved choices from the
 * "AppPrefsFile" preferences, loads the word table with each word's memorized flag, and posts
 * delayedPrepareQuestions, which draws the random question list and enables Go. Go leads through
 * StartPractice and delayedStart to setQuestion; option taps and the answerTimeOut runnable record
 * one entry per question in m_arrayCorrectStatus and move on to the next question. showResult
 * scores the run, collects the wrong word numbers and posts delayedUpdateMemorizeStatusOfWords,
 * which writes the changed memorized flags back and draws a new question set. m_arrayWord,
 * m_arrayRandomWordIndex and m_arrayCorrectStatus are read together by m_iCurQuestionIndex,
 * m_iPracticeStatus decides whether a tap still counts, and every Handler is cancelled before it
 * is re-posted so a callback never runs twice.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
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

import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class wordTestFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Settings controls; the listener of each one updates a matching m_i field and, once
	 * m_bInitialized is set, stores the choice in preferences.
	 */
	SegmentedRadioGroup kanaTypeSegment;
	SegmentedRadioGroup readingTimesSegment;
	SegmentedRadioGroup answerDisplaySegment;
	SegmentedRadioGroup testRangeSegment;
	SegmentedRadioGroup questionCountSegment;
	/**
	 * Slider position is the answer time minus 4 seconds, so positions 0..56 stand for 4..60
	 * seconds.
	 */
	SeekBar responseTimeSlider;
    Button btnGo;
    Button btnRead;
    Button btnEnd;
    Button btnPause;
    Button btnNext;
    /**
     * Result panel labels, filled by showResult.
     */
    TextView labelResultPecentage;
    TextView labelResultTotalQuestion;
    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelPercentage;
    TextView labelKnowWordInfo;
    TextView labelReponseTime;
    TextView labelQuestionCount;
    TextView labelQuestionCountPrompt;
    /**
     * The three panels; code switches between them by setting one VISIBLE and the others GONE.
     */
    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;
    /**
     * The texts of btn10 and btn50 are replaced in setMinimumQuestionCount with the current
     * minimum and maximum question counts.
     */
    Button btn10;
    Button btn50;
    /**
     * Picker for the question count, shown only when more than 30 words are in range; otherwise
     * labelQuestionCount shows a fixed count.
     */
    RelativeLayout selectQuestionCountLayout;
    TextView labelCurWordCount;
    TextView labelWord;
    TextView txtOption1;
    TextView txtOption2;
    TextView txtOption3;
    TextView txtOption4;
    /**
     * Mark images over the four options (correct, hint or wrong); they stay hidden until a
     * question is answered or times out.
     */
    ImageView imgOption1;
    ImageView imgOption2;
    ImageView imgOption3;
    ImageView imgOption4;
    Button btnDone;
	Button btnReset;
	Button btnPracticeWrong;
	Button btnDetail;
	
	/**
	 * Stays false while onCreateView restores saved choices with check(), so the listeners that
	 * test it neither write preferences nor reload data during the restore.
	 */
	boolean m_bInitialized;
	/**
	 * Every word of the current kana type with its memorized flag; it is the pool for distractor
	 * options and the in-memory copy of each word's status.
	 */
	final List<WordData> m_wordTable=new ArrayList<WordData>();
	/**
	 * Words of the current test in question order; entry i goes with m_arrayRandomWordIndex entry
	 * i (its word number) and m_arrayCorrectStatus entry i (1 correct, 0 wrong or timed out).
	 */
	final List<WordData> m_arrayWord=new ArrayList<WordData>();
	final List<Integer> m_arrayCorrectStatus=new ArrayList<Integer>();
	final List<Integer> m_arrayWordNumberOfWrongWord=new ArrayList<Integer>();
	final List<Integer> m_arrayRandomWordIndex=new ArrayList<Integer>();
	boolean m_bMemorizedStatusChanged;
	/**
	 * Known and unknown word totals for m_iKanaType as reported by UserDataAccess; they drive the
	 * count labels and the question-count limits.
	 */
	int m_iKnowWordCount;
	int m_iDontKnowWordCount;
	int m_iTotalQuestion;
	/**
	 * The minimum is the number of words in range capped at 10, the maximum the same number capped
	 * at 50, and the available count is the uncapped number of words in range.
	 */
	int m_iMinimumQuestionCount;
	int m_iMaximumQuestionCount;
	int m_iAvailableQuestionCount;
	/**
	 * m_iReadWordTimes is how often the word audio plays per question (0, 1 or 2); m_iReadCount
	 * counts finished plays for the current question.
	 */
	int m_iReadWordTimes;
	int m_iReadCount;
	/**
	 * 0 all kana, 1 hiragana, 2 katakana, matching the kana type radio buttons.
	 */
	int m_iKanaType;
	/**
	 * 0 shows the word and offers translations as options; 1 shows the translation and offers
	 * words.
	 */
	int m_iQuestionType;
	int m_iSelectedWordType;			// 1.all; 2.known; 3.unknown
	/**
	 * 0, 1 or 2 for the first, second and third question-count button; it is stored in preferences
	 * when a test starts.
	 */
	int m_iQuestionCountType;			
	/**
	 * 0 means no time limit; otherwise the value lies between 4 and 60.
	 */
	int m_iAnswerTime;			// times unit:second.
	int m_iCorrectOptionIndex;  // 0 - A; 1-B; 2-C; 3-D
	/**
	 * Index of the shown question in m_arrayWord; showResult also takes index+1 as the number of
	 * questions asked.
	 */
	int m_iCurQuestionIndex=0;
	int m_iAnswerCorrectCount=0;
	Date m_QuestionStartTime=new Date();
    List<Integer> m_arrayWrongWord=new ArrayList<Integer>();
	/**
	 * setQuestion sets 1, an option tap sets 2 and a timeout sets 3; taps are ignored in 2 and 3.
	 */
	int m_iPracticeStatus;		// 0 - ready; 1-thinking; 2- checking; 3- wait for next;
    /**
     * True while a test of previously wrong words is running; clickFinish then reloads the full
     * word table.
     */
    boolean m_bTestFromPracticeWrongItem=false;
	
	/**
	 * Blink counters for the four mark images, each started at 5 steps of 400 ms.
	 */
	int countdown1;
	int countdown2;
	int countdown3;
	int countdown4;
	Handler hand=new Handler();

	/**
	 * Each Handler is nulled after removeCallbacks and created again before each post; a null
	 * answerTimeTimerHandler also means no answer timer is pending, which clickPause reads as
	 * paused.
	 */
	private Handler delayedStartTimerHandler = null;	
	private Handler timerHint1Handler=null;
	private Handler timerHint2Handler=null;
	private Handler timerHint3Handler=null;
	private Handler timerHint4Handler=null;
	private Handler answerTimeTimerHandler=null;
	private Handler delayedPrepareQuestionsHandler=null;
	private Handler delayedUpdateMemorizeStatusOfWordsHandler=null;
	
	/**
	 * Posts the repeated audio plays requested by finishPlaying.
	 */
	private Handler mDelayedReadHandler = null;

	/**
	 * Tablet size of the main frame in dp, computed in onCreateView and reused by
	 * setMainLayoutSize.
	 */
	private int m_iMainLayoutWidth;
	private int m_iMainLayoutHeight;

	FrameLayout mainFrameLayout;
    LinearLayout layoutTitle;
	
    /**
     * Largest tablet main frame in dp; the height follows the width in this 460:534 ratio.
     */
    final int kMaxMainLayoutWidth=460;
    final int kMaxMainLayoutHeight=534;
	/**
	 * Title bar height and minimum top gap in dp, used by setMainLayoutSize when fitting the frame
	 * to the screen.
	 */
	final int kTitleBarHeight=50;
	final int kTopOffset=4;
	
	/**
	 * Activity kept from onAttach and used for resources, preferences, data access and dialogs.
	 */
	Activity saveActivity=null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	} 
	
	/**
	 * Builds the view, sizes it, wires every control, restores the saved settings, loads the word
	 * table and schedules the first question draw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Tablets and phones use different layouts; the views read below exist in both.
		if(KanaUtilities.isPad) view=inflater.inflate(R.layout.word_test_tablet, container,false);
		else view=inflater.inflate(R.layout.word_test, container, false);
		
	    // Cleared first so the check() calls further down run their listeners without saving or
	    // reloading.
	    m_bInitialized=false;

        Point pt;

		layoutTitle = (LinearLayout)view.findViewById(R.id.titleLayout);

        // On tablets the width is the screen width capped at 460 dp in portrait and 460 dp in
        // landscape, and the height keeps the 460:534 ratio; for example a 400 dp wide portrait
        // screen gives 400 x 464 (400*534/460 = 464.3, truncated).
        Point size= OtekLib.getScreenSizeInDp(getActivity());
		pt=new Point();
		if(KanaUtilities.isPad)
		{
            if(size.y>size.x)
            {
                if(size.x>kMaxMainLayoutWidth) pt.x=kMaxMainLayoutWidth;
                else pt.x=size.x;
            }
            else
            {
                pt.x=kMaxMainLayoutWidth;
            }
            pt.y=pt.x*kMaxMainLayoutHeight/kMaxMainLayoutWidth;

			m_iMainLayoutWidth=pt.x;
			m_iMainLayoutHeight=pt.y;
		}
		else
		{
			// Phones use the whole screen size; the m_iMainLayout fields stay unset because only
			// tablets read them.
			pt.x=size.x;
			pt.y=size.y;
		}
		
		mainFrameLayout=(FrameLayout) view.findViewById(R.id.mainFrameLayout);

        // setMainLayoutSize needs m_iMainLayoutWidth/Height and mainFrameLayout, both assigned
        // above.
        if(KanaUtilities.isPad)
            {
                setMainLayoutSize();
            }

		
		// adjust fragment content by backgroup image.
                OtekLib otekLibrary = new OtekLib(getActivity());
		LinearLayout backgroundlayout=(LinearLayout) view.findViewById(R.id.backgroundLayout);
		final boolean kIsPad=KanaUtilities.isPad;
		final boolean kBackgroundFixImage=KanaUtilities.isPad;

		RelativeLayout wordLayout=(RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);
		// Word and result backgrounds are tailored to the frame width less 50, with heights of 160
		// and 250.
		Drawable background = otekLibrary.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, pt.x-50, 160, 2.0f);
        wordLayout.setBackground ( background );

		LinearLayout practiceResultLayout=(LinearLayout) view.findViewById(R.id.practiceResultBackgroundImageLayout);
		background = otekLibrary.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, pt.x-50, 250, 2.0f);
        practiceResultLayout.setBackground ( background );
        
        // findViews must run before updateQuestionCountInfo, which writes into the question-count
        // views it caches.
        findViews(view);
		
		settingView=(LinearLayout) view.findViewById(R.id.settingView);
		practiceView=(LinearLayout) view.findViewById(R.id.practiceView);
		resultView=(LinearLayout) view.findViewById(R.id.resultView);

		
        labelKnowWordInfo=(TextView) view.findViewById(R.id.labelKnowWordInfo);
        labelPercentage=(TextView) view.findViewById(R.id.labelPercentage);
        
        labelCurWordCount=(TextView) view.findViewById(R.id.labelCurWordCount);
        labelWord=(TextView) view.findViewById(R.id.labelWord);

        labelReponseTime=(TextView) view.findViewById(R.id.labelReponseTime);
        labelResultTotalQuestion=(TextView) view.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount=(TextView) view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount=(TextView) view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage=(TextView) view.findViewById(R.id.labelResultPecentage);
        
        txtOption1=(TextView) view.findViewById(R.id.txtOption1);
        txtOption2=(TextView) view.findViewById(R.id.txtOption2);
        txtOption3=(TextView) view.findViewById(R.id.txtOption3);
        txtOption4=(TextView) view.findViewById(R.id.txtOption4);
        imgOption1=(ImageView) view.findViewById(R.id.imgOption1);
        imgOption2=(ImageView) view.findViewById(R.id.imgOption2);
        imgOption3=(ImageView) view.findViewById(R.id.imgOption3);
        imgOption4=(ImageView) view.findViewById(R.id.imgOption4);
        // Only the option texts take taps; the images are marks drawn over them.
        txtOption1.setOnClickListener(this);
        txtOption2.setOnClickListener(this);
        txtOption3.setOnClickListener(this);
        txtOption4.setOnClickListener(this);
	    
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);
        
		kanaTypeSegment=(SegmentedRadioGroup) view.findViewById(R.id.kanaTypeSegment);
	    // Listeners are attached before the saved choices are restored, so each check() below runs
	    // them; the kana, reading, display and count listeners set their field before testing
	    // m_bInitialized, while the range listener returns first.
	    kanaTypeSegment.setOnCheckedChangeListener(kanaTypeSegmentChange);
        
	    readingTimesSegment=(SegmentedRadioGroup) view.findViewById(R.id.readingTimesSegment);
	    readingTimesSegment.setOnCheckedChangeListener(readingTimesSegmentChange);
	    
	    answerDisplaySegment=(SegmentedRadioGroup) view.findViewById(R.id.answerDisplaySegment);
	    answerDisplaySegment.setOnCheckedChangeListener(answerDisplaySegmentChange);
	    
	    testRangeSegment=(SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
	    testRangeSegment.setOnCheckedChangeListener(testRangeSegmentChange);
	    
	    questionCountSegment=(SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
	    questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);
	    
	    responseTimeSlider=(SeekBar) view.findViewById(R.id.responseTimeSlider);
	    responseTimeSlider.setOnSeekBarChangeListener(this);
	    	    
	    btn10=(RadioButton) view.findViewById(R.id.btn10);
	    
        btnGo=(Button) view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
        
        btnEnd=(Button) view.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);
        
        btnPause=(Button) view.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);
        
        btnNext=(Button) view.findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);
        
        btnDone=(Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        
        btnReset=(Button) view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);
 
        btnPracticeWrong=(Button) view.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
       
        btnDetail=(Button) view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);
        	
		btnRead=(Button) view.findViewById(R.id.BtnRead);
		btnRead.setOnClickListener(this);
		
		
		
		// A fresh view starts on the settings panel.
		settingView.setVisibility(View.VISIBLE);
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		
		
		// Slider maximum 56 gives 4..60 seconds through the offset of 4.
		final int kResponseTimeOffset=4;
		responseTimeSlider.setMax(60-kResponseTimeOffset);
		
		// Defaults used when no preference has been stored yet.
		m_iReadWordTimes=1;
		m_iSelectedWordType=1;
		m_iQuestionCountType=0;
		m_iKanaType=1;
		m_iQuestionType=0;
		m_iAnswerTime=6;
		
		// read default data.
		SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        
		int defaultValue;
		
		// Preferences hold numbers as strings; an empty string means never saved, and a
		// non-numeric value would throw NumberFormatException from parseInt.
		String strValue=settings.getString("WordTestReadTimes", "");
		if((strValue!=null) && (!strValue.equals("")))
    	{
    		defaultValue=Integer.parseInt(strValue);
    		if(defaultValue==0) 
    		{
    			readingTimesSegment.check(R.id.btn0);
    			m_iReadWordTimes=0;
    		}
    		else if(defaultValue==1) 
    		{
    			readingTimesSegment.check(R.id.btn1);
    			m_iReadWordTimes=1;
    		}
    		else if(defaultValue==2)
    		{
    			readingTimesSegment.check(R.id.btn2);
    			m_iReadWordTimes=2;
    		}
    		
    		if(m_iAnswerTime<kResponseTimeOffset) m_iAnswerTime=kResponseTimeOffset;
    		
    	}
		
		// Only 1 (all), 2 (known) and 3 (unknown) are accepted; any other value keeps the default
		// of 1.
		strValue=settings.getString("WordTestTestRange", "");
		if((strValue!=null) && (!strValue.equals("")))
    	{
    		defaultValue=Integer.parseInt(strValue);
    		if(defaultValue==1) 
    		{
    			testRangeSegment.check(R.id.btnAll);
    			m_iSelectedWordType=defaultValue;
    		}
    		else if(defaultValue==2) 
    		{
    			testRangeSegment.check(R.id.btnRecog);
    			m_iSelectedWordType=defaultValue;
    		}
    		else if(defaultValue==3)
    		{
    			testRangeSegment.check(R.id.btnUnrecog);
    			m_iSelectedWordType=defaultValue;
    		}
    	}

		// Maps 0, 1 and 2 to the three count buttons; other values keep the layout's default
		// button.
		strValue=settings.getString("WordTestQuestionCount", "");
		if((strValue!=null) && (!strValue.equals("")))
    	{
    		defaultValue=Integer.parseInt(strValue);
    		if(defaultValue==0) 
    		{
    			questionCountSegment.check(R.id.btn10);
    			m_iQuestionCountType=0;
    		}
    		else if(defaultValue==1) 
    		{
    			questionCountSegment.check(R.id.btn30);
    			m_iQuestionCountType=1;
    		}
    		else if(defaultValue==2)
    		{
    			questionCountSegment.check(R.id.btn50);
    			m_iQuestionCountType=2;
    		}
    	}
		
		// Maps 0, 1 and 2 to all kana, hiragana and katakana; other values keep hiragana.
		strValue=settings.getString("WordTestKanaType", "");
		if((strValue!=null) && (!strValue.equals("")))
    	{
    		defaultValue=Integer.parseInt(strValue);
    		if(defaultValue==0) 
    		{
    			kanaTypeSegment.check(R.id.btnAllKana);
    			m_iKanaType=0;
    		}
    		else if(defaultValue==1) 
    		{
    			kanaTypeSegment.check(R.id.btnHiragana);
    			m_iKanaType=1;
    		}
    		else if(defaultValue==2)
    		{
    			kanaTypeSegment.check(R.id.btnKatakana);
    			m_iKanaType=2;
    		}
    	}
		
		// Only "1" selects the word-answer button; its listener then sets m_iQuestionType to 1
		// even though m_bInitialized is still false.
		if(settings.getString("WordTestQuestionType", "").equals("1"))
			answerDisplaySegment.check(R.id.btnAnswerWord);
		// The answer time defaults to "6" seconds when nothing is stored.
		m_iAnswerTime=Integer.parseInt(settings.getString("WordTestAnswerTime", "6"));
		
		{
			// Times below 4 become 0 (no limit) and times above 60 are capped at 60.
			final int kNoTimeLimit=0;
			final int kMaxResponseTime=60;
			if(m_iAnswerTime<kResponseTimeOffset)
			{
				m_iAnswerTime=kNoTimeLimit;
			}
			else if(m_iAnswerTime>kMaxResponseTime)
				m_iAnswerTime=kMaxResponseTime;
		}
		
		// Converts seconds back to a slider position, for example 6 s to progress 2; when this
		// moves the slider, onProgressChanged recomputes m_iAnswerTime from the new position.
		responseTimeSlider.setProgress(m_iAnswerTime-kResponseTimeOffset);
		
		// The label shows the limit in seconds through the localized format string.
		String str=String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
		labelReponseTime.setText(str);
		
                float density = saveActivity.getResources().getDisplayMetrics().density;
        // on short phone screens of the free version, move the Go button up.
        if(!KanaUtilities.isPad && !KanaUtilities.m_bIsFullVersion && pt.y<740)
        {
            LinearLayout goButtonLayout=(LinearLayout) view.findViewById(R.id.layoutGoButton);
            LinearLayout.LayoutParams goButtonParams = (LinearLayout.LayoutParams) goButtonLayout.getLayoutParams();
            // Layout params hold pixels, so the margin is divided by density to compare it in dp.
            int value=(int)(goButtonParams.topMargin/density);
            if(value>30)
            {
                goButtonParams.topMargin=OtekLib.convDpToPx(saveActivity,value-12);
            }
        }
        
        m_bMemorizedStatusChanged=true;
		// Loads the words of the chosen kana type in the current translation language and
		// refreshes the known and unknown totals.
		loadWordTable(m_iKanaType,KanaUtilities.getTransLanguage(saveActivity),m_wordTable);
        // Fills the count labels and sets the question-count limits that prepareRandomWordIndex
        // reads.
        updateQuestionCountInfo();
		
		// Go and the range and kana controls stay disabled until the question draw finishes;
		// donePrepareWordsForPractice turns them back on.
		btnGo.setEnabled(false);
		testRangeSegment.setEnabled(false);
		kanaTypeSegment.setEnabled(false);
		
		// Any pending draw is cancelled and a new one posted 10 ms later, so the draw runs on the
		// main thread after onCreateView has returned the view.
		if(delayedPrepareQuestionsHandler!=null)
		{
			delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
			delayedPrepareQuestionsHandler=null;
		}
		delayedPrepareQuestionsHandler=new Handler();
		delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
        
	    // From here on the setting listeners save and reload.
	    m_bInitialized=true;
	    
	    KanaUtilities kanaUtilities=new KanaUtilities();
	    kanaUtilities.saveCurrentTabIndex(saveActivity);
	    
		return view;
	}
	
	/**
	 * Caches the question-count controls that setMinimumQuestionCount relabels and shows or hides.
	 */
	protected void findViews(View view)
	{
        btn10 = (Button) view.findViewById(R.id.btn10);
        btn50 = (Button) view.findViewById(R.id.btn50);
        labelQuestionCount=(TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt=(TextView) view.findViewById(R.id.labelQuestionCountPrompt);
        selectQuestionCountLayout=(RelativeLayout) view.findViewById(R.id.selectquestionCountLayout);
	}

       /**
        * Keeps the activity so later callbacks can use it for context.
        */
       @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);

        saveActivity=activity;
    }
    
    /**
     * Removes a queued repeat play so audio does not start after the fragment is destroyed.
     */
    @Override
    public void onDestroy() 
    {
    	if(mDelayedReadHandler!=null)
    	{
    		mDelayedReadHandler.removeCallbacks(delayedRead);
    		mDelayedReadHandler=null;
    	}
    	
    	super.onDestroy();
    }
    
    /**
     * A test still on screen when the fragment stops is ended as if End were tapped, which shows
     * the result and saves the memorized flags.
     */
    @Override
    public void onStop()
    {
    	if(practiceView.getVisibility()==View.VISIBLE)
    	{
    		clickStop();
    	}
        
    	super.onStop();
    }
    
	/**
	 * Fits the tablet main frame to the screen: shows the title bar only if frame, tabs and the 50
	 * dp title fit, clips the height to the screen less tabs and a 4 dp gap, and puts 40 percent
	 * of the leftover height above the frame.
	 */
	private void setMainLayoutSize()
	{
		
		// check if must display title bar or not.
		Point size= OtekLib.getScreenSizeInDp(getActivity());
		if((m_iMainLayoutHeight+KanaUtilities.m_iTabHeightInDp+kTitleBarHeight)<size.y)
			{
				layoutTitle.setVisibility(View.VISIBLE);
			}
		else 
			{
				layoutTitle.setVisibility(View.GONE);
			}
		
                LinearLayout.LayoutParams mainFrameParams = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        mainFrameParams.width=OtekLib.convDpToPx(saveActivity,m_iMainLayoutWidth);
                int mainFrameHeight=m_iMainLayoutHeight;
                // For example, a 534 dp frame with 56 dp tabs on a 560 dp screen is clipped to
                // 560-56-4 = 500 dp.
                if((m_iMainLayoutHeight+KanaUtilities.m_iTabHeightInDp+kTopOffset)>size.y)
                {
                    mainFrameHeight=size.y-KanaUtilities.m_iTabHeightInDp-kTopOffset;
                }

                mainFrameParams.height=OtekLib.convDpToPx(saveActivity,mainFrameHeight);
		
		DisplayMetrics dm = new DisplayMetrics();
	    WindowManager localWindowManager = (WindowManager)saveActivity.getSystemService("window");
	    localWindowManager.getDefaultDisplay().getMetrics(dm);
	    float density = dm.density;

	    // The navigation bar dimension is in pixels; dividing by density turns it into dp like the
	    // other terms.
	    int iNavigationBarHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight)/density);
	    
     	// Leftover height is the screen less the status bar, tabs, navigation bar and frame; for
     	// example 1000-24-56-48-534 = 338 dp.
     	int iSpaceForView=size.y-(KanaUtilities.m_iStatusBarInDp+KanaUtilities.m_iTabHeightInDp+iNavigationBarHeight+mainFrameHeight);
        
        if(!KanaUtilities.m_bIsFullVersion)
        {
        	// The free version also reserves the banner height, using the measured ad height when
        	// known and the fixed banner constant otherwise.
        	if(KanaUtilities.m_iAdViewHeight>0) iSpaceForView-=KanaUtilities.m_iAdViewHeight;
        	else iSpaceForView-=GlobalConstants.kAdBannerHeight_90;
        }
	    	    
	    // Negative space is clamped so the top margin never goes negative.
	    if(iSpaceForView<0) iSpaceForView=0;
	    
	    // Forty percent of the space goes above the frame; for example 248 dp leftover gives
	    // 248*4/10 = 99 dp.
	    int topMargin=iSpaceForView*4/10;
        mainFrameParams.topMargin=OtekLib.convDpToPx(saveActivity,topMargin);

        mainFrameLayout.setLayoutParams(mainFrameParams);
	}
	
    /**
     * On rotation only tablets re-layout; the frame size computed in onCreateView is kept, and the
     * title visibility and margins are recalculated for the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
	{
    	super.onConfigurationChanged(newConfig);
    	
    	if(!KanaUtilities.isPad) return;
    	
    	setMainLayoutSize();
    }
    
	/**
	 * Sends the mark to the option holding the correct answer per m_iCorrectOptionIndex; an index
	 * outside 0..3 marks nothing.
	 */
	void setCorrectOption(int flag) // flag: 1 - correct mark; otherwise hint mark
    {
        switch(m_iCorrectOptionIndex)
        {
        case 0: setCorrectOption1(flag); break;
        case 1: setCorrectOption2(flag); break;
        case 2: setCorrectOption3(flag); break;
        case 3: setCorrectOption4(flag); break;
        }
    }
    
    /**
     * Shows the correct or hint mark on option 1 and starts its blink; a blink already running for
     * this option is cancelled first so two loops never run at once.
     */
    void setCorrectOption1(int flag)
    {
    	if(flag==1) imgOption1.setImageResource(R.drawable.correct_option);
    	else imgOption1.setImageResource(R.drawable.hint_option);
        imgOption1.setVisibility(View.VISIBLE);
    	countdown1=5;
		if(timerHint1Handler!=null)
		{
			timerHint1Handler.removeCallbacks(handleTimerHint1);
			timerHint1Handler=null;
		}
		timerHint1Handler=new Handler();
		timerHint1Handler.postDelayed(handleTimerHint1, 400);
    }
    /**
     * Same as setCorrectOption1 for option 2.
     */
    void setCorrectOption2(int flag)
    {
    	if(flag==1) imgOption2.setImageResource(R.drawable.correct_option);
    	else imgOption2.setImageResource(R.drawable.hint_option);
        imgOption2.setVisibility(View.VISIBLE);
    	countdown2=5;
    	if(timerHint2Handler!=null)
    	{
    		timerHint2Handler.removeCallbacks(handleTimerHint2);
    		timerHint2Handler=null;
    	}
    	timerHint2Handler=new Handler();
    	timerHint2Handler.postDelayed(handleTimerHint2, 400);
    }
    /**
     * Same as setCorrectOption1 for option 3.
     */
    void setCorrectOption3(int flag)
    {
    	if(flag==1) imgOption3.setImageResource(R.drawable.correct_option);
    	else imgOption3.setImageResource(R.drawable.hint_option);
        imgOption3.setVisibility(View.VISIBLE);
    	countdown3=5;
    	if(timerHint3Handler!=null)
    	{
    		timerHint3Handler.removeCallbacks(handleTimerHint3);
    		timerHint3Handler=null;
    	}
    	timerHint3Handler=new Handler();
    	timerHint3Handler.postDelayed(handleTimerHint3, 400);
    }
    /**
     * Same as setCorrectOption1 for option 4.
     */
    void setCorrectOption4(int flag)
    {
    	if(flag==1) imgOption4.setImageResource(R.drawable.correct_option);
    	else imgOption4.setImageResource(R.drawable.hint_option);
        imgOption4.setVisibility(View.VISIBLE);
    	countdown4=5;
    	if(timerHint4Handler!=null)
    	{
    		timerHint4Handler.removeCallbacks(handleTimerHint4);
    		timerHint4Handler=null;
    	}
    	timerHint4Handler=new Handler();
    	timerHint4Handler.postDelayed(handleTimerHint4, 400);
    }
    
    /**
     * Timeout step for the TimerTask path: in status 1 it records a wrong answer, flashes the hint
     * and moves to status 3, then schedules a task that sends message 91 to timerHandler, which
     * calls this method again to advance.
     */
    private void answerTimeOut()
    {
    	KanaUtilities.stopAudio();
    	if(m_AnswerTimeTimer!=null) 
    	{
    		m_AnswerTimeTimer.cancel();
    		m_AnswerTimeTimer=null;
    	}
    	
		if(m_iPracticeStatus==1)
		{		  
            // Adds a 0 only if this question has no result yet, so a tap already recorded is kept
            // and the list grows by one entry per question.
            if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(0);

			setCorrectOption(2);
		}
		
    	if(m_iPracticeStatus==1)
    	{
    		m_iPracticeStatus=3;

    		Timer timer=new Timer();
    		m_AnswerTimeTimer=new TimerTask()
    				{
    				    	@Override
    						public void run()
    				    	{
    				    		Message message=new Message();
    				    		message.what=91;
    				    		timerHandler.sendMessage(message);
    				    	}
    				};
    		timer.schedule(m_AnswerTimeTimer, 2000*1000);
    		return;
    	}
    	
            // After the last question the result is shown; otherwise the next question is set.
            if(m_iCurQuestionIndex>=m_arrayWord.size()-1)
            {
                showResult();
            }
            else 
            {
                    m_iCurQuestionIndex++;
                    setQuestion();
            }
    }
    
    /**
     * Blink step for option 1: it decrements the counter, toggles the mark and reposts every 400
     * ms until the counter reaches 0, then leaves the mark visible; from 5 that is four toggles
     * and a visible mark at 2000 ms.
     */
    private Runnable handleTimerHint1=new Runnable()
    {
    	@Override
		public void run() 
    	{
    		countdown1--;
    		if(countdown1<=0)
    		{
    			imgOption1.setVisibility(View.VISIBLE);
    		}
    		else
    		{
            	if(imgOption1.getVisibility()==View.VISIBLE) 
            	{
            		imgOption1.setVisibility(View.GONE);
            	}
            	else imgOption1.setVisibility(View.VISIBLE);
            	timerHint1Handler.postDelayed(this, 400);
    		}
    	}
    };
    
    /**
     * Same blink loop as handleTimerHint1 for option 2.
     */
    private Runnable handleTimerHint2=new Runnable()
    {
    	@Override
		public void run() 
    	{
    		countdown2--;
    		if(countdown2<=0)
    		{
    			imgOption2.setVisibility(View.VISIBLE);
    		}
    		else
    		{
            	if(imgOption2.getVisibility()==View.VISIBLE) 
            	{
            		imgOption2.setVisibility(View.GONE);
            	}
            	else imgOption2.setVisibility(View.VISIBLE);
            	timerHint2Handler.postDelayed(this, 400);
    		}
    	}
    };
    
    /**
     * Same blink loop as handleTimerHint1 for option 3.
     */
    private Runnable handleTimerHint3=new Runnable()
    {
    	@Override
		public void run() 
    	{
    		countdown3--;
    		if(countdown3<=0)
    		{
    			imgOption3.setVisibility(View.VISIBLE);
    		}
    		else
    		{
            	if(imgOption3.getVisibility()==View.VISIBLE) 
            	{
            		imgOption3.setVisibility(View.GONE);
            	}
            	else imgOption3.setVisibility(View.VISIBLE);
            	timerHint3Handler.postDelayed(this, 400);
    		}
    	}
    };
    
    /**
     * Same blink loop as handleTimerHint1 for option 4.
     */
    private Runnable handleTimerHint4=new Runnable()
    {
    	@Override
		public void run() 
    	{
    		countdown4--;
    		if(countdown4<=0)
    		{
    			imgOption4.setVisibility(View.VISIBLE);
    		}
    		else
    		{
            	if(imgOption4.getVisibility()==View.VISIBLE) 
            	{
            		imgOption4.setVisibility(View.GONE);
            	}
            	else imgOption4.setVisibility(View.VISIBLE);
            	timerHint4Handler.postDelayed(this, 400);
    		}
    	}
    };
	
    /**
     * Created with the fragment, so its messages are handled on that thread's looper; TimerTask
     * threads send messages here instead of touching views, and what 91 or 11..14 picks the method
     * to run.
     */
    private Handler timerHandler=new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		
    		switch(msg.what)
    		{
    		case 91: answerTimeOut(); break;
    		case 11: handleTimerHint1(); break;
    		case 12: handleTimerHint2(); break;
    		case 13: handleTimerHint3(); break;
    		case 14: handleTimerHint4(); break;
    		}
    	}
    };
    
    /**
     * TimerTask references kept so each can be cancelled before it fires.
     */
    private TimerTask m_AnswerTimeTimer=null;
    private TimerTask timerHint1=null;
    private TimerTask timerHint2=null;
    private TimerTask timerHint3=null;
    private TimerTask timerHint4=null;
    
    /**
     * Message-driven blink for option 1: at 0 it hides the mark, cancels its task and calls
     * answerTimeOut; otherwise it toggles the mark and schedules another task that sends message
     * 11.
     */
    void handleTimerHint1()
    {
		countdown1--;
		if(countdown1<=0)
		{
			imgOption1.setVisibility(View.GONE);
			
			if(timerHint1!=null)
			{
				timerHint1.cancel();
				timerHint1=null;
			}
			answerTimeOut();
			return;
		}
    	if(imgOption1.getVisibility()==View.VISIBLE) imgOption1.setVisibility(View.GONE);
    	else imgOption1.setVisibility(View.VISIBLE);
    	Timer timer=new Timer();
    	timerHint1=new TimerTask()
    	{
    		@Override
			public void run()
    		{
    			Message message=new Message();
    			message.what=11;
    			timerHandler.sendMessage(message);
    		}
    	};
    	timer.schedule(timerHint1, 400*1000);
    }
        
    /**
     * Same as handleTimerHint1 for option 2, sending message 12.
     */
    void handleTimerHint2()
    {
		countdown2--;
		if(countdown2<=0)
		{
			imgOption2.setVisibility(View.GONE);
			
			if(timerHint2!=null)
			{
				timerHint2.cancel();
				timerHint2=null;
			}
			answerTimeOut();
			return;
		}
    	if(imgOption2.getVisibility()==View.VISIBLE) imgOption2.setVisibility(View.GONE);
    	else imgOption2.setVisibility(View.VISIBLE);

    	Timer timer=new Timer();
    	timerHint2=new TimerTask()
    	{
    		@Override
			public void run()
    		{
    			Message message=new Message();
    			message.what=12;
    			timerHandler.sendMessage(message);
    		}
    	};
    	timer.schedule(timerHint2, 400*1000);
    }
    
    /**
     * Same as handleTimerHint1 for option 3, sending message 13.
     */
    void handleTimerHint3()
    {
		countdown3--;
		if(countdown3<=0)
		{
			imgOption3.setVisibility(View.GONE);
			
			if(timerHint3!=null)
			{
				timerHint3.cancel();
				timerHint3=null;
			}
			answerTimeOut();
			return;
		}
    	if(imgOption3.getVisibility()==View.VISIBLE) imgOption3.setVisibility(View.GONE);
    	else imgOption3.setVisibility(View.VISIBLE);

    	Timer timer=new Timer();
    	timerHint3=new TimerTask()
    	{
    		@Override
			public void run()
    		{
    			Message message=new Message();
    			message.what=13;
    			timerHandler.sendMessage(message);
    		}
    	};
    	timer.schedule(timerHint3, 400*1000);
    }
    
    /**
     * Same as handleTimerHint1 for option 4, sending message 14.
     */
    void handleTimerHint4()
    {
		countdown4--;
		if(countdown4<=0)
		{
			imgOption4.setVisibility(View.GONE);
			
			if(timerHint4!=null)
			{
				timerHint4.cancel();
				timerHint4=null;
			}
			answerTimeOut();
			return;
		}
    	if(imgOption4.getVisibility()==View.VISIBLE) imgOption4.setVisibility(View.GONE);
    	else imgOption4.setVisibility(View.VISIBLE);

    	Timer timer=new Timer();
    	timerHint4=new TimerTask()
    	{
    		@Override
			public void run()
    		{
    			Message message=new Message();
    			message.what=14;
    			timerHandler.sendMessage(message);
    		}
    	};
    	timer.schedule(timerHint4, 400*1000);
    }

	/**
	 * Every button and option text shares this listener, which routes by view id.
	 */
	@Override
	public void onClick(View v) 
	{
		int id=v.getId();
		if(id==R.id.btnGo) clickGo();
		else if(id==R.id.BtnEnd) clickStop();
		else if(id==R.id.BtnPause) clickPause();
		else if(id==R.id.BtnNext) clickNext();
		else if(id==R.id.btnDone) clickFinish();
		else if(id==R.id.btnPracticeWrong) clickPracticeWrong();
		else if(id==R.id.btnDetail) clickDetail();
		else if(id==R.id.txtOption1) labelTap1();
		else if(id==R.id.txtOption2) labelTap2();
		else if(id==R.id.txtOption3) labelTap3();
		else if(id==R.id.txtOption4) labelTap4();
		else if(id==R.id.btnReset) clickReset();
		else if(id==R.id.BtnRead) clickRead();
	}
	
    /**
     * Turns the slider position into seconds (position+4, so 0..56 gives 4..60), updates the label
     * and stores the value at once; a zero (no limit) can only come from preferences, never from
     * the slider.
     */
    @Override
   	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	final int kResponseTimeOffset=4;
    	m_iAnswerTime=progress+kResponseTimeOffset;
    	
    	String str=String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
		labelReponseTime.setText(str);
		
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putString("WordTestAnswerTime", String.valueOf(m_iAnswerTime));
        editor.apply();
        
        // m_iAnswerTime is at least 4 here, so this shows btnNext.
        if(m_iAnswerTime>kResponseTimeOffset-1) btnNext.setVisibility(View.VISIBLE);
        else btnNext.setVisibility(View.GONE);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
    
	/**
	 * Reloads the current word's audio and plays it; m_iReadCount is not reset here, so
	 * finishPlaying repeats only while the count stays below m_iReadWordTimes.
	 */
	private void clickRead()
	{
		KanaUtilities.stopAudio();
		readAndSetDictVoiceData(m_arrayWord.get(m_iCurQuestionIndex).get_sAudioID());
		KanaUtilities.setAudioCompletionListener(finishPlaying);
		KanaUtilities.playAudio();
	}
	
	/**
	 * Ends the test early: restores the Pause label, stops audio, cancels the answer timer and
	 * shows results for the questions up to the current one.
	 */
	private void clickStop()
	{
		btnPause.setText(getString(R.string.PauseKey));
		
		KanaUtilities.stopAudio();
		
		if(answerTimeTimerHandler!=null)
		{
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler = null;
		}
		
		showResult();
	}
	
	/**
	 * Toggles pause: with a timer pending it cancels it, nulls the handler and shows Resume; with
	 * none pending it resumes by replaying audio in status 1 and posting answerTimeOut again.
	 */
	private void clickPause()
	{
		KanaUtilities.stopAudio();
		
		if(answerTimeTimerHandler!=null)
		{
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler=null;
			btnPause.setText(getString(R.string.ResumeKey));
			return;
		}
		
		// start or resume 
		if((m_iPracticeStatus==1) && (m_iReadWordTimes>0))
		{
			readAndSetDictVoiceData(m_arrayWord.get(m_iCurQuestionIndex).get_sAudioID());
			KanaUtilities.setAudioCompletionListener(finishPlaying);
			m_iReadCount=0;
			KanaUtilities.playAudio();
		}
		// Resuming restarts the whole limit rather than the time left, for example 6 s gives 6000
		// ms; after an answer or a timeout only 2500 ms remain before advancing.
		long delayTime=m_iAnswerTime*1000L;
		if((m_iPracticeStatus==2) || (m_iPracticeStatus==3)) delayTime=2500;

		answerTimeTimerHandler=new Handler();
		answerTimeTimerHandler.postDelayed(answerTimeOut, delayTime);
		
		btnPause.setText(getActivity().getString(R.string.PauseKey));
	}
	
	/**
	 * Done on the result panel returns to settings; after a retry of wrong words it reloads the
	 * full table and redraws, because the retry replaced m_arrayWord and m_arrayRandomWordIndex.
	 */
	private void clickFinish()
	{
		if(m_bTestFromPracticeWrongItem)
		{
			loadWordTable(m_iKanaType,KanaUtilities.getTransLanguage(saveActivity),m_wordTable);
            updateQuestionCountInfo();
    		
    		btnGo.setEnabled(false);
    		testRangeSegment.setEnabled(false);
    		kanaTypeSegment.setEnabled(false);
    		
    		if(delayedPrepareQuestionsHandler!=null)
    		{
    			delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
    			delayedPrepareQuestionsHandler=null;
    		}
    		delayedPrepareQuestionsHandler=new Handler();
    		delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);
		}

		settingView.setVisibility(View.VISIBLE);
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
	}

        /**
         * Starts a retry test from the last wrong words: shuffles their numbers, loads those words
         * from kanaDataAccess and starts practice if at least one was found; if none was found the
         * screen stays as it is.
         */
        private void clickPracticeWrong()
        {
            // Copies the list because the draw below removes entries, while m_arrayWrongWord must
            // stay intact for clickDetail.
            List<Integer> arrayInt=new ArrayList<Integer>();
            for(int i=0;i<m_arrayWrongWord.size();i++)
            {
                arrayInt.add(m_arrayWrongWord.get(i));
            }
            
            m_arrayRandomWordIndex.clear();
            m_arrayWord.clear();
            
            int totalNumber=arrayInt.size();
            Random rand=new Random();
            // Each step removes a random remaining number, giving a shuffle; for example [12,7,30]
            // may become 7, 30, 12.
            for(int i=0;i<totalNumber;i++)
            {
                int randomIndex=rand.nextInt(arrayInt.size());
                int n=arrayInt.get(randomIndex);
                m_arrayRandomWordIndex.add(n);
                arrayInt.remove(randomIndex);
            }
            
            // Numbers are joined with ";", for example "7;30;12".
            String numbers="";
            for(int i=0;i<m_arrayRandomWordIndex.size();i++)
            {
                if(numbers.length()>0) numbers+=";";
                numbers+=String.format("%d", m_arrayRandomWordIndex.get(i));
            }
            kanaDataAccess service=new kanaDataAccess(saveActivity);
            service.readWordsByWordNumbers(numbers, KanaUtilities.getTransLanguage(saveActivity), m_arrayWord);

            if(m_arrayWord.size()>0)
            {
            	// Marks the test as a retry so clickFinish restores the full word table.
            	m_bTestFromPracticeWrongItem=true;
            	
                resultView.setVisibility(View.GONE);
                
                StartPractice();
            }
        }
        
    /**
     * Opens the detail dialog with the wrong word numbers joined by ";" and DataType 2 in its
     * arguments.
     */
    private void clickDetail()
    {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        DontKnowDetailFragment dlg = DontKnowDetailFragment.newInstance();
       
        String numbers="";
        for(int i=0;i<m_arrayWrongWord.size();i++)
        {
            if(numbers.length()>0) numbers+=";";
            numbers+=String.format("%d", m_arrayWrongWord.get(i));
        }
        Bundle args = new Bundle();
        args.putString("WordNumbers", numbers);
    	args.putInt("DataType", 2);
        dlg.setArguments(args);
        
        dlg.show(fragmentTransaction, "dialog");
    }	
    
	/**
	 * Next moves on, or shows the result after the last question at index size-1.
	 */
	private void clickNext()
	{
		if(m_iCurQuestionIndex>=m_arrayWord.size()-1)
		{
			showResult();
		}
		else
		{
			m_iCurQuestionIndex++;
			setQuestion();
		}
	}
	
	/**
	 * Asks the host activity to show the purchase message; the activity has to implement
	 * DataPassListener or the cast throws ClassCastException.
	 */
	private void showBuyProVersionMessage()
	{
        DataPassListener listener = (DataPassListener) saveActivity;
    	listener.passData("kanaIndexFragment","", "SHOW_BUY_PRO_VERSION_MESSAGE", "0",null);
	}
	
	/**
	 * The free version only shows the purchase message; the full version starts a normal test on
	 * the already drawn questions.
	 */
	private void clickGo()
	{
		if(!KanaUtilities.m_bIsFullVersion)
		{
			showBuyProVersionMessage();
			return;
		}
		
		m_bTestFromPracticeWrongItem=false;
		
		StartPractice();
	}
	
	/**
	 * Resets per-test state, shows Pause when a time limit is set and Next when not, saves the
	 * range and count choices, then shows the first question after one second.
	 */
	private void StartPractice()
	{
        m_arrayCorrectStatus.clear();
        btnNext.setText(saveActivity.getString(R.string.NextKey));
        
        final int kNoTimeLimit=0;
        if(m_iAnswerTime>kNoTimeLimit)
        {
        	btnPause.setVisibility(View.VISIBLE);
        	btnNext.setVisibility(View.GONE);
        }
        else
        {
        	btnPause.setVisibility(View.GONE);
        	btnNext.setVisibility(View.VISIBLE);
        }

		// Range and count are saved only when a test starts, so the questions that run match the
		// stored choice.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putString("WordTestTestRange", String.valueOf(m_iSelectedWordType));
        editor.putString("WordTestQuestionCount", String.valueOf(m_iQuestionCountType));
        editor.apply();

 		m_iCurQuestionIndex = 0;
		m_iAnswerCorrectCount = 0;

		// A pending start is cancelled first so repeated taps do not show the first question
		// twice.
		if(delayedStartTimerHandler!=null)
		{
			delayedStartTimerHandler.removeCallbacks(delayedStart);
			delayedStartTimerHandler=null;
		}
		delayedStartTimerHandler=new Handler();
		delayedStartTimerHandler.postDelayed(delayedStart, 1000);
	}

	/**
	 * Asks for confirmation and then clears the memorized flags of the chosen kana set, in storage
	 * and in m_wordTable, before recounting and redrawing the questions.
	 */
	private void clickReset()
	{
		// show confirm dialog.
		String strMessage;
		// The message names the set: all kana for type 0, hiragana for 1, katakana otherwise.
		if(m_iKanaType==0) 
		{
			strMessage=String.format(saveActivity.getString(R.string.IfResetMemorizeDataKey),getActivity().getString(R.string.AllKey));
		}
		else if(m_iKanaType==1) 
		{
			strMessage=String.format(saveActivity.getString(R.string.IfResetMemorizeDataKey),getActivity().getString(R.string.HiraganaKey));
		}
		else 
		{
			strMessage=String.format(saveActivity.getString(R.string.IfResetMemorizeDataKey),getActivity().getString(R.string.KatakanaKey));
		}

		// show dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity,R.style.StackedAlertDialogStyle);
		builder.setMessage(strMessage);
		builder.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
				List<Integer> arrayNumber=new ArrayList<Integer>();
				
			    UserDataAccess service = new UserDataAccess(saveActivity);
				// Type 0 resets both sets, types 1 and 2 only their own; the first argument is the
				// kana type, as in loadWordTable.
				if((m_iKanaType==0) || (m_iKanaType==1))
			    {
			        service.readWordsFromMemorizeTable(1, 1, arrayNumber);
			        if(arrayNumber.size()>0)
			        {
			    	    // Word numbers are joined with ";" and all of them get status 0 in one
			    	    // update.
			    	    String strNumbers="";
			            for(int i=0;i<arrayNumber.size();i++)
			            {
			                if(strNumbers.length()>0) strNumbers+=";";
			                strNumbers+=String.format("%d", arrayNumber.get(i));
			            }
			            service.updateMemorizeStatusOfWord(1,strNumbers,0);
			        }
			    }
				if((m_iKanaType==0) || (m_iKanaType==2))
				{
			        service.readWordsFromMemorizeTable(2, 1, arrayNumber);
			        if(arrayNumber.size()>0)
			        {
			    	    String strNumbers="";
			            for(int i=0;i<arrayNumber.size();i++)
			            {
			                if(strNumbers.length()>0) strNumbers+=";";
			                strNumbers+=String.format("%d", arrayNumber.get(i));
			            }
			            service.updateMemorizeStatusOfWord(2,strNumbers,0);
			    	}
			   }
				
				// The in-memory table is cleared too, so the next draw sees every word as unknown.
				for(int i=0; i<m_wordTable.size();i++)
				{
					m_wordTable.get(i).set_iMemorizedStatus(0);
				}
				
				btnGo.setEnabled(false);
				testRangeSegment.setEnabled(false);
				kanaTypeSegment.setEnabled(false);

				// Runs at once on the main thread, refreshing counts and enabling Go if a question
				// was drawn.
				doneUpdatingMemorizeStatus();
		    }
		});
		builder.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		    }
		});
		builder.show();
	}

	/**
	 * Sets the kana type; after initialization it saves the choice, reloads the table and totals
	 * and schedules a new draw 10 ms later.
	 */
	private final RadioGroup.OnCheckedChangeListener kanaTypeSegmentChange=new RadioGroup.OnCheckedChangeListener()
	{
	     public void onCheckedChanged(RadioGroup group, int checkedId) 
	     {
			if(checkedId==R.id.btnAllKana) m_iKanaType=0;
			else if(checkedId==R.id.btnHiragana) m_iKanaType=1;
			else if(checkedId==R.id.btnKatakana) m_iKanaType=2;

			if(m_bInitialized){
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
		        editor.putString("WordTestKanaType", String.valueOf(m_iKanaType));
		        editor.apply();

				loadWordTable(m_iKanaType,KanaUtilities.getTransLanguage(saveActivity),m_wordTable);
		        updateQuestionCountInfo();
				
				if(delayedPrepareQuestionsHandler!=null)
				{
					delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
					delayedPrepareQuestionsHandler=null;
				}
				
				delayedPrepareQuestionsHandler=new Handler();
				delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);

			}
	    }
	};
	
	
    /**
     * Sets how often the word audio plays; nothing reloads because only setQuestion and clickPause
     * read it.
     */
    private final RadioGroup.OnCheckedChangeListener readingTimesSegmentChange=new RadioGroup.OnCheckedChangeListener()
	{
	     public void onCheckedChanged(RadioGroup group, int checkedId) 
	     {
	    	 if(checkedId==R.id.btn0) m_iReadWordTimes=0;
	    	 else if(checkedId==R.id.btn1) m_iReadWordTimes=1;
	    	 else if(checkedId==R.id.btn2) m_iReadWordTimes=2;

			if(m_bInitialized){
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
		        editor.putString("WordTestReadTimes", String.valueOf(m_iReadWordTimes));
		        editor.apply();
	        }
	    }
	};
	

	/**
	 * Any button other than the translation button selects word answers.
	 */
	private final RadioGroup.OnCheckedChangeListener answerDisplaySegmentChange=new RadioGroup.OnCheckedChangeListener()
	{
	     public void onCheckedChanged(RadioGroup group, int checkedId) 
	     {
	    	 if(checkedId==R.id.btnAnswerTranslation) m_iQuestionType=0;
	    	 else m_iQuestionType=1;

			if(m_bInitialized){
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
		        editor.putString("WordTestQuestionType", String.valueOf(m_iQuestionType));
		        editor.apply();
	        }
	    }
	};
		

	/**
	 * Ignored during restore, where onCreateView sets the range itself; afterwards it saves the
	 * range, disables controls, recomputes the count limits and schedules a new draw.
	 */
	private final RadioGroup.OnCheckedChangeListener testRangeSegmentChange=new RadioGroup.OnCheckedChangeListener()
	{
	     public void onCheckedChanged(RadioGroup group, int checkedId) 
	     {
	    	 
	    	 if(!m_bInitialized) return;
	    	 
	    	 if(checkedId==R.id.btnAll) m_iSelectedWordType=1;
	    	 else if(checkedId==R.id.btnRecog) m_iSelectedWordType=2;
	    	 else if(checkedId==R.id.btnUnrecog) m_iSelectedWordType=3;

		      SharedPreferences.Editor editor = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
		          editor.putString("WordTestTestRange", String.valueOf(m_iSelectedWordType));
		          editor.apply();
		          
             btnGo.setEnabled(false);
		     testRangeSegment.setEnabled(false);
		     kanaTypeSegment.setEnabled(false);
             setMinimumQuestionCount();
		
             if(delayedPrepareQuestionsHandler!=null)
    		 {
    			delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
    			delayedPrepareQuestionsHandler=null;
    		}
    		delayedPrepareQuestionsHandler=new Handler();
    		delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);

		}
	};
	
	/**
	 * The draw reads the checked count button directly, so only a redraw is needed after the
	 * choice changes.
	 */
	private final RadioGroup.OnCheckedChangeListener questionCountSegmentChange=new RadioGroup.OnCheckedChangeListener()
	{
	     public void onCheckedChanged(RadioGroup group, int checkedId) 
	     {
	    	 if(checkedId==R.id.btn10) m_iQuestionCountType=0;
	    	 else if(checkedId==R.id.btn30) m_iQuestionCountType=1;
	    	 else if(checkedId==R.id.btn50) m_iQuestionCountType=2;
	    		    		 
			if(m_bInitialized){
		    	if(delayedPrepareQuestionsHandler!=null)
				{
					delayedPrepareQuestionsHandler.removeCallbacks(delayedPrepareQuestions);
					delayedPrepareQuestionsHandler=null;
				}
				delayedPrepareQuestionsHandler=new Handler();
				delayedPrepareQuestionsHandler.postDelayed(delayedPrepareQuestions, 10);

	        }
	    }
	};


	/**
	 * Fills wordTable for the kana type and language, flags each word found in the memorized list
	 * with status 1, and refreshes the known and unknown totals.
	 */
	private void loadWordTable(int kanaType, int transLanguage, List<WordData> wordTable)
	{
        kanaDataAccess service=new kanaDataAccess(getActivity());
        UserDataAccess service2=new UserDataAccess(getActivity());
        service.getWords(wordTable,kanaType, transLanguage);
        
        List<Integer> arrayDefinedMemorizedWord=new ArrayList<Integer>();
        service2.readWordsFromMemorizeTable(kanaType,1,arrayDefinedMemorizedWord);
        WordData defaultItem=new WordData();
        // Word IDs are parsed as integers to match the memorized numbers; each match stops the
        // inner search, so only the first word with that number is flagged.
        for(int i=0; i<arrayDefinedMemorizedWord.size();i++)
        {
            int id=arrayDefinedMemorizedWord.get(i);
            for(int j=0; j<wordTable.size();j++)
            {
                WordData item=wordTable.get(j);
                int wordNumber=Integer.parseInt(item.get_sID());
                if(id==wordNumber)
                {
                    item.set_iMemorizedStatus(1);
                    break;
                }
            }
        }
        
        arrayDefinedMemorizedWord.clear();
        
		// calculate know&dontknow info.
        m_iKnowWordCount=service2.getTotalWordNumber(2, m_iKanaType);
        m_iDontKnowWordCount=service2.getTotalWordNumber(3, m_iKanaType);
	}
	
	/**
	 * Ends a test: cancels pending audio and timer, lists the wrong word numbers, posts the
	 * memorized-flag update, fills the score labels and switches to the result panel.
	 */
	private void showResult()
	{
		if(mDelayedReadHandler!=null)
		{
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler=null;
		}
		
		if(answerTimeTimerHandler!=null)
		{
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler=null;
		}
		
		KanaUtilities.stopAudio();
				
		m_arrayWrongWord.clear();
		
		{
	        // Any status other than 1 counts as wrong; entry i maps to word number i of the drawn
	        // list.
	        for(int i=0; i<m_arrayCorrectStatus.size();i++)
	        {
	            int flag=m_arrayCorrectStatus.get(i);
	            if(flag!=1)
	            {
	                int n=m_arrayRandomWordIndex.get(i);
                    m_arrayWrongWord.add(n);
	            }
	        }
		}
		m_arrayWordNumberOfWrongWord.clear();
		
		if(delayedUpdateMemorizeStatusOfWordsHandler!=null)
		{
			delayedUpdateMemorizeStatusOfWordsHandler.removeCallbacks(delayedUpdateMemorizeStatusOfWords);
			delayedUpdateMemorizeStatusOfWordsHandler=null;
		}
		
		// The flag update is posted 10 ms later so the result panel is shown first.
		delayedUpdateMemorizeStatusOfWordsHandler=new Handler();
		delayedUpdateMemorizeStatusOfWordsHandler.postDelayed(delayedUpdateMemorizeStatusOfWords, 10);	
        

        // Questions asked are m_iCurQuestionIndex+1; for example 7 correct of 10 gives 70.0%, and
        // ending at question 4 with 2 correct gives 50.0%.
        float correctRate=(float)(m_iAnswerCorrectCount*100)/(float)(m_iCurQuestionIndex+1);

        String str=String.format("%.1f%%", correctRate);
        labelResultPecentage.setText(str);
        labelResultTotalQuestion.setText(String.valueOf(m_iCurQuestionIndex+1));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf(m_iCurQuestionIndex+1-m_iAnswerCorrectCount));
		
		// The settings controls stay disabled until the posted update redraws the questions.
		btnGo.setEnabled(false);
		testRangeSegment.setEnabled(false);
		kanaTypeSegment.setEnabled(false);
		
	    practiceView.setVisibility(View.GONE);
	    resultView.setVisibility(View.VISIBLE);
	    
	        // Retry and detail are offered only when at least one answer was wrong.
	        if(m_arrayWrongWord.size()>0)
	        {
	            btnPracticeWrong.setEnabled(true);
	            btnDetail.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            btnPracticeWrong.setEnabled(false);
	            btnDetail.setVisibility(View.INVISIBLE);
        }
	}
	
	
	/**
	 * Shows the first question and then switches from settings to the practice panel.
	 */
	private Runnable delayedStart = new Runnable()
	{
	    @Override
	    public void run()
	    {
	    	setQuestion();
	    	settingView.setVisibility(View.GONE);
	    	practiceView.setVisibility(View.VISIBLE);
	    	resultView.setVisibility(View.GONE);
	    }
	};
	
	/**
	 * Draws the question list and enables Go if the list is not empty.
	 */
	private Runnable delayedPrepareQuestions = new Runnable()
	{
	    @Override
	    public void run()
	    {
	    	prepareRandomWordIndex();
	    	donePrepareWordsForPractice();
	    }
	};
	
	/**
	 * Writes back only words whose test result differs from their stored flag, updating
	 * m_wordTable to match, then recounts and redraws.
	 */
	private Runnable delayedUpdateMemorizeStatusOfWords = new Runnable()
	{
	    @Override
	    public void run()
	    {
            String correctNumbers="";
			String incorrectNumbers="";
            for(int i=0;i<m_arrayCorrectStatus.size(); i++)
            {
                int iStatus=m_arrayCorrectStatus.get(i);
                WordData item=m_arrayWord.get(i);

				// A word already known and answered correctly, or already unknown and missed,
				// needs no update.
				if(iStatus==item.get_iMemorizedStatus()) continue;
                                  
                        if(iStatus==1)
                        {
                            if(correctNumbers.length()>0) correctNumbers+=";";
                            // Entries take the form "id^kanaType" joined by ";", for example
                            // "12^1;40^1".
                            correctNumbers+=String.format("%s^%d",item.get_sID(),item.get_iKanaType());
                            
                            // update display data.
                            for(int j=0;j<m_wordTable.size(); j++)
                            {
                                WordData item2=m_wordTable.get(j);
                                if(item.get_sID().equals(item2.get_sID()))
                                {
                                    item2.set_iMemorizedStatus(1);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            if(incorrectNumbers.length()>0) incorrectNumbers+=";";
                            incorrectNumbers+=String.format("%s^%d",item.get_sID(),item.get_iKanaType());
                            
                            // update display data.
                            for(int j=0;j<m_wordTable.size(); j++)
                            {
                                WordData item2=m_wordTable.get(j);
                                if(item.get_sID().equals(item2.get_sID()))
                                {
                                    item2.set_iMemorizedStatus(0);
                                    break;
                                }
                            }
                        }
                                                 
            }
            
			UserDataAccess service2=new UserDataAccess(saveActivity);
                                    
			// Correct words are stored with status 1 and missed ones with status 0.
			service2.updateMemorizeStatusOfWord(m_iKanaType,correctNumbers,1);
			service2.updateMemorizeStatusOfWord(m_iKanaType,incorrectNumbers,0);

            doneUpdatingMemorizeStatus();
	    }
	};
	
	/**
	 * Turns the controls back on; Go only when the draw produced at least one question.
	 */
	private void donePrepareWordsForPractice()
	{	
		testRangeSegment.setEnabled(true);
		kanaTypeSegment.setEnabled(true);
		
		m_iTotalQuestion=m_arrayRandomWordIndex.size();
		if(m_iTotalQuestion>0) btnGo.setEnabled(true);
		else btnGo.setEnabled(false);
	}
	
	
	/**
	 * Refreshes the count labels and limits, redraws the questions and re-enables the controls; it
	 * must follow any change to memorized flags so the draw sees the new counts.
	 */
	private void doneUpdatingMemorizeStatus()
	{	
		// calculate know&dontknow info.
		updateQuestionCountInfo();
		
		prepareRandomWordIndex();
		
		m_iTotalQuestion=m_arrayRandomWordIndex.size();
		if(m_iTotalQuestion>0) btnGo.setEnabled(true);
		else btnGo.setEnabled(false);
		
		testRangeSegment.setEnabled(true);
		kanaTypeSegment.setEnabled(true);
	}

    /**
     * Derives the count limits from the range; for example 23 words in range show a fixed 23 and
     * hide the picker, 42 give buttons 10, 30 and 42, and 120 give 10, 30 and 50.
     */
    private void setMinimumQuestionCount()
    {
        switch(m_iSelectedWordType)
        {
        case 1: m_iMinimumQuestionCount=m_iKnowWordCount+m_iDontKnowWordCount; m_iAvailableQuestionCount=m_iKnowWordCount+m_iDontKnowWordCount; break;
        case 2: m_iMinimumQuestionCount=m_iKnowWordCount; m_iAvailableQuestionCount=m_iMinimumQuestionCount; break;
        case 3: m_iMinimumQuestionCount=m_iDontKnowWordCount; m_iAvailableQuestionCount=m_iMinimumQuestionCount; break;
        }
        final int kMinimumQuestionCount=10;
        
        if(m_iMinimumQuestionCount>kMinimumQuestionCount) m_iMinimumQuestionCount=kMinimumQuestionCount;
        
        final int kDefaultQuestionCountType2=30;
        // With 30 or fewer words the picker is hidden and prepareRandomWordIndex uses every
        // available word.
        if(m_iAvailableQuestionCount<=kDefaultQuestionCountType2)
        {
        	String str=String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iAvailableQuestionCount);
        	labelQuestionCount.setText(str);	
        	
        	selectQuestionCountLayout.setVisibility(View.INVISIBLE);
        	labelQuestionCount.setVisibility(View.VISIBLE);
        }
        else
        {
        	selectQuestionCountLayout.setVisibility(View.VISIBLE);
        	labelQuestionCount.setVisibility(View.INVISIBLE);
        	
        	final int kDefaultQuestionCountType3=50;
        	if(m_iAvailableQuestionCount>kDefaultQuestionCountType3)
        	{
        		m_iMaximumQuestionCount=kDefaultQuestionCountType3;
        	}
        	else m_iMaximumQuestionCount=m_iAvailableQuestionCount;
        	btn10.setText(String.valueOf(m_iMinimumQuestionCount));
        	btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }
	
    /**
     * Reloads the known and unknown totals, shows them with the known percentage, for example 45
     * of 60 gives 75.0%, and then recomputes the count limits.
     */
    private void updateQuestionCountInfo()
    {
    	UserDataAccess service2=new UserDataAccess(saveActivity);
		
    	m_iKnowWordCount=service2.getTotalWordNumber(2, m_iKanaType);
    	m_iDontKnowWordCount=service2.getTotalWordNumber(3, m_iKanaType);
    	
    	// With no words at all this divides 0 by 0, the float result is NaN, and the label shows
    	// "NaN%".
    	float percent=(float)(m_iKnowWordCount*100)/(float)(m_iKnowWordCount+m_iDontKnowWordCount);
    	
	    String strPercentage=String.format(Locale.getDefault(), "%.1f%%", percent);
	    
	    // The "##" placeholders in the resource become %d and are filled with the total, the known
	    // count and the unknown count, in that order.
	    String str=String.format(saveActivity.getString(R.string.KanaMemorizeInfoKey) . replace ( "##", "%d" ),m_iKnowWordCount+m_iDontKnowWordCount, m_iKnowWordCount,  m_iDontKnowWordCount);
	    labelKnowWordInfo.setText(str);
		
	    String str2=String.format(saveActivity.getString(R.string.PercentageInfoKey), strPercentage);
	    labelPercentage.setText(str2);
	    
	    setMinimumQuestionCount();
    }
    
    /**
     * Fires when the answer time runs out (status 1), 2500 ms after a tap (status 2) or 2000 ms
     * after a timeout (status 3); for example with a 6 s limit and no tap the hint shows at 6 s
     * and the next question at 8 s.
     */
    private Runnable answerTimeOut = new Runnable()
    {
    	@Override
        public void run()
        {
    		KanaUtilities.stopAudio();
    		if(m_iPracticeStatus==1)
    		{
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(0);

    			setCorrectOption(2);
    		}
    		
	    	if(m_iPracticeStatus==1)
	    	{
	    		m_iPracticeStatus=3;
	    		// Reposts on the same handler so clickPause, clickStop and setQuestion can still
	    		// cancel the follow-up step.
	    		answerTimeTimerHandler.postDelayed(this, 2000);    		
	    		return;
	    	}
	    	
            // Tests the end against the drawn word numbers, the list that holds one entry per
            // question.
            if(m_iCurQuestionIndex>=m_arrayRandomWordIndex.size()-1)
            {
                showResult();
            }
            else 
            {
                    m_iCurQuestionIndex++;
                    setQuestion();
            }

        } 
    };
    
    
    /**
     * Plays the already loaded audio again.
     */
    private Runnable delayedRead = new Runnable()
    {
    	@Override
        public void run()
        {
    		KanaUtilities.playAudio();
        } 
    };
	
    /**
     * Counts finished plays and queues another play 10 ms later while the count is below
     * m_iReadWordTimes; with 2, the first finish gives count 1 and a replay, the second gives
     * count 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying=new MediaPlayer.OnCompletionListener()
    {
		@Override
		public void onCompletion(MediaPlayer player) 
		{	    		
    		Boolean bDone=true;
	    		
    		m_iReadCount++;
    		if(m_iReadCount<m_iReadWordTimes) 
    		{    		
    			mDelayedReadHandler=new Handler();
    			mDelayedReadHandler.postDelayed(delayedRead, 10);
    			bDone=false;
    		}
		}
    };
	
	/**
	 * Shows the current question and switches from settings to the practice panel, leaving the
	 * result panel's visibility unchanged.
	 */
	private void delayedStart()
	{
		setQuestion();
		
	    settingView.setVisibility(View.GONE);
	    practiceView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Writes the word's voice data to the fixed file "audio_file.m4a" and loads it into the
	 * player, returning 1 when the load succeeds and 0 otherwise.
	 */
	private int readAndSetDictVoiceData(String strID)
	{
		// read voice data.
		String strFileName="audio_file.m4a";
        kanaDataAccess service=new kanaDataAccess(saveActivity);
        service.getVoiceData(strID, 1, strFileName);
        
		boolean bResult=KanaUtilities.setVoiceFile(saveActivity, strFileName);

		if(bResult) return 1;
		
		return 0;
	}
	
	
	/**
	 * Lets the user advance by hand when no answer timer will do it.
	 */
	void showNextButton()
	{
   		btnNext.setVisibility(View.VISIBLE);
	}
    
    
    /**
     * Answers with option 1, ignored once the question is answered or timed out; it starts the
     * 2500 ms advance with a limit or shows Next without one, then marks right or wrong and
     * records the result once.
     */
    void labelTap1()
    {
        if((m_iPracticeStatus==2) || (m_iPracticeStatus==3)) return;
            txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            
            // resume the timer if paused.
            if(answerTimeTimerHandler==null) clickPause();
            if(m_iAnswerTime>0)
            {
	            if(answerTimeTimerHandler!=null)
	            {
					answerTimeTimerHandler.removeCallbacks(answerTimeOut);
					answerTimeTimerHandler=null;
	            }
	            answerTimeTimerHandler=new Handler();
	            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }
            else
            {
            	showNextButton();
            }
            // Status 2 blocks further taps before the marks start blinking.
            m_iPracticeStatus=2;
            
            if(m_iCorrectOptionIndex==0)
            {
            	m_iAnswerCorrectCount++;
            	setCorrectOption1(1);
                // Recorded only if the question has no entry yet.
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(1);
            }
            else
            {
            	// The tapped option gets the wrong mark, and the correct option blinks with its
            	// correct mark.
            	imgOption1.setImageResource(R.drawable.wrong_option);
                imgOption1.setVisibility(View.VISIBLE);
            	setCorrectOption(1);
	            if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(0);
            }
    }
    /**
     * Same as labelTap1 for option 2, correct when m_iCorrectOptionIndex is 1.
     */
    void labelTap2()
    {
        if((m_iPracticeStatus==2) || (m_iPracticeStatus==3)) return;
            txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            // resume the timer if paused.
            if(answerTimeTimerHandler==null) clickPause();
            if(m_iAnswerTime>0)
            {
	            if(answerTimeTimerHandler!=null)
	            {
					answerTimeTimerHandler.removeCallbacks(answerTimeOut);
					answerTimeTimerHandler=null;
	            }
	            answerTimeTimerHandler=new Handler();
	            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }
            else
            {
            	showNextButton();
            }
            m_iPracticeStatus=2;
            if(m_iCorrectOptionIndex==1)
            {
            	m_iAnswerCorrectCount++;
            	setCorrectOption2(1);
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(1);
            }
            else
            {
            	imgOption2.setImageResource(R.drawable.wrong_option);
                imgOption2.setVisibility(View.VISIBLE);

            	setCorrectOption(1);

                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(0);
            }
    }
    /**
     * Same as labelTap1 for option 3, correct when m_iCorrectOptionIndex is 2.
     */
    void labelTap3()
    {
        if((m_iPracticeStatus==2) || (m_iPracticeStatus==3)) return;
             txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            // resume the timer if paused.
            if(answerTimeTimerHandler==null) clickPause();
            if(m_iAnswerTime>0)
            {
	            if(answerTimeTimerHandler!=null)
	            {
					answerTimeTimerHandler.removeCallbacks(answerTimeOut);
					answerTimeTimerHandler=null;
	            }
	            answerTimeTimerHandler=new Handler();
	            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }
            else
            {
            	showNextButton();
            }
            m_iPracticeStatus=2;
            if(m_iCorrectOptionIndex==2)
            {
            	m_iAnswerCorrectCount++;
            	setCorrectOption3(1);
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(1);
            }
            else
            {
            	imgOption3.setImageResource(R.drawable.wrong_option);
                imgOption3.setVisibility(View.VISIBLE);
            	setCorrectOption(1);
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(0);
            }
    }
   /**
    * Same as labelTap1 for option 4, correct when m_iCorrectOptionIndex is 3.
    */
   void labelTap4()
    {
        if((m_iPracticeStatus==2) || (m_iPracticeStatus==3)) return;
            txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            // resume the timer if paused.
            if(answerTimeTimerHandler==null) clickPause();
            if(m_iAnswerTime>0)
            {
	            if(answerTimeTimerHandler!=null)
	            {
					answerTimeTimerHandler.removeCallbacks(answerTimeOut);
					answerTimeTimerHandler=null;
	            }
	            answerTimeTimerHandler=new Handler();
	            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }
            else
            {
            	showNextButton();
            }
            m_iPracticeStatus=2;
            if(m_iCorrectOptionIndex==3)
            {
            	m_iAnswerCorrectCount++;
            	setCorrectOption4(1);
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(1);
            }
            else
            {
            	imgOption4.setImageResource(R.drawable.wrong_option);
                imgOption4.setVisibility(View.VISIBLE);
            	setCorrectOption(1);
                if(m_arrayCorrectStatus.size()<=m_iCurQuestionIndex) m_arrayCorrectStatus.add(0);
            }
    }
    
    
    /**
     * Shows question m_iCurQuestionIndex: cancels leftover audio, timer and blinks, resets marks
     * and backgrounds, fills the prompt and four options, opens the question and starts audio and
     * timer.
     */
    private void setQuestion()
    {
		if(mDelayedReadHandler!=null)
		{
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler=null;
		}
		
    	KanaUtilities.stopAudio();
        
		if(answerTimeTimerHandler!=null)
		{
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler=null;
		}
		
		if(timerHint1Handler!=null)
		{
			timerHint1Handler.removeCallbacks(handleTimerHint1);
			timerHint1Handler=null;
		}
		if(timerHint2Handler!=null)
		{
			timerHint2Handler.removeCallbacks(handleTimerHint2);
			timerHint2Handler=null;
		}
		if(timerHint3Handler!=null)
		{
			timerHint3Handler.removeCallbacks(handleTimerHint3);
			timerHint3Handler=null;
		}
		if(timerHint4Handler!=null)
		{
			timerHint4Handler.removeCallbacks(handleTimerHint4);
			timerHint4Handler=null;
		}
		
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);
        
        WordData item=m_arrayWord.get(m_iCurQuestionIndex);
        
        String strAudioID=item.get_sAudioID();
        
        // Type 0 shows the word and type 1 the translation; prepareAnswerOptions offers the other
        // side.
        if(m_iQuestionType==0) labelWord.setText(item.get_sWord());
        else labelWord.setText(item.get_sTranslation());
        
        // Progress text, for example "3/10" at index 2 of 10 questions.
        String str=String.valueOf(m_iCurQuestionIndex+1)+"/"+String.valueOf(m_arrayRandomWordIndex.size());
        labelCurWordCount.setText(str);
        
        // prepare 4 options
        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");
        List<String> arrayOption=new ArrayList<String>();
        // Also returns the slot of the correct answer, which the taps and setCorrectOption compare
        // against.
        m_iCorrectOptionIndex=prepareAnswerOptions(item,arrayOption);
        for(int i=0;i<arrayOption.size();i++)
        {
            switch(i)
            {
            case 0: txtOption1.setText(arrayOption.get(i)); break;
            case 1: txtOption2.setText(arrayOption.get(i)); break;
            case 2: txtOption3.setText(arrayOption.get(i)); break;
            case 3: txtOption4.setText(arrayOption.get(i)); break;
            }
        }
        arrayOption.clear();
        
        // Status 1 is set before audio and timer start so a tap or timeout treats the question as
        // open.
        m_iPracticeStatus=1;
		// play voice;
        if(m_iReadWordTimes>0)
        {
        	readAndSetDictVoiceData(strAudioID);
			KanaUtilities.setAudioCompletionListener(finishPlaying);
			m_iReadCount=0;
			KanaUtilities.playAudio();
        }
        
        // set timer.
 		final int kNoTimeLimit=0;
 		// With no limit no timer is posted, and only a tap followed by Next advances.
 		if(m_iAnswerTime!=kNoTimeLimit)
 		{
			if(answerTimeTimerHandler!=null)
			{
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler=null;
			}
 			answerTimeTimerHandler=new Handler();
 			// The limit is in seconds, so 6 becomes 6000 ms.
 			answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime*1000);
 		}
    }
    
    /**
     * Builds four numbered options: the correct text plus three distinct random entries from all
     * other words, with the correct one placed in a random slot whose index is returned.
     */
    private int prepareAnswerOptions(WordData correctItem, List<String> arrayOption)
    {
        String strID=correctItem.get_sID();
        String strCorrectAnswer;
        if(m_iQuestionType==1) strCorrectAnswer=correctItem.get_sWord();
        else strCorrectAnswer=correctItem.get_sTranslation();
        
        List<String>arrayResultOption=new ArrayList<String>();
        List<String>arrayOptionPool=new ArrayList<String>();
        Random rand=new Random();
        
        int correctOption=0;
        
        // The pool holds every other word by ID, so two options can share the same text; the table
        // needs at least three other words, or nextInt throws IllegalArgumentException on an empty
        // pool.
        for(int i=0; i<m_wordTable.size();i++)
        {
            WordData item=m_wordTable.get(i);
            
            String key;
            if(m_iQuestionType==1) key=item.get_sWord();
            else key=item.get_sTranslation();
            
            if(!item.get_sID().equals(strID))
            {
                arrayOptionPool.add(key);
            }
        }
        
        int number=3;
        for(int i=0;i<number;i++)
        {
            int randomIndex=rand.nextInt(arrayOptionPool.size());
            String str=arrayOptionPool.get(randomIndex);
            arrayResultOption.add(str);
            arrayOptionPool.remove(randomIndex);
        }
        
        // The slot is 0..3; distractors fill the other slots in order.
        correctOption=rand.nextInt(arrayResultOption.size()+1);
        for(int i=0;i<arrayResultOption.size()+1;i++)
        {
            String strResultOption;
            if(i==correctOption)
            {
                strResultOption=String.valueOf(i+1)+". "+strCorrectAnswer;
            }
            else
            {
                // Slots after the correct one shift back by one; for example with the correct
                // answer in slot 2 and distractors A, B, C the options read "1. A", "2. B", "3.
                // correct", "4. C".
                if(i>correctOption) strResultOption=String.valueOf(i+1)+". "+arrayResultOption.get(i-1);
                else strResultOption=String.valueOf(i+1)+". "+arrayResultOption.get(i);
            }
            
            arrayOption.add(strResultOption);
        }
        arrayResultOption.clear();
        arrayOptionPool.clear();
        return correctOption;
    }
    
    /**
     * Draws the test questions: filters m_wordTable by range, picks the count from the
     * question-count controls, and takes that many distinct words in random order.
     */
    private void prepareRandomWordIndex()
    {
    	UserDataAccess service2=new UserDataAccess(saveActivity);
		
    	m_iKnowWordCount=service2.getTotalWordNumber(2, m_iKanaType);
    	m_iDontKnowWordCount=service2.getTotalWordNumber(3, m_iKanaType);
    	
        int count;
        switch(m_iSelectedWordType)
        {
        case 1: count=m_iKnowWordCount+m_iDontKnowWordCount; break;
        case 2: count=m_iKnowWordCount; break;
        case 3: count=m_iDontKnowWordCount; break;
        }
        
		List<WordData> availableRandomWordList=new ArrayList<WordData>();

        for(int i=0; i<m_wordTable.size();i++)
        {
            WordData item=m_wordTable.get(i);
            
            // Range 1 takes every word, 2 takes words with a non-zero flag, anything else takes
            // words flagged 0.
            if(m_iSelectedWordType==1)// All
            {
                availableRandomWordList.add(item);
            }
            else if(m_iSelectedWordType==2) // known
            {
                if(item.get_iMemorizedStatus()!=0)
                {
                    availableRandomWordList.add(item);
                }
            }
            else                // unknown
            {
                if(item.get_iMemorizedStatus()==0)
                {
                    availableRandomWordList.add(item);
                }
            }
        }

        int number;

        // The visibility set by setMinimumQuestionCount decides the mode: with the picker shown
        // the checked button chooses minimum, 30 or maximum, otherwise every available word is
        // used.
        if(labelQuestionCount.getVisibility() != View.VISIBLE)
        {
        	int id=questionCountSegment.getCheckedRadioButtonId();
        	if(id==R.id.btn10)
        	{
        		number=m_iMinimumQuestionCount;
        	}
        	else if(id==R.id.btn30)
        	{
        		final int kCount=30;
        		number=kCount;
        	}
        	else
        	{
        		number=m_iMaximumQuestionCount;
        	}
        }
        else
        	{
        		number=m_iAvailableQuestionCount;
        	}

        
        m_arrayRandomWordIndex.clear();
        m_arrayWord.clear();
        // If the count from storage exceeds the filtered in-memory list, or is 0, the lists stay
        // empty and Go stays disabled.
        if((number>0) && (number<=availableRandomWordList.size()))
        {
            Random rand=new Random();

            for(int i=0;i<number;i++)
            {
                // Each draw removes the picked word, so no word repeats; for example 30 of 120
                // gives 30 distinct words.
                int randomIndex=rand.nextInt(availableRandomWordList.size());
                WordData item2=availableRandomWordList.get(randomIndex);
                                
                // Word IDs are stored as integers for the result and retry lists; a non-numeric ID
                // would throw NumberFormatException.
                int n=Integer.parseInt(item2.get_sID());
                m_arrayRandomWordIndex.add(n);
                
                m_arrayWord.add(item2);
                
                availableRandomWordList.remove(randomIndex);
            }
        }
        
    }
}
