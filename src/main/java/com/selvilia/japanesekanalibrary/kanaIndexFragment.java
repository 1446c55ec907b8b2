/*
 * Shows a hiragana or katakana table in a WebView and lets the user open practice for a kana,
 * replay one kana's sound, or hear the whole table read aloud in order. The table page is an HTML
 * asset whose placeholders are filled in from the screen width and display language, then loaded
 * after a short delay. Switching tables rebuilds the read-aloud list from the database. Reading is
 * chained either by the local completion listener plus delayed handlers, or by the background
 * music service, which reports progress back through passData. The selected kana ID and table are
 * kept in SharedPreferences and the kana is highlighted by calling JavaScript in the page.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DataPassListener so the background music service, which receives this fragment in
 * setArrayList, can report read progress and completion back through passData.
 */
public class kanaIndexFragment extends Fragment implements View.OnClickListener, DataPassListener {
	GestureWebView myWebView;
	
	Button btnHiragana;
	Button btnKatakana;
	Button btnKanaHistory;
	Button btnReadAll;
	Button btnBookmark;
	
	/**
	 * Read-aloud queue; each item is "<field1>^^<field0>^^" built from one ";"-separated record,
	 * so a record "X;Y" becomes "Y^^X^^", and readers split on "^^" taking index 0 as the audio
	 * file ID and index 1 as the kana ID.
	 */
	final List<String> m_arrayReadIndex = new ArrayList<String>();
	
	/**
	 * 1 selects the plain hiragana.htm/katakana.htm pages and the base kana audio types; any other
	 * value selects the dakuon pages and the dakuon plus youon audio types.
	 */
	int m_iSoundType = 1;
	/**
	 * 0 means hiragana, 1 katakana, -1 none yet; clickHiragana and clickKatakana return early when
	 * asked for the page already shown.
	 */
	int m_iCurPageIndex = -1;
	/**
	 * -1 when no read-all sequence is running; otherwise the position in m_arrayReadIndex
	 * currently being played.
	 */
	int m_nNextReadIndex = -1;
	boolean m_bShowWaiting = false;
	/**
	 * Kana ID to highlight and to start reading from; an empty string means none, and it is stored
	 * under "LastKanaIndexKana".
	 */
	String m_sCurKanaID = "";

	final int kKanaChar_Start_X_Pos = 5;
	final int kKanaCharacterSpacing = 3;

	/**
	 * Posts delayedShowKanaTable; onDestroy removes that callback so the table is not loaded after
	 * the fragment is gone.
	 */
	private Handler mHandlerTime = new Handler();

