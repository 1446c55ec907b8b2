/*
 * Shows a hiragana or katakana kana table in a WebView, built from an HTML template, and plays
 * kana audio either one clip at a time or as a read-all sequence. The tab buttons rebuild
 * m_arrayReadIndex and schedule the page load. Taps on "kana:" links in the page either play a
 * sound or open a practice dialog. Read-all runs locally through finishPlaying and delayedRead, or
 * is handed to the background playback service, which reports back through passData.
 * m_nNextReadIndex (-1 when idle) and m_sCurKanaID (the highlighted kana, kept in preferences) tie
 * these paths together, and stopAllAudioActions resets playback and the keep-screen-on flag.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

public class dakuonIndexFragment extends Fragment implements View.OnClickListener, DataPassListener {

    GestureWebView myWebView;
    Button btnHiragana;
    Button btnKatakana;
    Button btnKanaHistory;
    Button btnReadAll;

    /**
     * Schedules only delayedShowKanaTable, which lets onDestroy cancel a page load that is still
     * pending.
     */
    private Handler mHandlerTime = new Handler();


    /**
     * Each entry is "audioID^^kanaID^^" and is rebuilt by clickHiragana or clickKatakana. Read-all
     * walks the list by position, and only even positions move the highlight.
     */
    final List<String> m_arrayReadIndex = new ArrayList<>();
    /**
     * Value 2 selects the dakuon pages and the merged dakuon and youon kana types, while 1 selects
     * the plain tables. This class never reassigns it.
     */
    int m_iSoundType = 2;
    /**
     * 0 means hiragana and 1 means katakana. The starting value -1 keeps the first clickHiragana
     * or clickKatakana call from being skipped by its early return.
     */
    int m_iCurPageIndex = -1;

    /**
     * Position in m_arrayReadIndex of the clip being read. -1 means no read-all sequence is
     * running, which finishPlaying, the tab handlers and the link handler test.
     */
    int m_nNextReadIndex = -1;
    boolean m_bShowWaiting = false;

    /**
     * Matched against the second field of each read entry and saved under "LastDakuonIndexKana".
     * An empty value means nothing is highlighted.
     */
    String m_sCurKanaID = "";

    /**
     * Set in onAttach and used for preferences, resources, the window and the DataPassListener
     * cast.
     */
    Activity saveActivity = null;
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedHighlightHandler = null;

    final int kKanaChar_Start_X_Pos = 5;
    final int kKanaCharacterSpacing = 3;

    /**
     * Listeners
     */
    private Runnable delayedRead =new Runnable(){
        @Override
        public void run() {
            // Posted after the next voice file has been set. ClickRead starts playback, or pauses
            // instead if audio is still playing.
            ClickRead();
        }};

    private Runnable delayedHighlightKana =new Runnable(){
        @Override
        public void run() {
            // Runs the page's setHighlight script with m_sCurKanaID, so callers must set that
            // field before posting this. An empty ID sends no script.
            if (myWebView == null)
                return;

            if (m_sCurKanaID.length() > 0) {
                String sScript = "javascript:setHighlight(\"" + m_sCurKanaID + "\", \"images\");";
                myWebView.loadUrl(sScript);
            }
        }};

    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Each finished clip advances m_nNextReadIndex. While entries remain, the next voice
            // file is loaded and delayedRead is posted. Otherwise the index goes back to -1 and
            // stopAllAudioActions runs. A single clip played from readKana, with the index at -1,
            // goes straight to the stop.
            Boolean bFinishedPlayingKana = true;

            if (m_nNextReadIndex != -1) {
                m_nNextReadIndex++;
                if (m_nNextReadIndex < m_arrayReadIndex.size()) {
                    long nDelayTime = 50;
                    String sIndex = m_arrayReadIndex.get(m_nNextReadIndex);
                    String[] splitIndex  = OtekLib.OtekStringSplit(sIndex, "^^");
                    String sAudioID = splitIndex[0];
                    String sKanaID = splitIndex[1];

                    readAndSetVoiceFile(sAudioID);
                    // Even positions highlight their kana and wait 100 ms before playing, while
                    // odd positions play after 50 ms without moving the highlight. Example: after
                    // clip 3 ends, entry 4 is read, its kana is highlighted 10 ms later and
                    // playback starts at 100 ms.
                    if ((m_nNextReadIndex % 2) == 0) {
                        m_sCurKanaID = sKanaID;
                        nDelayTime = 100;

                        mDelayedHighlightHandler = new Handler();
                        mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 10);

                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead,nDelayTime);

                    bFinishedPlayingKana = false;
                }
                else {
                    m_nNextReadIndex = -1;
                }
            }

            if (bFinishedPlayingKana) {
                stopAllAudioActions(true);

            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String sPrefsName = "AppPrefsFile";

        View view = inflater.inflate(R.layout.kana_index, container,
                false);

        btnHiragana = (Button) view.findViewById(R.id.btnHiragana);
        btnHiragana.setOnClickListener(this);

        btnKatakana = (Button) view.findViewById(R.id.btnKatakana);
        btnKatakana.setOnClickListener(this);

        btnKanaHistory = (Button) view.findViewById(R.id.btnKanaHistory);
        btnKanaHistory.setOnClickListener(this);

        btnReadAll = (Button) view.findViewById(R.id.btnReadAll);
        btnReadAll.setOnClickListener(this);

        myWebView = (GestureWebView) view.findViewById(R.id.LessonDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);

        // Holds the page index saved by the tab handlers. 1 restores katakana, and clickKatakana
        // shows the buy message instead when this is not the full version. Any other value
        // restores hiragana.
        SharedPreferences prefs = getActivity().getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        int lastTabIndex = prefs.getInt("LastJuoYingKanaIndexPageIndex", 0);
        if (lastTabIndex == 1)
            clickKatakana();
        else
            clickHiragana();

        // The 1000 ms delay falls well after the 100 ms page load that showKanaTable posts, so the
        // restored highlight targets the loaded table.
        m_sCurKanaID = prefs.getString("LastDakuonIndexKana", "");
        if (m_sCurKanaID.length() > 0) {
            mDelayedHighlightHandler = new Handler();
            mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 1000);

        }

        new KanaUtilities().saveCurrentTabIndex(saveActivity);
        return view;
    }

    @Override
    public void onPause() {
        boolean bNotPlaying = true;

        // Audio keeps running only when background play is on and the service reports playing.
        // Otherwise local audio stops, and the false argument leaves the service alone.
        if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
            if (KanaUtilities.playMusicService.isPlaying()) {
                bNotPlaying = false;
            }
        }

        if (bNotPlaying) {
            stopAllAudioActions(false);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        final String sPrefsName = "AppPrefsFile";
        SharedPreferences appPrefs = saveActivity.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = appPrefs.edit();
        // Saves the current kana so that onCreateView can highlight it again when the view is
        // rebuilt.
        e.putString("LastDakuonIndexKana", m_sCurKanaID);
        e.commit();

        super.onStop();
    }

    @Override
    public void onDestroy() {

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (mDelayedHighlightHandler != null) {
            mDelayedHighlightHandler.removeCallbacks(delayedHighlightKana);
            mDelayedHighlightHandler = null;
        }

        mHandlerTime.removeCallbacks(delayedShowKanaTable); //no future showKanaTable(); executions
        // Runs after the handlers are removed, so no delayed read can restart audio. Passing true
        // also stops the service.
        stopAllAudioActions(true);

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public void onDestroyView() {
        // Resetting the page index lets the early return in clickHiragana and clickKatakana pass
        // when the view is made again (the tab host detaches the fragment).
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
    }

    private void clickHiragana() {
        // Hiragana is already shown, so the page and the read list are not rebuilt.
        if (m_iCurPageIndex == 0)
            return;

        // A running read-all indexes the list that is about to be replaced. clickReadAll stops it
        // when audio or a delayed read is active.
        if (m_nNextReadIndex != -1)
            clickReadAll();

        m_iCurPageIndex = 0;
        KanaUtilities.m_iCurSectionIndex = 0;
        btnHiragana.setSelected(true);
        btnKatakana.setSelected(false);
        showKanaTable(m_iCurPageIndex);

        {
            final String sPrefsName = "AppPrefsFile";

            SharedPreferences appPrefs = saveActivity.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = appPrefs.edit();
            e.putInt("LastJuoYingKanaIndexPageIndex", m_iCurPageIndex);
            e.commit();

        }

        int iKanaType;
        int iKanaType2;
        // Sound type 2 merges two kana types, dakuon and youon hiragana, into one read list.
        if (m_iSoundType == 1) {
            iKanaType2 = 0;
            iKanaType = kanaConstants.kHiraganaType;
        }
        else {
            iKanaType = kanaConstants.kDakuonHiraganaType;
            iKanaType2 = kanaConstants.kYouonHiraganaType;
        }

       ArrayList<String> listAudioID = new ArrayList<>();
        kanaDataAccess kDA = new kanaDataAccess(getActivity());
        kDA.getKanaAudioIDs(listAudioID, iKanaType, iKanaType2, 0);

        m_arrayReadIndex.clear();
        // Each row from getKanaAudioIDs is "kanaID;audioID". The fields are swapped, so splitting
        // on "^^" gives the audio ID at 0 and the kana ID at 1. Example: "K;A" becomes "A^^K^^".
        for (int nIdx = 0; nIdx < listAudioID.size(); nIdx++) {
            String[] splitIndex  = OtekLib.OtekStringSplit(listAudioID.get(nIdx), ";");
            String sNewIndex = String.format("%s^^%s^^", splitIndex[1], splitIndex[0]);
            m_arrayReadIndex.add(sNewIndex);

        }
    }

    private void clickKatakana() {
        // Katakana requires the full version. This check runs before the page-index test, so every
        // tap shows the message.
        if (!KanaUtilities.m_bIsFullVersion) {
            showBuyProVersionMessage();
            return;
        }

        if (m_iCurPageIndex == 1)
            return;

        if (m_nNextReadIndex != -1)
            clickReadAll();

        m_iCurPageIndex = 1;
        KanaUtilities.m_iCurSectionIndex = 1;
        btnHiragana.setSelected(false);
        btnKatakana.setSelected(true);
        showKanaTable(m_iCurPageIndex);

        {
            final String sPrefsName = "AppPrefsFile";

            SharedPreferences appPrefs = saveActivity.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = appPrefs.edit();
            e.putInt("LastJuoYingKanaIndexPageIndex", m_iCurPageIndex);
            e.commit();

        }

        int iKanaType;
        int iKanaType2;
        if (m_iSoundType == 1) {
            iKanaType2 = 0;
            iKanaType = kanaConstants.kKatakanaType;
        }
        else {
            iKanaType = kanaConstants.kDakuonKatakanaType;
            iKanaType2 = kanaConstants.kYouonKatakanaType;
        }

        ArrayList<String> listAudioID = new ArrayList<>();
        kanaDataAccess kDA = new kanaDataAccess(getActivity());
        kDA.getKanaAudioIDs(listAudioID, iKanaType, iKanaType2, 0);

        m_arrayReadIndex.clear();
        for (int nIdx = 0; nIdx < listAudioID.size(); nIdx++) {
            String[] splitIndex  = OtekLib.OtekStringSplit(listAudioID.get(nIdx), ";");
            String sNewIndex = String.format("%s^^%s^^", splitIndex[1], splitIndex[0]);
            m_arrayReadIndex.add(sNewIndex);
        }
    }

    private void clickKanaHistory() {
        // Stops playback before the history dialog opens, and also before the buy message when the
        // version check fails.
        stopAllAudioActions(true);
        if (!KanaUtilities.m_bIsFullVersion) {
            showBuyProVersionMessage();
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction f = fm.beginTransaction();

        KanaSourceFragment historyDialog;
        historyDialog = KanaSourceFragment.newInstance();
        historyDialog.show(f, "dialog");

    }

    private void ClickRead() {
        // Toggles playback. Read-all sequencing continues only through finishPlaying, which is
        // installed here as the completion listener.
        if (KanaUtilities.IsPlayingAudio()) {
            KanaUtilities.pauseAudio();
        }
        else {
            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();

        }
    }

    private void highLightKana(String sKanaID) {
        // Cancels any pending highlight and posts a new one. The highlighted ID is read from
        // m_sCurKanaID, so callers set that field first.
        if (mDelayedHighlightHandler != null) {
            mDelayedHighlightHandler.removeCallbacks(delayedHighlightKana);
            mDelayedHighlightHandler = null;
        }

        mDelayedHighlightHandler = new Handler();
        mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 10);

    }

    private void stopAllAudioActions(boolean bCheckPlaybackService) {

        // Without an attached activity and window the whole reset is skipped, including the reset
        // of m_nNextReadIndex.
        if (getActivity() == null)
            return;
        if (getActivity().getWindow() == null)
            return;

        saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (mDelayedHighlightHandler != null) {
            mDelayedHighlightHandler.removeCallbacks(delayedHighlightKana);
            mDelayedHighlightHandler = null;
        }

        // Only callers that pass true stop the background service. onPause passes false.
        if (bCheckPlaybackService) {
            if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
                KanaUtilities.playMusicService.stopAllAudioActions();
            }
        }
        KanaUtilities.stopAudio();
        if (btnReadAll != null) {
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.kanaindex_readall));
        }

        // Setting -1 ends read-all, so a later completion in finishPlaying stops instead of
        // advancing.
        m_nNextReadIndex = -1;
    }

    private String readAndSetVoiceFile(String sAudioID) {
        {

            // Writes the clip for sAudioID to "audio_file.m4a" and points KanaUtilities at it.
            // Every clip reuses this one name, so each call replaces the previous clip. No caller
            // in this class uses the returned path.
            kanaDataAccess dataAccess = new kanaDataAccess(saveActivity);
            dataAccess.getVoiceData(sAudioID, 2, "audio_file.m4a");

            KanaUtilities.setVoiceFile(saveActivity, "audio_file.m4a");
        }

        return KanaUtilities.FILE_PATH + "audio_file.m4a";
    }


    private void clickReadAll() {
        // An empty read list leaves the click without any effect.
        if (m_arrayReadIndex.size() <= 0)
            return;

        boolean bIsPlayingAudio = false;
        if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
            bIsPlayingAudio = KanaUtilities.playMusicService.isPlaying();
        }

        // Any playback in progress: this click stops it
        if (bIsPlayingAudio || KanaUtilities.IsPlayingAudio() || mDelayedReadHandler != null) {
            stopAllAudioActions(true);
            return;
        }

        stopAllAudioActions(true);
        m_nNextReadIndex = 0;

        int nStartReadIndex = -1;
        for (int nIdx = 0; nIdx < m_arrayReadIndex.size(); nIdx++) {
            String sIndex = m_arrayReadIndex.get(nIdx);
            String[] splitIndex  = OtekLib.OtekStringSplit(sIndex, "^^");
            String sKanaID = splitIndex[1];

            if (sKanaID.compareTo(m_sCurKanaID) == 0) {
                nStartReadIndex = nIdx;
                break;
            }
        }

        // Reading starts at the current kana only when at least two entries follow it, otherwise
        // at 0. Example: with 10 entries, a kana at index 7 starts there, but one at index 8
        // starts from 0.
        if (nStartReadIndex != -1) {
            if (nStartReadIndex < (m_arrayReadIndex.size() - 2)) {
                m_nNextReadIndex = nStartReadIndex;
            }
        }

        {

            String sIndex = m_arrayReadIndex.get(m_nNextReadIndex);
            String[] splitIndex  = OtekLib.OtekStringSplit(sIndex, "^^");
            String sKanaID = splitIndex[1];

            // On the background path the service gets a copy of the list and the start index, and
            // reports progress through passData. On the local path the first clip plays here and
            // the rest chain through finishPlaying.
            if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
                List<String> p_arrayMain = new ArrayList<>(m_arrayReadIndex);
                int p_iLessonLevelIndex = 0;
                Boolean p_bOrientationChange = false;
                int p_iSoundType = 2;

                KanaUtilities.playMusicService.setArrayList(p_arrayMain,p_iLessonLevelIndex,m_nNextReadIndex,p_bOrientationChange,p_iSoundType,this);


            }
            else {
                String sAudioID = splitIndex[0];
                readAndSetVoiceFile(sAudioID);
                KanaUtilities.setAudioCompletionListener(finishPlaying);
                KanaUtilities.playAudio();
            }

            // The stop image stays until stopAllAudioActions restores the read-all image.
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.kanaindex_stopread));

            m_sCurKanaID = sKanaID;

        }

        {
            mDelayedHighlightHandler = new Handler();
            mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 10);

        }

        // Keeps the screen on for the whole sequence. stopAllAudioActions clears the flag.
        saveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    private void showKanaTable(int nPageIndex) {
        // The page loads 100 ms later. The runnable reads m_iCurPageIndex when it runs, so a tab
        // switch before then loads the newer page.
        m_bShowWaiting = true;
        m_iCurPageIndex = nPageIndex;

        mHandlerTime.postDelayed(delayedShowKanaTable, 100);
    }

    private final Runnable delayedShowKanaTable =new Runnable(){
        @Override
        public void run() {
            final String m_asPageName [] = {"hiragana.htm", "katakana.htm"};
            final String m_asDakuonPageName [] = {"dakuon_hiragana.htm" , "dakuon_katakana.htm"};

            // Any page index other than 0 loads the katakana page.
            int nPageIndex = (m_iCurPageIndex == 0) ? 0 : 1;
            String sPageName = (m_iSoundType == 1) ? m_asPageName[nPageIndex] : m_asDakuonPageName[nPageIndex];
            String sPageContent = KanaUtilities.getTextFromFileInResource(sPageName, getActivity());

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            Point size = new Point();
            display.getSize(size);
            // Screen width in dp. Example: 1080 px at density 3.0 gives 360.
            int webWidth = (int) (size.x / dm.density);



            sPageContent = sPageContent.replace("%webwidth", String.format("%d", webWidth));

            int nSplitWidth = 5;
            // Five images share the width left after 12 units and two 5-unit gaps. Example: (360 -
            // 12 - 10) / 5 = 67 with integer division.
            int nImageWidth = ((webWidth - 12 - (nSplitWidth * 2)) / 5);
            sPageContent = sPageContent.replace("%imgwidth", String.format("%d", nImageWidth));
            sPageContent = sPageContent.replace("%tableclass", (m_iSoundType == 1) ? "kana_table" : "kana_table_widescreen");
            sPageContent = sPageContent.replace("%topmargin", "6");

            int languageIndex = new OtekLib(saveActivity).getDisplayLanguage();

            // Display language 2 picks the "_tw" image names, 3 picks "_cn", and any other value
            // picks "_en". The same choice applies to all three images.
            String sImageFileName = (languageIndex == 2) ?
                    "handakuon_tw" : (languageIndex == 3) ? "handakuon_cn" : "handakuon_en";
            sPageContent = sPageContent.replace("%handakuonimg", sImageFileName);

            sImageFileName = (languageIndex == 2) ?
                    "dakuon_tw" : (languageIndex == 3) ? "dakuon_cn" : "dakuon_en";
            sPageContent = sPageContent.replace("%dakuonimg", sImageFileName);

            sImageFileName = (languageIndex == 2) ?
                    "youon_tw" : (languageIndex == 3) ? "youon_cn" : "youon_en";
            sPageContent = sPageContent.replace("%youonimg", sImageFileName);

            // The asset base URL lets relative paths in the template resolve to app assets, and
            // the transparent background shows the layout behind the table.
            myWebView.loadDataWithBaseURL("file:///android_asset/", sPageContent, "text/html", "utf-8", null);
            myWebView.setBackgroundColor(0x00000000);

    }};

    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links of the form "kana:<id>" come from the table page. Any other URL is loaded in
            // this same WebView, which keeps handling it.
            if (url.startsWith("kana:"))
            {
                String[] sUrlParts = url.split(":");
                String sCurKanaSelected = sUrlParts[1];

                // A non-negative index means a read-all is active. clickReadAll stops it when
                // audio or a delayed read is pending.
                if (m_nNextReadIndex >= 0) {
                    clickReadAll();
                }
                // A non-numeric ID makes parseInt throw NumberFormatException.
                Integer nKanaID = Integer.parseInt(sCurKanaSelected);

                boolean bFullVersionData = true;
                // Without the full version, IDs of 44 and above show the buy message instead of
                // being selected.
                if (!KanaUtilities.m_bIsFullVersion && (nKanaID >= 44)) {
                    bFullVersionData = false;
                }

                if (bFullVersionData) {
                    m_sCurKanaID = nKanaID.toString();

                    final String sPrefsName = "AppPrefsFile";

                    SharedPreferences appPrefs = saveActivity.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = appPrefs.edit();
                    e.putString("LastDakuonIndexKana", m_sCurKanaID);
                    e.commit();

                    // IDs above 200 only play the kana's sound, and all others open the practice
                    // dialog. Either way the ID is saved first as the current kana.
                    if (nKanaID > 200) {
                        readKana(sCurKanaSelected);
                    }
                    else {
                        enterKanaPractice(sCurKanaSelected);
                    }
                }
                else {
                    showBuyProVersionMessage();
                }

                return true;
            }

            view.loadUrl(url);
            return true;
        }
    };


    private void showBuyProVersionMessage() {
        // The hosting activity must implement DataPassListener, otherwise this cast throws
        // ClassCastException.
        DataPassListener passListener = (DataPassListener) saveActivity;
        passListener.passData("dukuonIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", null);

    }

    private void readKana(String sCurKanaSelected) {
        {
            // Looks up the lesson for the tapped ID to get its audio ID, then plays that single
            // clip.
            kanaDataAccess kDA = new kanaDataAccess(getActivity());
            KanaLessonData lessonData = new KanaLessonData();

            kDA.readKanaLesson(sCurKanaSelected, lessonData);
            readAndSetVoiceFile(lessonData.get_sAudioID());

            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();
        }

    }

    private void enterKanaPractice(String sCurKanaSelected) {
        stopAllAudioActions(true);

        // The tapped kana ID is used directly as the current lesson index.
        int iCurLessonIndex = Integer.parseInt(sCurKanaSelected);
        KanaUtilities.m_iCurLessonIndex = iCurLessonIndex;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction f = fm.beginTransaction();

        kanaPracticeDialogFragment kanaPractice = kanaPracticeDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("sTags", sCurKanaSelected);
        bundle.putInt("SoundType", 2);
        bundle.putBoolean("InBookmarkMode", false);

        final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // Result code 1 carries "CurID", the kana the practice dialog last showed, and
                // that kana becomes the highlighted one here.
                if (resultCode == 1) {
                    m_sCurKanaID = resultData.getString("CurID");
                    highLightKana(m_sCurKanaID);

                }
            }

        };

        bundle.putParcelable("Receiver", resultReceiver);
        kanaPractice.setArguments(bundle);
        kanaPractice.show(f, "dialog");

    }
    @Override
    public void passData(String fragmentName, String tag, String name, String value, Bundle resultData) {
        // Reports progress from the background service. "ReadIndex" is copied into
        // m_nNextReadIndex and, as in finishPlaying, only even positions move the highlight.
        if (name.equals("HighlighAndScrollToTable")) {
            String sCurKanaID = resultData.getString("WordID");
            String sTableID = resultData.getString("TableID");
            m_nNextReadIndex = resultData.getInt("ReadIndex");

            int p_iReadSequenceIndex = value.length();

            if (sCurKanaID.length() > 0) {
                int nReadSequenceIdx = m_nNextReadIndex % 2;
                if (nReadSequenceIdx == 0) {
                    m_sCurKanaID = sCurKanaID;
                    highLightKana(m_sCurKanaID);
                }
            }
        }

        // The service signals that its sequence has finished, so local state, the button and the
        // screen flag are reset.
        if (name.equals("OnCompletionListener")) {
            stopAllAudioActions(true);
        }

    }

}
