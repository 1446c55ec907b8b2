/*
 * Shows one kana lesson as generated HTML in a GestureWebView and drives its audio in two modes.
 * Normal mode reads one entry, or reads all entries in sequence with optional looping or a move to
 * the next lesson; shadowing mode plays an entry, records the user, then plays the recording back.
 * prepareWebContentBody fills HTML templates from the lesson's words and builds arrayReadIndex,
 * whose entries each hold a voice ID, word ID and table ID joined by "^^"; every playback path
 * reads its entry through m_iCurSentIndex. Steps are sequenced by Runnables posted on Handlers and
 * by the finishPlaying completion listener, which walks to the next entry or advances the
 * shadowing state kept in m_iShadowModeStatus. Lesson navigation changes the shared group and
 * subgroup indices in KanaUtilities and reloads the page, and taps inside the page arrive as vid:
 * and go: URLs.
 */
package com.selvilia.japanesekanalibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.japanesekanalibrary.data.SubGroupData;
import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.japanesekanalibrary.data.kanaConstants;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every button bound in onCreateView, and as a DataPassListener
 * so whatever it is handed to, such as the music service in doReadAll, can report highlight and
 * completion events through passData.
 */
public class LessonContentFragment extends Fragment implements View.OnClickListener, DataPassListener {
    TextView TxtTitle;
    RelativeLayout normalModeView, shadowingModeView;
    Button btnRead, btnReadPrev, btnReadNext, btnReadAll, btnPlayLoop, btnChangeMode, btnBack,
            btnPlayOriginal, btnPlayRecord, btnRecord, btnRecordPrev, btnRecordNext, btnChangeMode2;
    /**
     * Renders the lesson HTML; swipes are reported to swipeHandler, and the page scripts
     * ClearFocus, SetSentColor and scrollToTable are called on it through loadUrl.
     */
    GestureWebView myWebView;
    String m_sTags;
    String sTitle;
    boolean m_RecordPanel_Visible;
    private int m_SubGroup_iID, m_SubGroup_iProVersion, m_SubGroup_iSoundType;
    /**
     * Tag string that selects the lesson's words; set from the arguments and replaced by
     * goPrevLesson and doGoNextLesson before each reload.
     */
    private String m_SubGroup_sTags;
    int m_iGroupType, m_iPhonetType;
    /**
     * Seconds counted by updateTimerThread since the current play or record step began; reset to 0
     * at each start and shown as m:ss.
     */
    int m_iRecordTime = 0;
    /**
     * m_iCurSentIndex is the arrayReadIndex position of the entry being played or selected;
     * m_iUpdateTimerType picks the prompt label, 1 for original playback, 2 for recording
     * playback, 3 for recording.
     */
    int m_iCurSentIndex = 0, m_iUpdateTimerType = 0;
    String m_sWebContentBody = "";
    // Data
    final List<WordData> m_arrayWord = new ArrayList<>();
    /**
     * One entry per word in page order, formatted voiceID^^wordID^^tableID; rebuilt by
     * prepareWebContentBody, so the read indices written into vid: links match it only for the
     * lesson currently loaded.
     */
    List<String> arrayReadIndex = new ArrayList<>();
    // Other UI elements
    TextView labelPrompt;
    /**
     * Read-all cursor: -1 means no sequential reading is running, any other value is the entry
     * finishPlaying advances from when playback ends.
     */
    int m_nNextReadIndex = -1;
    /**
     * m_iShadowModeStatus is the shadowing step finishPlaying acts on (2, 4 and 5 lead to a next
     * step; 0, 6 and 7 end the chain); m_iNormalModeReadAudioType is 0 idle, 1 single read, 2
     * read-all; m_iShadowModePlayAudioType is 0 idle, 1 original playing, 2 recording playing.
     */
    int m_currCategoryType, m_currDisplayNumber, m_iCurSelectedRow,
            m_iShadowModeStatus, m_iNormalModeReadAudioType, m_iShadowModePlayAudioType;
    String m_currLetter, m_currPhonet, m_currLessonID;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    boolean m_bPlayLoop = false;
    /**
     * A new Handler is created for each post; the stop methods remove the matching Runnable and
     * set the handler back to null, so a non-null handler marks a step that may still be pending.
     */
    private Handler mDelayedReadHandler = null, mDelayedReadAllHandler = null,
            mDelayedEnterShadowModeHandler = null, mDelayedHidePromptHandler = null;
    /**
     * Reposts updateTimerThread once per second while a shadowing step is timed.
     */
    private Handler updateTimerHandler = null;
    SubGroupData m_subGroup = null;
    /**
     * Gap between entries during read-all and before a plain loop replay; passData waits this plus
     * 300 ms before starting read-all on the next lesson.
     */
    final long kTimeDurationForReadAll = 1000; // msec
    /**
     * Lower bound for the prompt label width in dp; showPrompt converts it to pixels.
     */
    final int kMinimumPromptLabelWidth = 220;// dp unit
    /**
     * Kept from onAttach and used for resources, dialogs, permission checks, preferences and data
     * access throughout the fragment.
     */
    Activity saveActivity = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Reads the lesson arguments, binds every button to onClick, enables JavaScript and DOM
     * storage for the page scripts, and loads the lesson; the shadowing panel starts hidden so
     * normal mode shows first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lesson_content, container, false);
        Bundle args = getArguments();
        if (args != null) {
            m_iPhonetType = args.getInt("phonetType");
            m_SubGroup_sTags = args.getString("sTags");
            m_SubGroup_iID = args.getInt("iID");
            m_SubGroup_iProVersion = args.getInt("iProVersion");
            m_SubGroup_iSoundType = args.getInt("iSoundType");
            m_iCurSelectedRow = args.getInt("iCurSelectedRow");
        }
        m_bPlayLoop = false;
        TxtTitle = (TextView) rootView.findViewById(R.id.TxtTitle);

        normalModeView = (RelativeLayout) rootView.findViewById(R.id.normalModeView);
        shadowingModeView = (RelativeLayout) rootView.findViewById(R.id.shadowingModeView);
        // The visibility of shadowingModeView is the mode flag read everywhere else: INVISIBLE
        // means normal mode, VISIBLE means shadowing mode.
        shadowingModeView.setVisibility(View.INVISIBLE);
        labelPrompt = (TextView) rootView.findViewById(R.id.labelPrompt);
        btnRead = (Button) rootView.findViewById(R.id.btnRead);
        btnRead.setOnClickListener(this);
        btnReadPrev = (Button) rootView.findViewById(R.id.btnReadPrev);
        btnReadPrev.setOnClickListener(this);
        btnReadNext = (Button) rootView.findViewById(R.id.btnReadNext);
        btnReadNext.setOnClickListener(this);
        btnReadAll = (Button) rootView.findViewById(R.id.btnReadAll);
        btnReadAll.setOnClickListener(this);
        btnPlayLoop = (Button) rootView.findViewById(R.id.btnPlayLoop);
        btnPlayLoop.setOnClickListener(this);
        btnChangeMode = (Button) rootView.findViewById(R.id.btnChangeMode);
        btnChangeMode.setOnClickListener(this);

        btnPlayOriginal = (Button) rootView.findViewById(R.id.btnPlayOriginal);
        btnPlayOriginal.setOnClickListener(this);
        btnPlayRecord = (Button) rootView.findViewById(R.id.btnPlayRecord);
        btnPlayRecord.setOnClickListener(this);
        btnRecord = (Button) rootView.findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
        btnRecordPrev = (Button) rootView.findViewById(R.id.btnRecordPrev);
        btnRecordPrev.setOnClickListener(this);
        btnRecordNext = (Button) rootView.findViewById(R.id.btnRecordNext);
        btnRecordNext.setOnClickListener(this);
        btnChangeMode2 = (Button) rootView.findViewById(R.id.btnChangeMode2);
        btnChangeMode2.setOnClickListener(this);

        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        myWebView = (GestureWebView) rootView.findViewById(R.id.LessonDetail);
        // JavaScript is required because highlighting and scrolling run as script calls and page
        // taps come back as URLs.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The screen density is given to the WebView so swipe distances can be judged in dp;
        // recognized swipes are sent to swipeHandler.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        myWebView.setSwipeHandler(swipeHandler, metrics.density);
        // Uses m_SubGroup_sTags read from the arguments above; loadLessonContent also needs the
        // current group and subgroup indices already set in KanaUtilities.
        loadLessonContent(m_SubGroup_sTags, m_iPhonetType);

        return rootView;
    }

    /**
     * Keeps the activity in saveActivity before onCreateView runs, since loading the lesson there
     * already uses it for data access and resources.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        saveActivity = activity;
    }
    /**
     * Dispatches by view ID to the matching click handler; any other ID is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnChangeMode) {
            this.clickChangeMode();
        } else if (id == R.id.btnRead) {
            this.clickReadCurSentence();
        } else if (id == R.id.btnReadPrev) {
            this.clickReadPrev();
        } else if (id == R.id.btnReadNext) {
            this.clickReadNext();
        } else if (id == R.id.btnReadAll) {
            this.clickReadAll();
        } else if (id == R.id.btnPlayLoop) {
            this.clickPlayLoop();
        } else if (id == R.id.btnPlayOriginal) {
            this.clickPlayOriginal();
        } else if (id == R.id.btnPlayRecord) {
            this.clickPlayRecorded();
        } else if (id == R.id.btnRecord) {
            this.clickRecord();
        } else if (id == R.id.btnRecordPrev) {
            this.clickRecordPrev();
        } else if (id == R.id.btnRecordNext) {
            this.clickRecordNext();
        } else if (id == R.id.btnChangeMode2) {
            this.clickChangeMode2();
        } else if (id == R.id.btnBack){
            this.clickBack();
        }
    }
    /**
     * In shadowing mode all audio stops and the view returns to normal mode. In normal mode audio
     * keeps going only when background play is on and the music service reports it is playing;
     * otherwise local audio stops while the service itself is left running (false).
     */
    @Override
    public void onPause() {
        if(this.shadowingModeView.getVisibility() == View.VISIBLE){
            stopNormalAndShadowAudioFunction();
        }else {
            boolean bStopAudio = true;
            if(KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null){
                if(KanaUtilities.playMusicService.isPlaying()){
                    bStopAudio = false;
                }
            }
            if(bStopAudio) stopAllAudioActions(false);
        }
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Stops the pending steps and audio of whichever mode is visible before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        stopNormalAndShadowAudioFunction();
        super.onDestroy();
    }

    /**
     * Stops the visible mode's audio, leaving shadowing mode through clickChangeMode2, then sends
     * a back key down and up pair to the activity so its own back handling runs.
     */
    private void clickBack(){
        if(getActivity() == null) return;
        if(getActivity().getWindow() == null) return;
        if(shadowingModeView == null) return;
        if(this.shadowingModeView.getVisibility() == View.INVISIBLE) this.stopAllAudioActions(true);
        else this.clickChangeMode2();
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
    /**
     * The measured text width, taken to dp, is raised to at least kMinimumPromptLabelWidth and
     * passed through convDpToPx before use.
     */
    private void showPrompt(String sPrompt){
        labelPrompt.setText(sPrompt);
        Rect bounds = new Rect();
        Paint textPaint = labelPrompt.getPaint();
        textPaint.getTextBounds(labelPrompt.getText().toString(),0,labelPrompt.getText().length(),bounds);
        // Example: text 600 px wide at density 2 gives 300 dp and is kept; 300 px at density 2
        // gives 150 dp, which is raised to 220.
        int width = (int) (bounds.width() / saveActivity.getResources().getDisplayMetrics().density);
        if(width < kMinimumPromptLabelWidth) width = kMinimumPromptLabelWidth;
        labelPrompt.setWidth(OtekLib.convDpToPx(saveActivity, width));
        labelPrompt.setVisibility(View.VISIBLE);
    }
    /**
     * arg1 1 opens the next lesson and 2 the previous one; other values do nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.arg1 == 1) goNextLesson();
            else if(msg.arg1 == 2) goPrevLesson();
        }
    };
    /**
     * Starts reading from m_iCurSentIndex to the end: highlights and scrolls to the entry, then
     * either hands the whole list to the music service when background play is on, or loads the
     * voice file and plays it after 700 ms so finishPlaying can walk on through m_nNextReadIndex.
     * Marks read-all as type 2 and keeps the screen on until stopAllAudioActions clears the flag.
     */
    private void doReadAll(){
        if(arrayReadIndex.size() <= 0) return;
        // An out-of-range cursor falls back to the first entry.
        if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size()) m_iCurSentIndex = 0;
        String sInfo = arrayReadIndex.get(m_iCurSentIndex);
        // Parts are [0] voice ID, [1] word ID, [2] table ID; a missing part stays empty, which
        // skips highlighting or scrolling.
        String[] arrayInfo = OtekLib.OtekStringSplit(sInfo,"^^");
        String sVoiceID = arrayInfo[0];
        String sWordID = "";
        if(arrayInfo.length > 1) sWordID = arrayInfo[1];
        String sTableID = "";
        if(arrayInfo.length > 2) sTableID = arrayInfo[2];
        if(sWordID.length() > 0){
            // Clears any earlier highlight before colouring this entry's word.
            String sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
            myWebView.loadUrl(sJS);
            sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
            myWebView.loadUrl(sJS);
        }
        if(sTableID.length() > 0) scrollToTable(sTableID, 0);
        // The service gets a copy of the list, so clearing arrayReadIndex when another lesson
        // loads does not change what it holds; this fragment is passed as the listener that
        // receives its passData events.
        if(KanaUtilities.m_bBackgroundPlay){
            // Start forward play
            KanaUtilities.playMusicService.setArrayList(new ArrayList<>(arrayReadIndex), 0,m_iCurSentIndex, m_bPlayLoop, 1, this);
        }else {
            // Any value other than -1 tells finishPlaying that read-all is running and where to
            // continue.
            m_nNextReadIndex = m_iCurSentIndex;
            
            String sVoiceFileName = readAndSetVoiceFile(sVoiceID);
            mDelayedReadHandler = new Handler();
            // After 700 ms delayedRead attaches finishPlaying and plays the file just prepared.
            mDelayedReadHandler.postDelayed(delayedRead, 700);
        }
        btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        m_iNormalModeReadAudioType = 2;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Toggles read-all: while type 2 is active it only stops; otherwise it stops everything and
     * restarts, going back to the first entry when the cursor is already on the last one. Example:
     * with 5 entries, index 4 restarts at 0, while index 2 reads 2, 3 and 4.
     */
    private  void clickReadAll(){
        if(m_iNormalModeReadAudioType == 2){
            // Stop
            stopAllAudioActions(true);
        }else {
            stopAllAudioActions(true);
            if(m_iCurSentIndex >= arrayReadIndex.size() -1) m_iCurSentIndex = 0;
            doReadAll();
        }
    }
    /**
     * Steps back one entry, staying at 0, and starts read-all there, so reading continues forward
     * from the new entry.
     */
    private void clickReadPrev(){
        stopAllAudioActions(true);
        if(arrayReadIndex.size() <= 0) return;
        if(m_iCurSentIndex > 0) m_iCurSentIndex--;
        doReadAll();
    }
    /**
     * Steps forward one entry, staying on the last, and starts read-all there.
     */
    private void clickReadNext(){
        stopAllAudioActions(true);
        if(arrayReadIndex.size() <= 0) return;
        if(m_iCurSentIndex < arrayReadIndex.size() -1) m_iCurSentIndex++;
        doReadAll();
    }
    /**
     * Cancels the shadowing Runnables (prompt hide, timer, delayed entry), stops playback and
     * recording, hides the prompt and resets the three shadowing buttons; m_iShadowModeStatus is
     * left as it is, because finishPlaying calls this first and then switches on that status.
     */
    private void stopAllShadowAudioActions(){
        if(getActivity() == null) return;
        if(getActivity().getWindow() == null) return;
        if(mDelayedHidePromptHandler != null){
            mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
            mDelayedHidePromptHandler = null;
        }
        if(updateTimerHandler != null){
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        if(mDelayedEnterShadowModeHandler != null){
            mDelayedEnterShadowModeHandler.removeCallbacks(delayedEnterShadowMode);
            mDelayedEnterShadowModeHandler = null;
        }
        KanaUtilities.stopAudio();
        KanaUtilities.StopRecord();
        labelPrompt.setVisibility(View.INVISIBLE);
        btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_original_ipad));
        btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_record_ipad));
        btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_record_ipad));
        m_iShadowModePlayAudioType = 0;
    }

    /**
     * Ends normal-mode reading: clears keep-screen-on, cancels the delayed read and delayed
     * read-all Runnables, optionally stops the background music service, stops local playback and
     * recording, and resets the read type and m_nNextReadIndex so a later completion is treated as
     * the end.
     */
    private void stopAllAudioActions(boolean bStopMusicService){
        if(getActivity() == null) return;
        if(getActivity().getWindow() == null) return;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mDelayedReadHandler != null){
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if(mDelayedReadAllHandler != null){
            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
            mDelayedReadAllHandler = null;
        }
        if(bStopMusicService){
            // Stop Music Service
            if(KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null){
                KanaUtilities.playMusicService.stopAllAudioActions();
            }
        }
        KanaUtilities.stopAudio();
        KanaUtilities.StopRecord();
        m_iNormalModeReadAudioType = 0;
        m_nNextReadIndex = -1;
        // Guards the icon reset for when the buttons are not yet bound.
        if(btnRead != null) {
            btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_ipad));
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_all_ipad));
        }
    }
    /**
     * Stops whichever mode is visible; in shadowing mode it also shows the normal panel again,
     * without the exit prompt that clickChangeMode2 shows.
     */
    private void stopNormalAndShadowAudioFunction(){
        if(getActivity() == null) return;
        if(getActivity().getWindow() == null) return;
        if(shadowingModeView == null) return;
        if(this.shadowingModeView.getVisibility() != View.VISIBLE) this.stopAllAudioActions(true);
        else {
            this.stopAllShadowAudioActions();
            normalModeView.setVisibility(View.VISIBLE);
            this.shadowingModeView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Plays the current entry's original audio in shadowing mode: highlights and scrolls to it,
     * loads and plays the voice file with finishPlaying attached, and starts the one-second prompt
     * timer with type 1. iRecordMode sets the status finishPlaying acts on next: 1 gives 2 (record
     * afterwards), 4 gives 5 (play the recording again), anything else gives 6 (stop).
     */
    private void doPlayOriginal(int iRecordMode){
        if(arrayReadIndex.size() <= 0) return;
        if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size()) m_iCurSentIndex = 0;
        String sInfo = arrayReadIndex.get(m_iCurSentIndex);
        String[] arrayInfo = OtekLib.OtekStringSplit(sInfo,"^^");
        String sVoiceID = arrayInfo[0];
        String sWordID = "";
        if(arrayInfo.length > 1) sWordID = arrayInfo[1];
        String sTableID = "";
        if(arrayInfo.length > 2) sTableID = arrayInfo[2];
        if(sWordID.length() > 0){
            String sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
            myWebView.loadUrl(sJS);
            sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
            myWebView.loadUrl(sJS);
        }
        if(sTableID.length() > 0) scrollToTable(sTableID, 0);
        String sVoiceFile = readAndSetVoiceFile(sVoiceID);
        KanaUtilities.setAudioCompletionListener(finishPlaying);
        KanaUtilities.playAudio();
        btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        m_iShadowModePlayAudioType = 1;
        m_iRecordTime = 0;
        // Formats seconds as m:ss, e.g. 75 seconds gives 1:15.
        String sPrompt = String.format("%s %d:%02d", getResources().getString(R.string.PlayOriginalAudioKey), m_iRecordTime / 60, m_iRecordTime % 60);
        showPrompt(sPrompt);
        // An earlier timer is removed first so it does not keep ticking alongside the new one.
        if(updateTimerHandler != null){
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        m_iUpdateTimerType = 1;
        updateTimerHandler = new Handler();
        updateTimerHandler.postDelayed(updateTimerThread, 1000);
        if(iRecordMode == 1) m_iShadowModeStatus = 2;
        else if(iRecordMode == 4) m_iShadowModeStatus = 5;
        else m_iShadowModeStatus = 6;
    }
    /**
     * Plays the user's recording from the same file clickRecord records to; if setVoiceFile
     * rejects it, a toast is shown and nothing else changes. Starts the timer with type 2;
     * iRecordMode 3 (just recorded) or 5 (after the replayed original) sets status 4 so the
     * original plays next, any other mode sets 7, which ends the chain.
     */
    private void doPlayRecorded(int iRecordMode){
        if(!KanaUtilities.setVoiceFile(getActivity(),"recorded_word_file.caf")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
            return;
        }
        KanaUtilities.setAudioCompletionListener(finishPlaying);
        KanaUtilities.playAudio();
        m_iShadowModePlayAudioType = 2;
        btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        m_iRecordTime = 0;
        String sPrompt = String.format("%s %d:%02d",
                getResources().getString(R.string.PlayRecordAudioKey), m_iRecordTime / 60, m_iRecordTime % 60);
        showPrompt(sPrompt);
        if(updateTimerHandler != null){
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        m_iUpdateTimerType = 2;
        updateTimerHandler = new Handler();
        updateTimerHandler.postDelayed(updateTimerThread, 1000);
        if(iRecordMode == 3) m_iShadowModeStatus = 4;
        else if(iRecordMode == 5) m_iShadowModeStatus = 4;
        else m_iShadowModeStatus = 7;
    }
    /**
     * Runs when playback ends and chooses the next step. In normal mode with read-all running it
     * moves to the next entry and plays it after kTimeDurationForReadAll; past the end it restarts
     * at 0 when looping, or with auto play next opens the next lesson and starts read-all there
     * 1500 ms later. In shadowing mode it stops all shadowing audio and follows
     * m_iShadowModeStatus.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            String sWordID, sTableID;
            String sVoiceFile, sInfo, sJS;
            String[] arrayInfo;
            boolean bStopAudio = true;
            if(shadowingModeView.getVisibility() == View.INVISIBLE){
                // -1 means a single read or a stopped read-all; that case goes straight to the
                // bStopAudio block below.
                if(m_nNextReadIndex != -1){
                    m_nNextReadIndex++;
                    if(m_nNextReadIndex < arrayReadIndex.size()){
                        sInfo = arrayReadIndex.get(m_nNextReadIndex);
                        arrayInfo = OtekLib.OtekStringSplit(sInfo,"^^");
                        sVoiceFile = arrayInfo[0];
                        sWordID = "";
                        if(arrayInfo.length > 1) sWordID = arrayInfo[1];
                        sTableID = "";
                        if(arrayInfo.length > 2) sTableID = arrayInfo[2];
                        if(sWordID.length() > 0){
                            sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                            myWebView.loadUrl(sJS);
                            sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
                            myWebView.loadUrl(sJS);
                        }
                        if(sTableID.length() > 0) scrollToTable(sTableID, 0);
                        // The entry's voice file is prepared now and played when delayedRead
                        // fires.
                        sVoiceFile = readAndSetVoiceFile(sVoiceFile);
                        // Keeps the shared cursor on the entry being read, so prev, next and mode
                        // changes start from it.
                        m_iCurSentIndex = m_nNextReadIndex;
                        bStopAudio = false;
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, kTimeDurationForReadAll);
                    }else {
                        if(m_bPlayLoop) {
                            // Returns the page to its top before reading again from the first
                            // entry.
                            myWebView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                            m_nNextReadIndex = 0;
                            sInfo = arrayReadIndex.get(m_nNextReadIndex);
                            arrayInfo = OtekLib.OtekStringSplit(sInfo,"^^");
                            sVoiceFile = arrayInfo[0];
                            sWordID = "";
                            if(arrayInfo.length > 1) sWordID = arrayInfo[1];
                            sTableID = "";
                            if(arrayInfo.length > 2) sTableID = arrayInfo[2];
                            if(sWordID.length() > 0){
                                sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                                myWebView.loadUrl(sJS);
                                sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
                                myWebView.loadUrl(sJS);
                            }
                            if(sTableID.length() > 0) scrollToTable(sTableID, 0);
                            sVoiceFile = readAndSetVoiceFile(sVoiceFile);
                            m_iCurSentIndex = m_nNextReadIndex;
                            bStopAudio = false;
                            mDelayedReadHandler = new Handler();
                            // A loop restart waits kanaConstants.kTimeDurationBetweenLoop instead
                            // of the usual gap.
                            mDelayedReadHandler.postDelayed(delayedRead, kanaConstants.kTimeDurationBetweenLoop);
                        } else {
                            // stopAllAudioActions resets the cursor, and doGoNextLesson returns 0
                            // only when a new lesson was loaded; -1 (no next lesson) or -2
                            // (blocked pro lesson) leaves bStopAudio true and the reading ends.
                            if(KanaUtilities.getAutoPlayNext(saveActivity)){
                                stopAllAudioActions(true);
                                if(doGoNextLesson() == 0){
                                    if(mDelayedReadAllHandler != null){
                                        mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                        mDelayedReadAllHandler = null;
                                    }
                                    mDelayedReadAllHandler = new Handler();
                                    mDelayedReadAllHandler.postDelayed(delayedReadAll, 1500);
                                    bStopAudio = false;
                                }
                            } // End of auto play next
                            else m_nNextReadIndex = -1;
                        }// End of else for playing loop
                    }// End of second else for index is last
                }
                // Reached for a single read or a read-all that ended with no next step; with
                // looping on, the voice file last prepared is played again after the usual gap, so
                // a single read repeats until stopped.
                if(bStopAudio){
                    if(m_bPlayLoop){
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, kTimeDurationForReadAll);
                        bStopAudio = false;
                    }
                    if(bStopAudio) stopAllAudioActions(true);
                }
            }else { // ShadowModeView
                stopAllShadowAudioActions();
                // Status 2 starts recording after the original; 4 plays the original after the
                // recording; 5 plays the recording after that original, which sets status 4 again,
                // so the last two steps alternate until the user stops them. Status 0, 6 and 7 end
                // here.
                switch (m_iShadowModeStatus){
                    case 2 : // Original played: start recording
                    {
                        clickRecord();
                        break;
                    }
                    case 4 : // Recording played: replay the original
                    {
                        doPlayOriginal(4);
                        break;
                    }
                    case 5 : // Original replayed: play the recording again
                    {
                        doPlayRecorded(5);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Swaps to the shadowing panel, shows the entry prompt for 2 seconds, and after 3 seconds
     * plays the current entry's original with mode 1, so recording follows it.
     */
    private void doEnterShadowMode(){
        normalModeView.setVisibility(View.INVISIBLE);
        shadowingModeView.setVisibility(View.VISIBLE);
        showPrompt(getResources().getString(R.string.OpenShadowModeKey));
        if(this.mDelayedHidePromptHandler != null){
            this.mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
            this.mDelayedHidePromptHandler = null;
        }
        this.mDelayedHidePromptHandler = new Handler();
        this.mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2000);
        this.mDelayedEnterShadowModeHandler = new Handler();
        this.mDelayedEnterShadowModeHandler.postDelayed(delayedEnterShadowMode, 3000);
    }
    /**
     * Toggles: pressing while the original plays sets status 0 and stops, so no follow-up step is
     * chosen; otherwise it plays with mode 0, which ends at status 6.
     */
    private void clickPlayOriginal(){
        if(m_iShadowModePlayAudioType == 1) {
            m_iShadowModeStatus = 0;
            stopAllShadowAudioActions();
        }
        else{
            stopAllShadowAudioActions();
            doPlayOriginal(0);
        }
    }
    /**
     * Toggles the recording playback the same way; a fresh play uses mode 0, which ends at status
     * 7.
     */
    private void clickPlayRecorded(){
        if(m_iShadowModePlayAudioType == 2){
            m_iShadowModeStatus = 0;
            stopAllShadowAudioActions();
        }
        else{
            stopAllShadowAudioActions();
            doPlayRecorded(0);
        }
    }
    /**
     * Moves back one entry, not below 0, then plays its original with mode 1 so recording follows.
     */
    private void clickRecordPrev(){
        // Play the previous original audio, then record
        stopAllShadowAudioActions();
        if(m_iCurSentIndex > 0) m_iCurSentIndex--;
        doPlayOriginal(1);
    }
    /**
     * Moves forward one entry, not past the last, then plays its original with mode 1 so recording
     * follows.
     */
    private void clickRecordNext(){
        // Play the next original audio, then record
        stopAllShadowAudioActions();
        if(m_iCurSentIndex < arrayReadIndex.size() - 1) m_iCurSentIndex++;
        doPlayOriginal(1);
    }
    /**
     * Enters shadowing mode only when the lesson has entries; reached once the microphone
     * permission is held.
     */
    private void doChangeMode(){
        stopAllAudioActions(true);
        if(arrayReadIndex.size() <= 0) return;
        doEnterShadowMode();
    }
    /**
     * The dialog cannot be dismissed without choosing one of its two buttons.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Request code 222 is the microphone request from clickChangeMode; a granted result enters
     * shadowing mode, a denied or empty one leaves normal mode as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 222:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
                    doChangeMode();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Shadowing mode records audio, so RECORD_AUDIO must be granted first; when held it switches
     * at once, otherwise it asks, showing an explanation dialog first when the platform says one
     * is due, and onRequestPermissionsResult continues after the answer.
     */
    private void clickChangeMode(){
        if (ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, explain the need for the microphone before asking again
            if (ActivityCompat.shouldShowRequestPermissionRationale(saveActivity,
                    Manifest.permission.RECORD_AUDIO)) {
                showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},222);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                return;
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},222);
                return;
            }
        }else
        {
            doChangeMode();
        }
    }
    /**
     * Leaves shadowing mode: stops its audio and timers, shows the exit prompt for 2 seconds and
     * shows the normal panel again.
     */
    private void clickChangeMode2(){
        stopAllShadowAudioActions();
        showPrompt(getResources().getString(R.string.ExitShadowModeKey));
        if(this.mDelayedHidePromptHandler != null){
            mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
            mDelayedHidePromptHandler = null;
        }
        mDelayedHidePromptHandler = new Handler();
        mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2000);
        normalModeView.setVisibility(View.VISIBLE);
        shadowingModeView.setVisibility(View.INVISIBLE);
    }
    /**
     * Toggles a single read: while type 1 is active it stops; otherwise it highlights the current
     * entry, prepares its voice file and plays it after 700 ms. stopAllAudioActions has just set
     * m_nNextReadIndex to -1, so finishPlaying ends after this entry unless looping is on.
     */
    private void clickReadCurSentence(){
        if(m_iNormalModeReadAudioType == 1) this.stopAllAudioActions(true);
        else {
            if (arrayReadIndex.size() <= 0) return;
            stopAllAudioActions(true);
            if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size()) m_iCurSentIndex = 0;
            String sInfo = arrayReadIndex.get(m_iCurSentIndex);
            String[] arrayInfo = OtekLib.OtekStringSplit(sInfo,"^^");
            String sVoiceID = arrayInfo[0];
            String sWordID = "";
            if(arrayInfo.length > 1) sWordID = arrayInfo[1];
            String sTableID = "";
            if(arrayInfo.length > 2) sTableID = arrayInfo[2];
            if(sWordID.length() > 0){
                String sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                myWebView.loadUrl(sJS);
                sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
                myWebView.loadUrl(sJS);
            }
            if(sTableID.length() > 0) scrollToTable(sTableID, 0);
            String sVoiceFileName = readAndSetVoiceFile(sVoiceID);
            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 700);
            btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
            m_iNormalModeReadAudioType = 1;
        }
    }
    /**
     * Toggles recording. Stopping hides the prompt and plays the recording with mode 3, which
     * starts the recording and original alternation; starting clears shadowing audio, records to
     * the file doPlayRecorded reads, and runs the timer with type 3.
     */
    private void clickRecord(){
        if(updateTimerHandler != null){
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        int iRecordIconID;
        if(KanaUtilities.isRecording) {
            KanaUtilities.StopRecord();
            labelPrompt.setVisibility(View.INVISIBLE);
            iRecordIconID = R.drawable.shadow_record_ipad;
            doPlayRecorded(3);
        }else {
            stopAllShadowAudioActions();
            KanaUtilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");
            iRecordIconID = R.drawable.shadow_stop_record_ipad;
            m_iRecordTime = 0;
            String sPrompt = String.format("%s %d:%02d", getResources().getString(R.string.RecordingAudioKey), m_iRecordTime / 60, m_iRecordTime % 60);
            showPrompt(sPrompt);
            if(updateTimerHandler != null){
                updateTimerHandler.removeCallbacks(updateTimerThread);
                updateTimerHandler = null;
            }
            m_iUpdateTimerType = 3;
            updateTimerHandler = new Handler();
            updateTimerHandler.postDelayed(updateTimerThread, 1000);
        }
        btnRecord.setBackground(saveActivity.getResources().getDrawable(iRecordIconID));
    }
    /**
     * Flips the loop flag and its icon, and passes it to the music service when background play is
     * on so a service reading follows the change.
     */
    private void clickPlayLoop(){
        if(m_bPlayLoop) {
            m_bPlayLoop = false;
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_unloop_status_ipad));
        }else {
            m_bPlayLoop = true;
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_loop_status_ipad));
        }
        if(KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
            KanaUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
        }
    }
    /**
     * Calls the page's scrollToTable script with the table ID given twice and an offset in dp;
     * every caller here passes 0.
     */
    private void scrollToTable(String sID, int iScrollYAsDP) {
        String javaStr = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sID, sID, iScrollYAsDP);
        myWebView.loadUrl(javaStr);
    }

    /**
     * Stops audio, takes the subgroup at the current KanaUtilities indices, reads the words
     * matching the tags into m_arrayWord, rebuilds the page and arrayReadIndex, and puts the
     * cursor on the first entry. The indices must already point at the lesson being loaded, which
     * the navigation methods set before calling.
     */
    private void loadLessonContent(String tags, int iPhonetType){
        this.stopNormalAndShadowAudioFunction();
        this.m_subGroup = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex);
        kanaDataAccess kData = new kanaDataAccess(saveActivity);
        kData.readWordsByTags(tags, this.m_arrayWord,  KanaUtilities.getTransLanguage(saveActivity));
        this.showWebContent();
        this.m_iCurSentIndex = 0;
    }
    /**
     * Builds the page body by pairing words: each pair fills the two-word template and a final odd
     * word fills the one-word template, each block getting one tableN ID. Example: 5 words give
     * table0 for words 0 and 1, table1 for 2 and 3, table2 for 4, and arrayReadIndex entries 0 to
     * 4 pointing at those tables.
     */
    private String prepareWebContentBody(){
        String sEntry = "", sWebContentMain;
        // Lesson Top Template Body
        StringBuilder sbContent = new StringBuilder("");
        sEntry = KanaUtilities.getTextFromFileInResource("lesson-top-template.htm", getActivity());
        // The title is numbered from 1, so row 0 shows as lesson 1.
        String sLessonTitle = String.format("%d. %s", m_iCurSelectedRow + 1,this.m_subGroup.get_sTitle());
        sbContent.append(sEntry.replace("%lessontitle", sLessonTitle));
        // Lesson Detail Template Bodies
        String sRealPath, sName;
        kanaDataAccess kData = new kanaDataAccess(saveActivity);
        // Cleared first so each entry's index equals the read index written into its vid: link.
        arrayReadIndex.clear();
        int imageCount = 1, tableIndex = 0;
        for(int index = 0; index < m_arrayWord.size(); index++){
            int nRemainWordCount = m_arrayWord.size() - index;
            if(nRemainWordCount >= 2)
                sWebContentMain = KanaUtilities.getTextFromFileInResource("lesson-template-2.htm", getActivity());
            else
                sWebContentMain = KanaUtilities.getTextFromFileInResource("lesson-template-1.htm", getActivity());
            sWebContentMain = sWebContentMain.replace("%tableindex", String.format("%d", tableIndex));
            WordData data = m_arrayWord.get(index);
            sName = "";
            sRealPath = "";
            if(data.m_sPictureID.length() > 0){
                // imageCount grows only for words that have a picture, so each picture is passed a
                // distinct count.
                sRealPath = kData.readImageToLocalTemporaryFile(data.m_sPictureID, imageCount);
                imageCount++;
            }
            sWebContentMain = sWebContentMain.replace("%pic1", sRealPath);
            sWebContentMain = sWebContentMain.replace("%wordnum1", data.get_sID());
            sWebContentMain = sWebContentMain.replace("%word1", data.get_sWord());
            sWebContentMain = sWebContentMain.replace("%trans1", data.get_sTranslation());
            String sVoiceID = KanaUtilities.decodeVoiceID(data.get_sAudioID(), data.get_iAudioEncodeType());
            // The link value is voiceID;wordID;readIndex, where readIndex is the size of
            // arrayReadIndex just before this entry is added, i.e. its own index;
            // shouldOverrideUrlLoading parses it back.
            sName = String.format("%s;%s;%d", sVoiceID, data.get_sID(), arrayReadIndex.size());
            sWebContentMain = sWebContentMain.replace("%vid1", sName);
            String sTableID = String.format("table%d", tableIndex);
            String sString = String.format("%s^^%s^^%s", sVoiceID, data.get_sID(), sTableID);
            arrayReadIndex.add(sString);
            if(nRemainWordCount >= 2)
            {
                // The second word of the pair is taken in the same loop pass, so the loop index
                // moves by two for each full pair.
                index++;
                data = m_arrayWord.get(index);
                sName = "";
                sRealPath = "";
                if(data.m_sPictureID.length() > 0){
                    sRealPath = kData.readImageToLocalTemporaryFile(data.m_sPictureID, imageCount);
                    imageCount++;
                }
                sWebContentMain = sWebContentMain.replace("%pic2", sRealPath);
                sWebContentMain = sWebContentMain.replace("%wordnum2", data.get_sID());
                sWebContentMain = sWebContentMain.replace("%word2", data.get_sWord());
                sWebContentMain = sWebContentMain.replace("%trans2", data.get_sTranslation());
                sVoiceID = KanaUtilities.decodeVoiceID(data.get_sAudioID(), data.get_iAudioEncodeType());
                sName = String.format("%s;%s;%d", sVoiceID, data.get_sID(), arrayReadIndex.size());
                sWebContentMain = sWebContentMain.replace("%vid2", sName);
                sTableID = String.format("table%d", tableIndex);
                sString = String.format("%s^^%s^^%s", sVoiceID, data.get_sID(), sTableID);
                arrayReadIndex.add(sString);
            }
            sbContent.append(sWebContentMain);
            tableIndex++;
        }
        // Final the body content with Lesson Bottom Template Body
        sWebContentMain = KanaUtilities.getTextFromFileInResource("lesson-bottom-template.htm", getActivity());
        sbContent.append(sWebContentMain);
        return sbContent.toString();
    }
    /**
     * Converts the screen size to dp for the page head, clears the WebView cache, and loads head,
     * body and closing tags with the assets folder as base URL so relative references in the
     * templates resolve there.
     */
    private void showWebContent(){
        String sWebContentMain = this.prepareWebContentBody();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) getActivity().getSystemService(saveActivity.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Point ptDisplaySize = new Point();
        display.getSize(ptDisplaySize);
        int width_screen = ptDisplaySize.x,height_screen = ptDisplaySize.y;
        // Example: 1080 px at density 3 gives 360 dp.
        width_screen = (int)(width_screen / displayMetrics.density);
        height_screen = (int)(height_screen / displayMetrics.density);
        // Generate the head (size-flagged) part of HTML Page at first
        String sWebHead = KanaUtilities.CreateHtmlHead(getActivity(), width_screen, height_screen, 0, 0, 0, "", "lessonstyle", "header-template.htm");
        // Clear the Cache
        myWebView.clearCache(true);
        // Generate the final HTML
        String sWebContentHTML = sWebHead + sWebContentMain + "</body></html>";
        // Show it on WebView
        myWebView.loadDataWithBaseURL("file:///android_asset/", sWebContentHTML, "text/html", "utf-8", null);
    }
    /**
     * Asks kanaDataAccess for the voice data under the fixed name audio_file.m4a, sets that file
     * as the current audio, and returns KanaUtilities.FILE_PATH followed by the name.
     */
    private String readAndSetVoiceFile(String sVoiceID){
        kanaDataAccess kData = new kanaDataAccess(saveActivity);
        String sVoiceFileName = "audio_file.m4a";
        kData.getVoiceData(sVoiceID, 1, "audio_file.m4a");
        KanaUtilities.setVoiceFile(saveActivity, sVoiceFileName);
        return KanaUtilities.FILE_PATH + sVoiceFileName;
    }
    /**
     * The host activity must implement DataPassListener for this cast to succeed.
     */
    private void showBuyProVersionMessage(){
        DataPassListener dataPass = (DataPassListener) saveActivity;
        dataPass.passData("kanaIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", null);
    }
    /**
     * Returns true, after asking for the purchase message, only in the free version when the
     * target subgroup's iProVersion is non-zero.
     */
    private Boolean showAlertIfUnavailableCourse(int iMainGroupIndex, int iSubGroupIndex){
        Boolean bNeedPurchaseMessage = false;
        if(KanaUtilities.m_bIsFullVersion == false){
            int b = 1;
            b = KanaUtilities.m_arrayMainGroup.get(iMainGroupIndex).arraySubGroup.get(iSubGroupIndex).get_iProVersion();
            bNeedPurchaseMessage = (b != 0);
            if(bNeedPurchaseMessage){
                showBuyProVersionMessage();
            }
        }
        return bNeedPurchaseMessage;
    }
    /**
     * Adds one second, refreshes the prompt with the label for m_iUpdateTimerType and reposts
     * itself every 1000 ms until its callbacks are removed. Example: during recording, 59 seconds
     * ticks over to 1:00.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            m_iRecordTime++;
            String sAudioKindName = "";
            if(m_iUpdateTimerType == 1) sAudioKindName = getResources().getString(R.string.PlayOriginalAudioKey);
            else if(m_iUpdateTimerType == 3) sAudioKindName = getResources().getString(R.string.RecordingAudioKey);
            else if(m_iUpdateTimerType == 2) sAudioKindName = getResources().getString(R.string.PlayRecordAudioKey);
            String sPrompt = String.format("%s %d:%02d", sAudioKindName,
                    m_iRecordTime / 60, m_iRecordTime % 60);
            showPrompt(sPrompt);
            updateTimerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Plays the file prepared earlier by readAndSetVoiceFile, with finishPlaying attached so the
     * reading chain can continue.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();
        }
    };
    /**
     * Starts read-all on a freshly loaded lesson; loadLessonContent has already set the cursor to
     * 0, so reading starts at the first entry.
     */
    private Runnable delayedReadAll = new Runnable() {
        @Override
        public void run() {
            clickReadAll();
        }
    };
    /**
     * Plays the original with mode 1 so recording follows once it ends.
     */
    private Runnable delayedEnterShadowMode = new Runnable() {
        @Override
        public void run() {
            doPlayOriginal(1);
        }
    };
    private Runnable delayedHidePrompt = new Runnable() {
        @Override
        public void run() {
            labelPrompt.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Moves to the previous subgroup, or to the last subgroup of the previous group when already
     * at a group's first; then slides the page in, reloads it and saves the row in preferences.
     * When no earlier lesson exists the ID stays -1 and a first-lesson toast is shown.
     */
    private void goPrevLesson(){
        int iSubGroupID = -1;
        stopAllAudioActions(true);
        if(KanaUtilities.m_currSubGroupIndex > 0){
            KanaUtilities.m_currSubGroupIndex--;
            iSubGroupID = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_iID();
        }else if(KanaUtilities.m_currGroupIndex > 0){
            KanaUtilities.m_currGroupIndex--;
            KanaUtilities.m_currSubGroupIndex = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.size() -1;
            iSubGroupID = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_iID();
        }
        if(iSubGroupID > 0){
            Animation swipe = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_left);
            myWebView.startAnimation(swipe);
            m_SubGroup_sTags = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_sTags();
            // The row feeds the numbered title and is saved as LastWordLessonIndex.
            m_iCurSelectedRow--;
            loadLessonContent(m_SubGroup_sTags, m_iPhonetType);
            SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.putInt("LastWordLessonIndex", m_iCurSelectedRow);
            prefsEditor.commit();
        }else {
            Toast.makeText(getActivity(), getResources().getString(R.string.AlreadyFirstLessonKey), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Picks the next subgroup in the current group, or the first subgroup of group 1 when group 0
     * is finished; from the last subgroup of any later group there is no next lesson. Returns 0
     * after loading, -1 when there is no lesson to open, -2 when the free version blocks a pro
     * lesson; the KanaUtilities indices change only when the lesson may be opened.
     */
    private int doGoNextLesson(){
        int nResult = 0;
        int iSubGroupID = -1;

        int iMainGroupIndex = -1, iSubGroupIndex = -1;
        stopAllAudioActions(true);
        if(KanaUtilities.m_currSubGroupIndex < KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.size() - 1){
            iMainGroupIndex = KanaUtilities.m_currGroupIndex;
            iSubGroupIndex = KanaUtilities.m_currSubGroupIndex + 1;
        }else if(KanaUtilities.m_currGroupIndex == 0){
            iMainGroupIndex = KanaUtilities.m_currGroupIndex + 1;
            iSubGroupIndex = 0;
        }
        if(iMainGroupIndex == -1) {
            nResult = -1;
        }else{
            if (showAlertIfUnavailableCourse(iMainGroupIndex, iSubGroupIndex)) {
                nResult = -2;
            } else {
                KanaUtilities.m_currGroupIndex = iMainGroupIndex;
                KanaUtilities.m_currSubGroupIndex = iSubGroupIndex;
                iSubGroupID = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_iID();
            }
        }

        if(nResult == 0){
            if(iSubGroupID > 0){
                Animation swipe = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_right);
                myWebView.startAnimation(swipe);
                m_SubGroup_sTags = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_sTags();
                m_iCurSelectedRow++;
                loadLessonContent(m_SubGroup_sTags, m_iPhonetType);
                SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putInt("LastWordLessonIndex", m_iCurSelectedRow);
                prefsEditor.commit();
            }else {
                nResult = -1;
            }
        }
        return nResult;
    }
    /**
     * Only -1 gets a toast; for -2 the purchase message has already been shown.
     */
    private void goNextLesson(){
        int nResult = doGoNextLesson();
        if(nResult == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.AlreadyLastLessonKey), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles links from the page: vid: links select and play an entry, go:prevlesson and
     * go:nextlesson change lessons, and any other URL is loaded into the same WebView; returning
     * true keeps the default navigation from also running.
     */
    WebViewClient mWebClient = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Example: vid:ab12;w7;3 splits on ':' into the category ab12;w7;3, whose third ';'
            // part, 3, becomes the cursor.
            String[] arrayData = url.split(":");
            int iCount = arrayData.length;
            String sCategory = "";
            if(iCount > 1) sCategory = arrayData[1];
            String[] splitString;
            // vid:<VoiceID>;<WordID>;<ReadIndex>
            if(url.startsWith("vid:")) {
                stopAllAudioActions(true);
                splitString = sCategory.split(";");
                if(splitString.length > 2){
                    m_iCurSentIndex = Integer.parseInt(splitString[2]);
                    // Normal mode reads the entry once; shadowing mode plays its original with
                    // status 0, so no recording follows.
                    if(shadowingModeView.getVisibility() == View.INVISIBLE) clickReadCurSentence();
                    else{
                        stopAllShadowAudioActions();
                        m_iShadowModeStatus = 0;
                        String sVoiceID,sWordID;
                        String sBuffer = arrayReadIndex.get(m_iCurSentIndex);
                        String[] arrayInfo = OtekLib.OtekStringSplit(sBuffer,"^^");
                        sVoiceID = arrayInfo[0];
                        sWordID = "";
                        if(arrayInfo.length > 1) sWordID = arrayInfo[1];
                        String sTableID = "";
                        if(arrayInfo.length > 2) sTableID = arrayInfo[2];
                        if(sWordID.length() > 0){
                            String sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                            myWebView.loadUrl(sJS);
                            sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
                            myWebView.loadUrl(sJS);
                        }
                        if(sTableID.length() > 0) scrollToTable(sTableID, 0);
                        // Prepares the voice file that playAudio then plays, with finishPlaying
                        // handling the end.
                        readAndSetVoiceFile(sVoiceID);
                        KanaUtilities.setAudioCompletionListener(finishPlaying);
                        KanaUtilities.playAudio();
                    }
                }
                return true;
            }
            if(url.startsWith("go:prevlesson")) {
                goPrevLesson();
            }else if(url.startsWith("go:nextlesson")) {
                goNextLesson();
            }else {
                webView.loadUrl(url);
            }
            return true;
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Every loaded page starts scrolled to its top.
            view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
        }
    };
    /**
     * Clears the previous highlight, then colours the given word ID, with the same two script
     * calls the play paths make inline.
     */
    private void highlightSentence(String sWordID){
        String sJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
        myWebView.loadUrl(sJS);
        sJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWordID, "#0000FF");
        myWebView.loadUrl(sJS);
    }
    /**
     * Receives events from whoever holds this fragment as a listener. HighlighAndScrollToTable
     * moves the cursor to the reported entry, highlights its word and scrolls to its table;
     * OnCompletionListener stops local reading and, with auto play next on, opens the next lesson
     * and starts read-all there after kTimeDurationForReadAll plus 300 ms.
     */
    @Override
    public void passData(String sSender, String sReceiver, String sInstruction, String sValue, Bundle data) {
        if(sInstruction.equals("HighlighAndScrollToTable")){
            // For this instruction data must carry WordID, TableID and ReadIndex; an empty ID
            // skips its step.
            String sWordID = data.getString("WordID");
            String sTableID = data.getString("TableID");
            m_iCurSentIndex = data.getInt("ReadIndex");
            int nCount = sValue.length();
            if(sWordID.length() > 0) {
                highlightSentence(sWordID);
            }
            if(sTableID.length() > 0) scrollToTable(sTableID, 0);
        }
        if(sInstruction.equals("OnCompletionListener")){
            stopAllAudioActions(true);
            if(KanaUtilities.m_bAutoPlayNext){
                int nResult = doGoNextLesson();
                // Read-all is scheduled only when doGoNextLesson actually loaded a lesson; any
                // earlier pending read-all is cancelled first so just one runs.
                if(nResult == 0){
                    if(mDelayedReadAllHandler != null){
                        mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                        mDelayedReadAllHandler = null;
                    }
                    mDelayedReadAllHandler = new Handler();
                    mDelayedReadAllHandler.postDelayed(delayedReadAll, kTimeDurationForReadAll + 300);
                }
            }
        }
    }
}