    /**
     * Activity captured in onAttach and used for preferences, window flags, resources and the
     * buy-message listener.
     */
    Activity saveActivity = null;
    /**
     * Non-null only while a delayed read may still be pending; clickReadAll counts a non-null
     * handler as playing, and stopAllAudioActions cancels it and sets it back to null.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedHighlightHandler = null;

	public kanaIndexFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.kana_index, container, false);
		
        btnHiragana = (Button) rootView.findViewById(R.id.btnHiragana);
        btnHiragana.setOnClickListener(this);
        
        btnKatakana = (Button) rootView.findViewById(R.id.btnKatakana);
        btnKatakana.setOnClickListener(this);
        
        btnKanaHistory = (Button) rootView.findViewById(R.id.btnKanaHistory);
        btnKanaHistory.setOnClickListener(this);
        
        btnReadAll = (Button) rootView.findViewById(R.id.btnReadAll);
        btnReadAll.setOnClickListener(this);
        
        btnBookmark = (Button) rootView.findViewById(R.id.btnBookmark);
        btnBookmark.setVisibility(View.VISIBLE);
        btnBookmark.setOnClickListener(this);

        // The WebView stays invisible until onPageFinished shows it, and JavaScript must be on for
        // the setHighlight calls.
        myWebView = (GestureWebView) rootView.findViewById(R.id.LessonDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        
        myWebView.setWebViewClient(mWebClient);
        myWebView.setVisibility(View.INVISIBLE);

        // Restores the last table, where 1 means katakana and anything else hiragana.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        int iPageIndex = sharedPreferences.getInt("LastChingYingKanaIndexPageIndex", 0);
        if (iPageIndex == 1)
        	clickKatakana();
        else
        	clickHiragana();
        
        // Restores the last kana and highlights it after 1000 ms, giving the table page (posted
        // 100 ms later) time to load first.
        m_sCurKanaID = sharedPreferences.getString("LastKanaIndexKana",  "");
        
        if (m_sCurKanaID.length() > 0) {
            mDelayedHighlightHandler = new Handler();
            mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 1000L);
        }

        KanaUtilities kUtil = new KanaUtilities();
        kUtil.saveCurrentTabIndex(saveActivity);
        
		return rootView;
	}

	@Override
	public void onPause() {
		// Audio is left running only when background play is on and the service is playing; even
		// then only local audio is stopped, since false keeps the service going.
		Boolean bStop = (!(KanaUtilities.m_bBackgroundPlay  && (KanaUtilities.playMusicService != null && KanaUtilities.playMusicService.isPlaying())));
		if (bStop)
		    stopAllAudioActions(false);
		super.onPause();
	}
	
	@Override
	public void onStop() {
        // Saves the selected kana so the next onCreateView can highlight it again.
        SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putString("LastKanaIndexKana", m_sCurKanaID);
        editor.commit();
		super.onStop();
	}

	@Override
	public void onDestroy() {
        mHandlerTime.removeCallbacks(delayedShowKanaTable);

		// true also stops the background service when background play is on.
		stopAllAudioActions(true);

		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Reset so that clickHiragana/clickKatakana when the view is made again (the tab host
		// detaches the fragment) are not skipped by their same-page early return.
		m_iCurPageIndex = -1;
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
	    int id = view.getId();
	    if (id == R.id.btnHiragana) {
	        clickHiragana();
	    }
	    else if (id == R.id.btnKatakana) {
	        clickKatakana();
	    }
	    else if (id == R.id.btnKanaHistory) {
	        clickKanaHistory();
	    }
	    else if (id == R.id.btnReadAll) {
	        clickReadAll();
	    }
	    else if (id == R.id.btnBookmark) {
	        clickBookmark();
	    }
	}

	private void clickHiragana() {
	    // Ends early when hiragana is already shown, which is why onDestroyView resets the page
	    // index.
	    if (m_iCurPageIndex == 0)
	        return;

	    // A running read-all sequence belongs to the old table, so clickReadAll is called, which
	    // stops it when it finds audio playing or a read pending.
	    if (m_nNextReadIndex != -1) {
	        clickReadAll();
	    }

	    btnHiragana.setSelected(true);
	    btnKatakana.setSelected(false);

	    // KanaUtilities.m_iCurSectionIndex is a shared static kept in step with this page index.
	    m_iCurPageIndex = 0;
	    KanaUtilities.m_iCurSectionIndex = 0;
	    showKanaTable(m_iCurPageIndex);

	    SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
	    editor.putInt("LastChingYingKanaIndexPageIndex", m_iCurPageIndex);
	    editor.commit();

	    // With sound type 1 only the base hiragana type is asked for and the second type is 0;
	    // otherwise dakuon and youon hiragana are combined.
	    int iKanaType = kanaConstants.kDakuonHiraganaType;
	    int iKanaType2 = kanaConstants.kYouonHiraganaType;

	    if (m_iSoundType == 1) {
	        iKanaType = kanaConstants.kHiraganaType;
	        iKanaType2 = 0;
	    }

	    List<String> kanaList = new ArrayList<String>();
	    kanaDataAccess kDA = new kanaDataAccess(getActivity());	
	    kDA.getKanaAudioIDs(kanaList, iKanaType, iKanaType2, 0);

	    // The queue is rebuilt on every table switch, so read-all always matches the table on
	    // screen.
	    m_arrayReadIndex.clear();
	    for (int i = 0; i < kanaList.size(); i++) {
	        String[] sStringsSplit = OtekLib.OtekStringSplit(kanaList.get(i), ";");
	        String sText = String.format("%s^^%s^^", sStringsSplit[1], sStringsSplit[0]);
	        m_arrayReadIndex.add(sText);
	    }
	}

	private void clickKatakana() {
	    // The free version only gets the buy message; this check comes before the same-page check,
	    // so nothing else changes.
	    if (!KanaUtilities.m_bIsFullVersion) {
	        showBuyProVersionMessage();
	        return;
	    }
	    if (m_iCurPageIndex == 1)
	        return;

	    if (m_nNextReadIndex != -1) {
	        clickReadAll();
	    }

	    m_iCurPageIndex = 1;
	    KanaUtilities.m_iCurSectionIndex = 1;

	    btnHiragana.setSelected(false);
	    btnKatakana.setSelected(true);
	    
	    showKanaTable(m_iCurPageIndex);

	    SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
	    editor.putInt("LastChingYingKanaIndexPageIndex", m_iCurPageIndex);
	    editor.commit();
	    
	    int iKanaType = kanaConstants.kDakuonKatakanaType;
	    int iKanaType2 = kanaConstants.kYouonKatakanaType;

	    if (m_iSoundType == 1) {
	        iKanaType = kanaConstants.kKatakanaType;
	        iKanaType2 = 0;
	    }

	    List<String> kanaList = new ArrayList<String>();
	    kanaDataAccess kDA = new kanaDataAccess(getActivity());
	    kDA.getKanaAudioIDs(kanaList, iKanaType, iKanaType2, 0);

	    m_arrayReadIndex.clear();
	    for (int i = 0; i < kanaList.size(); i++) {
	        String[] sStringsSplit = OtekLib.OtekStringSplit(kanaList.get(i), ";");
	        String sText = String.format("%s^^%s^^", sStringsSplit[1], sStringsSplit[0]);
	        m_arrayReadIndex.add(sText);
	    }
	}
	
	private void clickKanaHistory() {
	    // Audio is stopped before the version check, so a free user's tap still ends any reading.
	    stopAllAudioActions(true);

	    if (!KanaUtilities.m_bIsFullVersion) {
	        Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
	        return;
	    }

	    FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		KanaSourceFragment sourceDialog = KanaSourceFragment.newInstance();
		sourceDialog.show(ft, "dialog");
	}

	/**
	 * Reads m_iCurPageIndex when it runs rather than when posted, so the latest page choice within
	 * the 100 ms delay wins.
	 */
	private final Runnable delayedShowKanaTable = new Runnable() {
		@Override
		public void run() {
			int iSection = m_iCurPageIndex;
			String sFileName = "hiragana.htm";
			if (m_iSoundType == 1) {
    			if (iSection == 0)
    				sFileName = "hiragana.htm";
    			else
    				sFileName = "katakana.htm";
        	}
        	else {
    			if (iSection == 0)
    				sFileName = "dakuon_hiragana.htm";
    			else
    				sFileName = "dakuon_katakana.htm";
        	}

	        String sFileContent = KanaUtilities.getTextFromFileInResource(sFileName, getActivity());

	        DisplayMetrics metrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(metrics);
	        Point outSize = new Point(); 
	        wm.getDefaultDisplay().getSize(outSize);

	        // Width of the page in density-independent pixels
	        int iWebWidth = (int)(outSize.x / metrics.density);
		    sFileContent = sFileContent.replace("%webwidth", String.format("%d", iWebWidth));
		    // Integer math: with a 360 dp width the image width is (360 - 12 - 10) / 5 = 338 / 5 =
		    // 67.
		    int iImgWidth = (iWebWidth - 2 * 6 - 5 * 2) / 5;
		    sFileContent = sFileContent.replace("%imgwidth", String.format("%d", iImgWidth));

	        String sClassName = "kana_table";
	        if (m_iSoundType != 1)
	            sClassName = "kana_table_widescreen";

	        sFileContent = sFileContent.replace("%tableclass", sClassName);
	        sFileContent = sFileContent.replace("%topmargin", "6");
	        // Display language 2 gives the "tw" image set, 3 gives "cn", and any other value "en".
	        String sImgSuffix = "en";
	        if (KanaUtilities.m_iDispLanguage == 2) {
	        	sImgSuffix = "tw";
	        }
	        else if (KanaUtilities.m_iDispLanguage == 3) {
	        	sImgSuffix = "cn";
	        }
	        String sImgName = "handakuon_" + sImgSuffix;
	        sFileContent = sFileContent.replace("%handakuonimg", sImgName);
	        sImgName = "dakuon_" + sImgSuffix;
	        sFileContent = sFileContent.replace("%dakuonimg", sImgName);
	        sImgName = "youon_" + sImgSuffix;
	        sFileContent = sFileContent.replace("%youonimg", sImgName);

	        // The asset base URL lets relative image and script paths in the page resolve to files
	        // in the app's assets.
	        myWebView.loadDataWithBaseURL("file:///android_asset/", sFileContent, "text/html", "utf-8", null);
		}
    };

    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links of the form "kana:<index>" come from the kana table page
            if (url.startsWith("kana:")) {
                stopAllAudioActions(true);

                // A link "kana:57" splits into ["kana", "57"], giving index 57; the free version
                // accepts only indices below 44.
                String[] sStrings = url.split(":");
                String sIndex = sStrings[1];

                Integer nIndex = Integer.parseInt(sIndex);
                boolean bIsFullVersion = KanaUtilities.m_bIsFullVersion || nIndex < 44;

                if (bIsFullVersion) {
                	m_sCurKanaID = nIndex.toString();
                	SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
                	editor.putString("LastKanaIndexKana", m_sCurKanaID);
                	editor.commit();

                	// Indices above 200 just play that kana's sound; lower indices open the
                	// practice dialog.
                	if (nIndex > 200) {
                		readKana(sIndex);
                	}
                	else {
                		enterKanaPractice(sIndex, false);
                	}
                }
                else {
                    showBuyProVersionMessage();
                }
            }
            else {
                // Other URLs load in the same WebView; returning true in every case keeps the
                // system from handling any link.
                view.loadUrl(url);
            }
            return true;
        }

        @Override																						
        public void onPageFinished(WebView view, String url) {
            myWebView.setVisibility(View.VISIBLE);
        }
    };

/**
 * Runs after the short gap that finishPlaying sets between queue items.
 */
private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            ClickRead();
        }
    };

/**
 * Works as a toggle: pauses if audio is playing, otherwise registers finishPlaying and plays the
 * file last prepared by readAndSetVoiceFile.
 */
private void ClickRead() {
    if (KanaUtilities.IsPlayingAudio()) {
    	KanaUtilities.pauseAudio();
    }
    else {
        KanaUtilities.setAudioCompletionListener(finishPlaying);
        KanaUtilities.playAudio();
    }
}

/**
 * Calls the page's setHighlight with the current kana ID and "images"; nothing happens when the
 * view is gone or the ID is empty.
 */
private Runnable delayedHighlightKana = new Runnable() {
    @Override
    public void run() {
        if (myWebView == null)
            return;

        if (m_sCurKanaID.length() > 0) {
            String jsCallText = String.format("javascript:setHighlight(\"%s\", \"%s\");", m_sCurKanaID, "images");
            myWebView.loadUrl(jsCallText);
        }
    }
};


/**
 * Any pending highlight is cancelled before reposting, so a burst of calls ends in a single
 * highlight of the latest m_sCurKanaID, which the runnable reads when it runs.
 */
private void highLightKana(String sCurKanaID) {
		if (mDelayedHighlightHandler != null) {
			mDelayedHighlightHandler.removeCallbacks(delayedHighlightKana);
			mDelayedHighlightHandler = null;
		}

		mDelayedHighlightHandler = new Handler();
		mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 10L);
	}


    /**
     * Completion handler for local playback; with a sequence active it moves on to the next queue
     * item, and otherwise everything is stopped.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Boolean bStopPlaying = true;
            if (m_nNextReadIndex != -1) {
                m_nNextReadIndex++;
                if (m_nNextReadIndex < m_arrayReadIndex.size()) {

                    String[] sStrings = OtekLib.OtekStringSplit(m_arrayReadIndex.get(m_nNextReadIndex), "^^");
                    String sAudioFile = sStrings[0];
                    String sID = sStrings[1];

                    readAndSetVoiceFile(sAudioFile);

                    long delayMilliSeconds = 50;
                    // Even positions also move the highlight and wait 100 ms, odd ones wait 50 ms;
                    // for example after item 3 ends, item 4 is highlighted and played 100 ms
                    // later.
                    if (m_nNextReadIndex % 2 == 0) {
                        delayMilliSeconds = 100;

                        m_sCurKanaID = sID;
                        mDelayedHighlightHandler = new Handler();
                        mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 10L);
                    }

                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, delayMilliSeconds);
                    
                    bStopPlaying = false;
                }                       
                else
                    m_nNextReadIndex = -1;
            }

            if (bStopPlaying)
                stopAllAudioActions(true);
        }
	};
		
/**
 * When the fragment is detached or has no window it returns at once, leaving handlers, audio and
 * the read index untouched.
 */
private void stopAllAudioActions(boolean bIncludeBG) {
	if (getActivity() == null)
		return;
	
	if (getActivity().getWindow() == null)
		return;
	
	// Undoes the keep-screen-on flag that clickReadAll sets.
	saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   
    if (mDelayedReadHandler != null) {
        mDelayedReadHandler.removeCallbacks(delayedRead);
        mDelayedReadHandler = null;
    }
    if (mDelayedHighlightHandler != null) {
        mDelayedHighlightHandler.removeCallbacks(delayedHighlightKana);
        mDelayedHighlightHandler = null;
    }
    
    // The background service is stopped only when asked and background play is on; local audio is
    // always stopped.
    if (bIncludeBG) {
        if (KanaUtilities.m_bBackgroundPlay) {
            if (null != KanaUtilities.playMusicService) {
                KanaUtilities.playMusicService.stopAllAudioActions();
            }
        }
    }
    KanaUtilities.stopAudio();
    // Restores the read-all icon that clickReadAll switches to its stop image.
    if (btnReadAll != null) {
    	btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.kanaindex_readall));
    }
		
	m_nNextReadIndex = -1;
}

/**
 * Voice data for the given ID is written to one fixed file name, so each call replaces the
 * previous sound; the full path is returned.
 */
private String readAndSetVoiceFile(String sAudioFileID) {
    final String kstrFileName = "audio_file.m4a";
    kanaDataAccess kDA = new kanaDataAccess(saveActivity);
    kDA.getVoiceData(sAudioFileID, 2, kstrFileName);
    KanaUtilities.setVoiceFile(saveActivity, kstrFileName);
 
    return KanaUtilities.FILE_PATH + kstrFileName;
}

private void clickReadAll() {

	// With an empty queue the button does nothing.
	if (m_arrayReadIndex.size() <= 0)
	    return;

	boolean bBackPlay = false;
	boolean bIsPlaying = false;
	if (KanaUtilities.m_bBackgroundPlay  && KanaUtilities.playMusicService != null && KanaUtilities.playMusicService.isPlaying()) {
	    bBackPlay = true;
	    bIsPlaying = bBackPlay;
	}
	else if (KanaUtilities.IsPlayingAudio() || mDelayedReadHandler != null) {
	    bIsPlaying = true;
	}
	
	// Either playing branch stops everything and returns, so the button works as a toggle: any
	// running reading is stopped and a new one only starts from silence.
	if (!bBackPlay && bIsPlaying) {
	    stopAllAudioActions(true);
	    return;
	}
	
	if (bIsPlaying) {
		stopAllAudioActions(true);
	    return;
	}

	// Clears any leftover pending reads or highlights before starting.
	stopAllAudioActions(true);
	
	m_nNextReadIndex = 0;

	// Start reading from the currently selected kana when it is found
	int i = 0;
	for (i = 0; i < m_arrayReadIndex.size(); i++) {
	    String[] sStrings = OtekLib.OtekStringSplit(m_arrayReadIndex.get(i), "^^");
	    String strID = sStrings[1];
	    if (strID.compareTo(m_sCurKanaID) == 0) {
	        break;
	    }
	}
	// Reading starts at the selected kana only when it is found before the last two items; for
	// example with 10 items a match at 8 starts at 0, and when no match is found i equals the size
	// and reading also starts at 0.
	if (i != -1 && i < (m_arrayReadIndex.size() - 2))
		m_nNextReadIndex = i;

	String strAudioFile = m_arrayReadIndex.get(m_nNextReadIndex);
	String[] sStrings = OtekLib.OtekStringSplit(strAudioFile, "^^");
	String sAudioFile = sStrings[0];
	String sID = sStrings[1];
	
	// Plays locally when background play is off or there is no service; otherwise a copy of the
	// queue and the start index go to the service, which reports back through passData.
	if (!KanaUtilities.m_bBackgroundPlay || KanaUtilities.playMusicService == null) {
	    readAndSetVoiceFile(sAudioFile);
	    KanaUtilities.setAudioCompletionListener(finishPlaying);
	    KanaUtilities.playAudio();
	}
	else {
	    ArrayList<String> arrayPlayAudioIndex = new ArrayList<String>(m_arrayReadIndex);
	    KanaUtilities.playMusicService.setArrayList(arrayPlayAudioIndex, 0, m_nNextReadIndex, false, 2, this);
	}

	btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.kanaindex_stopread));

	m_sCurKanaID = sID;
    mDelayedHighlightHandler = new Handler();
    mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 10L);
    
    // Keeps the screen on while reading; stopAllAudioActions clears the flag.
    saveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
}

/**
 * Plays one kana's sound; since m_nNextReadIndex stays -1, finishPlaying then stops everything.
 */
private void readKana(String sKanaIndex) {
    KanaLessonData kanaData = new KanaLessonData();

    kanaDataAccess kDA = new kanaDataAccess(getActivity());	
    kDA.readKanaLesson(sKanaIndex, kanaData);

    readAndSetVoiceFile(kanaData.get_sAudioID());

    KanaUtilities.setAudioCompletionListener(finishPlaying);
    KanaUtilities.playAudio();
}

private void enterKanaPractice(String sKanaIndex, boolean bInBookmarkMode) {
    int iKanaIndex = Integer.parseInt(sKanaIndex);
    // Sets the shared lesson index before the practice dialog opens.
    KanaUtilities.m_iCurLessonIndex = iKanaIndex;
	FragmentManager fm = getFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	kanaPracticeDialogFragment kanaPractice = kanaPracticeDialogFragment.newInstance();

	Bundle bundle = new Bundle();
	bundle.putString("sTags", sKanaIndex);
	bundle.putInt("SoundType", 1);
	bundle.putBoolean("InBookmarkMode", bInBookmarkMode);
	
	// When the dialog returns result 1, its "CurID" becomes the highlighted kana on this table.
	bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	        if (resultCode == 1) {
	            m_sCurKanaID = resultData.getString("CurID");
	            highLightKana(m_sCurKanaID);
	        }
	    }
	});
	kanaPractice.setArguments(bundle);
	kanaPractice.show(ft, "dialog");
}

    /**
     * Carries a kana ID and bookmark flag so the practice dialog can be opened later from a
     * Handler.
     */
    class EnterPracticeRunnable implements Runnable {

        private String sKanaID;
        private boolean bInBookmarkMode;

        public EnterPracticeRunnable(String sKanaID, boolean bInBookmarkMode) {
            this.sKanaID = sKanaID;
            this.bInBookmarkMode = bInBookmarkMode;
        }

        @Override
        public void run() {
            enterKanaPractice(sKanaID, bInBookmarkMode);
        }
    }

    private void clickBookmark() {
        stopAllAudioActions(true);

        if (!KanaUtilities.m_bIsFullVersion) {
            Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
            return;
        }
    	FragmentManager fm = getFragmentManager();								
    	FragmentTransaction ft = fm.beginTransaction();
    	BookmarkDialogFragment bookmarkDialogFragment = BookmarkDialogFragment.newInstance();
    	Bundle bundle = new Bundle();
    	// A result of 1 with data selects and saves the chosen kana, then opens practice in
    	// bookmark mode 200 ms later.
    	bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
        	@Override
        	protected void onReceiveResult(int resultCode, Bundle resultData) {
        		if (resultCode == 1) {
        			if (resultData == null)
        				return;
        			
        		    m_sCurKanaID = resultData.getString("kanaid");
        	        SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
        	        editor.putString("LastKanaIndexKana", m_sCurKanaID);
        	        editor.commit();

                    EnterPracticeRunnable runnable = new EnterPracticeRunnable(m_sCurKanaID, true);

                    new Handler().postDelayed(runnable, 200);
        		}
        	}
		});
    	bookmarkDialogFragment.setArguments(bundle);
    	bookmarkDialogFragment.show(ft, "dialog");
    }

/**
 * Stores the page and defers the load by 100 ms through mHandlerTime.
 */
private void showKanaTable(int iSection) {
    m_bShowWaiting = true;
    m_iCurPageIndex = iSection;
    mHandlerTime.postDelayed(delayedShowKanaTable, 100);
}

private void showBuyProVersionMessage() {
    // The host activity must implement DataPassListener, or this cast throws ClassCastException.
    DataPassListener passListener = (DataPassListener) saveActivity;
    String sSender = "kanaIndexFragment";
    String sReceiver = "";
    String sAction = "SHOW_BUY_PRO_VERSION_MESSAGE";
    String sDataPass = "0";

    passListener.passData(sSender, sReceiver, sAction, sDataPass, null);
}

/**
 * Handles service messages; "HighlighAndScrollToTable" needs non-null extras with "WordID",
 * "TableID" and "ReadIndex", and, as in finishPlaying, only even read positions move the
 * highlight.
 */
public void passData(String sender, String receiver, String action, String data, Bundle extras) {
    if (action.equals("HighlighAndScrollToTable")) {
        String sID = extras.getString("WordID");
        String sTableID = extras.getString("TableID");
        m_nNextReadIndex = extras.getInt("ReadIndex");
        if (data.length() > 0) {
        }

        if (sID.length() > 0)
            if (m_nNextReadIndex % 2 == 0) {
                m_sCurKanaID = sID;
                highLightKana(m_sCurKanaID);
            }

        if (sTableID.length() > 0) {
        }
    }
    
    // The service finished or stopped, so local state and the read-all button are reset.
    if (action.equals("OnCompletionListener")) {
        stopAllAudioActions(true);
    }
}

}
