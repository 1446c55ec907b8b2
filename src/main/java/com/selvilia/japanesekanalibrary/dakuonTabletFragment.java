/*
 * Shows a dakuon and youon kana table in a web view on tablets, lets the user tap a kana to
 * practise it or hear it, and can read the whole table aloud in sequence. onCreateView builds
 * m_arrayReadIndex from the kana database and posts delayedShowKanaTable to load the HTML
 * template. Taps arrive as "kana:" URLs in mWebClient. Read-all either hands the list to the
 * background play service, which reports progress back through passData, or plays locally, with
 * finishPlaying chaining each clip through delayedRead. m_nNextReadIndex (-1 when idle) and
 * m_sCurKanaID, which is kept in shared preferences under "LastDakuonIndexKana", are the state
 * these paths share.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

public class dakuonTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {
    ResultReceiver resultReceiver;

    /**
     * Playback list in the order getKanaAudioIDs returns; each entry is "<audio ID>^^<tags ID>^^",
     * and read-all, finishPlaying and the service index into it by position.
     */
    final List<String> m_arrayReadIndex = new ArrayList<String>();

    /**
     * 2 selects the dakuon and youon kana types and the dakuon HTML template, while 1 would select
     * plain hiragana; nothing here assigns it another value.
     */
    int m_iSoundType = 2;
    int m_iCurPageIndex = -1;
    /**
     * -1 means no sequence is running; otherwise it is the position in m_arrayReadIndex of the
     * clip now playing. stopAllAudioActions resets it to -1, and mWebClient tests it for >= 0 to
     * decide whether a running read-all must be interrupted.
     */
    int m_nNextReadIndex = -1;
    boolean m_bShowWaiting = false;
    private Handler mHandlerTime = new Handler();

    int m_iPageIndex = 0;
    /**
     * Tags ID of the last selected kana; empty means none is selected, and every highlight and the
     * read-all start position are based on it.
     */
    String m_sCurKanaID = "";

    /**
     * Set in onAttach and used in place of getActivity() for preferences, windows, toasts and
     * callbacks.
     */
    Activity saveActivity = null;


    Button btnKanaHistory;
    Button btnSetting;
    Button btnReadAll;
    TextView labelTitle;

    GestureWebView myWebView;

    /**
     * mDelayedReadHandler being non-null also serves as the "a chained read is pending" flag that
     * clickReadAll checks and stopAllAudioActions clears.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedHighlightHandler = null;
    /**
     * Runs after finishPlaying has written the next clip; ClickRead starts it, or pauses instead
     * if audio is somehow still playing.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
            ClickRead();
        }
    };
    /**
     * Posted 1000 ms after view creation, later than the 10 ms table load, so that setHighlight is
     * called after the HTML has been handed to the web view.
     */
    private Runnable delayedHighlightKana = new Runnable() {
        public void run() {
            if (m_sCurKanaID.length() > 0) {
                String sURL = "javascript:setHighlight(\"" + m_sCurKanaID + "\", \"images_ipad\");";
                myWebView.loadUrl(sURL);
            }
        }
    };

    /**
     * Each completion advances the sequence. Example with 6 entries: index 4 finishes, becomes 5,
     * its clip is written, there is no highlight because 5 is odd, and delayedRead is posted at 50
     * ms. When 5 finishes, the index becomes 6, which is not below 6, so it is reset to -1 and
     * everything stops. A single clip from readKana leaves the index at -1, so it stops at once.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player)  {
            //MediaPlayer 재생이 끝나면 호출된다.
            //연속재생중이면 다음 가나를 재생한다.
            Boolean bFinished = true;
            if (m_nNextReadIndex != -1) //재생중일때
            {
                m_nNextReadIndex++;
                if (m_nNextReadIndex < m_arrayReadIndex.size())
                {

                    // Entries store the audio ID first and the tags ID second, the reverse of the
                    // database strings.
                    String sArray[] = OtekLib.OtekStringSplit(m_arrayReadIndex.get(m_nNextReadIndex), "^^" );
                    String sTagsID = sArray[1];
                    String sAudioID = sArray[0];
                    readAndSetVoiceFile(sAudioID);

                    long lDelay = 50;
                    // Only even positions move the highlight and get the longer 100 ms gap; odd
                    // positions keep the previous highlight and wait 50 ms.
                    if (m_nNextReadIndex % 2 == 0)
                    {
                        //짝수 색인에서는 100ms 지연을 둔다.
                        lDelay = 100;

                        //클럭히라가나를 Highlight한다.
                        String sURL = "javascript:setHighlight(\"" + sTagsID + "\", \"images_ipad\");";
                        myWebView.loadUrl(sURL);
                    }
                    //연속재생을 위해서 지연 Handler를 가동시킨다.
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, lDelay);
                    bFinished = false;
                }
                else //마무리 명령을 처리한다.
                {
                    // Leaving bFinished true lets the stop below clear the button, the screen flag
                    // and the handler.
                    m_nNextReadIndex = -1; //재생종료표식
                }
            }
            if (bFinished) {
                //재생이 끝났으면 모든 재생을 정지한다.
                stopAllAudioActions(true); //같이 정지시킨다.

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
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.kana_index_tablet, container, false);

        // Must run before setListeners, which dereferences btnSetting.
        findViews(view);

        btnKanaHistory = (Button) view.findViewById(R.id.btnKanaHistory);
        btnKanaHistory.setOnClickListener(this);
        btnReadAll = (Button) view.findViewById(R.id.btnReadAll);
        btnReadAll.setOnClickListener(this);
        labelTitle = (TextView) view.findViewById(R.id.txtTitle);
        String sTitle = getResources().getString(R.string.DakuonTableKey);
        labelTitle.setText(sTitle);

        myWebView = (GestureWebView)view.findViewById(R.id.LessonDetail);

        // JavaScript is needed because every highlight is a "javascript:setHighlight" URL.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);

        setListeners();

        //Table Construction
        //***********************************************
        int iKanaType;
        int iKanaType2;
        int iKanaType3;
        // Up to three kana types are passed to the query; 0 fills the unused slots in the hiragana
        // case.
        if (m_iSoundType == 1)
        {
            iKanaType = kanaConstants.kHiraganaType;
            iKanaType2 = 0;
            iKanaType3 = 0;
        }
        else
        {
            iKanaType = kanaConstants.kDakuonHiraganaType;
            iKanaType2 = kanaConstants.kYouonHiraganaType;
            iKanaType3 = kanaConstants.kYouonKatakanaType;
        }
        final List<String> arrayAudioIDs = new ArrayList<String>();
        //아비우ID모임얻기
        kanaDataAccess kanaData = new kanaDataAccess(getActivity());
        // Fills arrayAudioIDs with "<tags ID>;<audio ID>" strings, split below.
        kanaData.getKanaAudioIDs(arrayAudioIDs, iKanaType, iKanaType2, iKanaType3);

        //발음용색인배렬을 준비한다.
        m_arrayReadIndex.clear();
        for (int i = 0; i < arrayAudioIDs.size(); i++) {
            String sArray[] = OtekLib.OtekStringSplit(arrayAudioIDs.get(i), ";" );
            String sTagsID = sArray[0];
            String sAudioID = sArray[1];
            // Each entry has the form "<audio ID>^^<tags ID>^^". For example, sTagsID "A" and
            // sAudioID "B" give "B^^A^^". The read-all code, the completion listener and the
            // background service all split these entries on "^^".
            String sText = String.format("%s^^%s^^", sAudioID, sTagsID);
            m_arrayReadIndex.add(sText);
        }

        //(색인표)가나표를 현시한다.
        mHandlerTime.postDelayed(delayedShowKanaTable, 10);


        //최근에 선택한 가나를 Highlight한다.
        SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);
        // Restores the last selection; a non-empty ID schedules delayedHighlightKana.
        m_sCurKanaID = prefs.getString("LastDakuonIndexKana", "");
        if (m_sCurKanaID.length() > 0)
        {
            //Highlight current Kana
            mDelayedHighlightHandler = new Handler();
            mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 1000);
        }

        //현재선택된 TabIndex를 보관한다.
        KanaUtilities kanaUtil = new KanaUtilities();
        // onAttach has already set saveActivity by the time the view is created.
        kanaUtil.saveCurrentTabIndex(saveActivity);

        return view;
    }

    private void findViews(View view) {
        btnSetting = (Button) view.findViewById(R.id.btnSetting);
    }

    private void setListeners() {
        btnSetting.setOnClickListener(clickSetting);
    }

    @Override
    public void onPause() {
        //배경재생서비스가 재생하지 않을때만 정지시킨다.
        boolean bStopAudio = true;
        // When background play is on and the service is playing, audio keeps going past pause;
        // otherwise local playback stops but the service is left alone.
        if (KanaUtilities.m_bBackgroundPlay)
        {
            if (KanaUtilities.playMusicService != null)
                bStopAudio = !KanaUtilities.playMusicService.isPlaying();
        }
        if (bStopAudio)
            stopAllAudioActions(false); //Service액션들은 정지시키지 않는다

        super.onPause();
    }

    @Override
    public void onStop() {
        // Uses saveActivity so the selection is still written through the attached activity during
        // onStop.
        SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE).edit();
        editor.putString("LastDakuonIndexKana", m_sCurKanaID);
        editor.commit();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Keeps the pending table load from touching the web view after the fragment is destroyed.
        mHandlerTime.removeCallbacks(delayedShowKanaTable);
        stopAllAudioActions(true);
        super.onDestroy();  // Always call the superclass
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
    public void onClick(View v) {
        int iID = v.getId();
        if (iID == R.id.btnKanaHistory) {
            clickKanaHistory();
        }
        else if (iID == R.id.btnReadAll) {
            clickReadAll();
        }
    }

    /**
     * Stops any reading first; without the full version it only shows a toast and returns before
     * opening the dialog.
     */
    private void clickKanaHistory() {
        //발음 중지
        stopAllAudioActions(true);

        //PRO판에서만 사용할 수 있다
        if (!KanaUtilities.m_bIsFullVersion) {
            String sNeedProVersionMsg = getString( R.string.ProVersionOnlyKey);
            Toast.makeText(saveActivity, sNeedProVersionMsg, Toast.LENGTH_LONG).show();
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        KanaSourceFragment dialog = KanaSourceFragment.newInstance();
        dialog.show(ft, "dialog");
    }

    /**
     * Toggle: pause if the shared player is playing, otherwise attach finishPlaying and start the
     * prepared file.
     */
    private void ClickRead()
    {
        if (KanaUtilities.IsPlayingAudio()) {
            KanaUtilities.pauseAudio();
        } else {
            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();
        }
    }

    private void stopAllAudioActions(boolean bNeedServiceAction)
    {
        // With no activity or window, it returns without resetting anything, including
        // m_nNextReadIndex.
        if (getActivity() == null)
            return;
        if (getActivity().getWindow() == null)
            return;

        //화면 자동꺼짐 방지를 해제한다
        saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cancels a chained read that is waiting to start.
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        // onPause passes false, so a background service sequence survives; every other caller
        // stops it too.
        if (bNeedServiceAction)
        {
            if (KanaUtilities.m_bBackgroundPlay)
                if (KanaUtilities.playMusicService != null)
                    KanaUtilities.playMusicService.stopAllAudioActions();
        }
        KanaUtilities.stopAudio();
        //Read All 버튼
        if (btnReadAll != null)
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.kanaindex_readall_ipad));

        m_nNextReadIndex = -1;
    }

    //VoiceData를 읽어서 파일로 기록하고 (MediaPlayer는 File을 통해서만 재생됨)
    //파일경로를 되돌린다.
    private String readAndSetVoiceFile(String audioID) {
        String sFile = "audio_file.m4a";
        kanaDataAccess dataAccess = new kanaDataAccess(saveActivity);
        dataAccess.getVoiceData(audioID, 2, sFile);
        KanaUtilities.setVoiceFile(saveActivity, sFile);
        return KanaUtilities.FILE_PATH + sFile;
    }

    private void highLightKana(String sTagsID) {
        //클럭히라가나를 Highlight한다.
        String sURL = "javascript:setHighlight(\"" + sTagsID + "\", \"images_ipad\");";
        myWebView.loadUrl(sURL);
    }

    /**
     * Acts as a start/stop toggle: if the service, the local player or a pending chained read is
     * active, everything stops; otherwise reading starts from the current kana.
     */
    private void clickReadAll() {
        //재생할 가나가 없으면 처리하지 않는다.
        if (m_arrayReadIndex.size() <= 0)
            return;

        boolean bSomethingPlaying = false;
        //배경재생서비스 상태 얻기
        if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null)
            bSomethingPlaying = KanaUtilities.playMusicService.isPlaying();

        //재생중인지 판단한다.
        if (!bSomethingPlaying)
            bSomethingPlaying = KanaUtilities.IsPlayingAudio() || (mDelayedReadHandler != null);

        Boolean bFinished = !bSomethingPlaying;
        if (bFinished) {

        {

            //이전 재생을 모두 정지한다.
            stopAllAudioActions(true);

            m_nNextReadIndex = 0;  //재생시작표식

            //현재선택된 색인(가나)에 해당된 위치를 얻는다.
            int nCurReadIndex = -1;
            // The start position is the entry whose tags ID matches m_sCurKanaID, used only if it
            // lies before the last two entries. With 10 entries, a match at 7 starts at 7, a match
            // at 8 starts at 0, and no match starts at 0.
            for (int i = 0; i < m_arrayReadIndex.size(); i++)
                if (OtekLib.OtekStringSplit(m_arrayReadIndex.get(i), "^^" )[1].compareTo(m_sCurKanaID) == 0) {
                    nCurReadIndex = i;
                    break;
                }
            if ((nCurReadIndex != -1) && (nCurReadIndex < m_arrayReadIndex.size()-2))
                m_nNextReadIndex = nCurReadIndex;

            //여기가 최종적으로 재생시작할 가나 Position이다.
            String sArray[] = OtekLib.OtekStringSplit(m_arrayReadIndex.get(m_nNextReadIndex), "^^" );
            String sTagsID = sArray[1];

            // The service gets its own copy of the list, the start index, and this fragment as the
            // listener that receives its progress through passData.
            boolean bNeedServiceSupport = KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null;
            if (bNeedServiceSupport)
            {
                ArrayList<String> audioList = new ArrayList<String>(m_arrayReadIndex);
                KanaUtilities.playMusicService.setArrayList(audioList, 0, m_nNextReadIndex, false, 2, this);
            }
            else
            {
                //배경재생을 하지 않을때는 음성파일을 여기서 설정하여야 한다.
                String sAudioID = sArray[0];
                readAndSetVoiceFile(sAudioID);

                KanaUtilities.setAudioCompletionListener(finishPlaying);
                KanaUtilities.playAudio();
            }
            // Shows the stop image until stopAllAudioActions restores the read-all image.
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.kanaindex_stopread_ipad));

            //첫 가나를 Highlight한다.
            highLightKana(sTagsID);

            //종료전까지 다른곳에서 화면자동 OFF(autolocks)하는것을 막는다.
            saveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        }
        else
            //재생중이면 정지한다.
        {
            stopAllAudioActions(true);
        }
    }


    /**
     * Loads the template from resources, fills in the %-placeholders, and loads it with the asset
     * base URL so relative image paths resolve against the app assets.
     */
    private final Runnable delayedShowKanaTable = new Runnable() {
        public void run() {
           //가나표를 현시한다.

            //HTML파일을 String values로 되읽는다.
            String sHTML = KanaUtilities.getTextFromFileInResource(( m_iSoundType == 1) ? "kana-ipad.htm" : "dakuon_kana-ipad.htm", saveActivity);
            String sTableClass = "kana_table_widescreen";
            String sTopSpacing = ( m_iSoundType == 1) ? "40" : "10";
            String sImgWidth = "108";

            sHTML = sHTML.replace("%imgwidth", sImgWidth);
            sHTML = sHTML.replace("%tableclass", sTableClass);
            sHTML = sHTML.replace("%topspacing", sTopSpacing);
            String sHandakuonImg = "handakuon_en";
            String sDakuonImg = "dakuon_en";
            // Display language 2 picks the "_tw" images, 3 the "_cn" images, and any other value
            // keeps "_en".
            if (KanaUtilities.m_iDispLanguage == 2) {
                sHandakuonImg = "handakuon_tw";
                sDakuonImg = "dakuon_tw";
            }
            else if (KanaUtilities.m_iDispLanguage == 3) {
                sHandakuonImg = "handakuon_cn";
                sDakuonImg = "dakuon_cn";
            }
            sHTML = sHTML.replace("%handakuonimg", sHandakuonImg);
            sHTML = sHTML.replace("%dakuonimg", sDakuonImg);

            String sYouonHiragana = "youon_hiragana_ipad_en";
            String sYouonKatakana = "youon_katakana_ipad_en";
            if (KanaUtilities.m_iDispLanguage == 2) {
                sYouonHiragana = "youon_hiragana_ipad_tw";
                sYouonKatakana = "youon_katakana_ipad_tw";
            }
            else if (KanaUtilities.m_iDispLanguage == 3) {
                sYouonHiragana = "youon_hiragana_ipad_cn";
                sYouonKatakana = "youon_katakana_ipad_cn";
            }

            sHTML = sHTML.replace("%youon_hiragana_img", sYouonHiragana);
            sHTML = sHTML.replace("%youon_katakana_img", sYouonKatakana);

            myWebView.loadDataWithBaseURL("file:///android_asset/", sHTML, "text/html", "utf-8", null);
            // 0 is a fully transparent colour, so the fragment background shows through the page.
            myWebView.setBackgroundColor(0);

        }
    };

    /**
     * Handles "kana:<number>" links from the page. Example: "kana:205" gives index 205, which
     * needs the full version, and because it is above 200 it is only read aloud. "kana:12" is
     * available to all versions and opens the practice dialog. The part after the colon must parse
     * as an integer.
     */
    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("kana:")) {
                //가나.
                String[] sUrlParts = url.split(":");
                // A running sequence is handed to clickReadAll, which stops it when it finds audio
                // playing or a read pending.
                if (m_nNextReadIndex >= 0)
                    clickReadAll();

                String sTagsID = sUrlParts[1];
                int nIndex = Integer.parseInt(sUrlParts[1]);
                //선택한 가나가 가용성판단(배제된것들은 PRO판이 아니다)
                boolean bAvailable = (KanaUtilities.m_bIsFullVersion) || (nIndex < 44);
                if (bAvailable) {
                    m_sCurKanaID = sTagsID;

                    //최근에 선택한 가나를 저장한다.
                    SharedPreferences prefs = saveActivity.getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("LastDakuonIndexKana", m_sCurKanaID);
                    editor.commit();

                    if (nIndex > 200)
                        readKana(sTagsID);
                    else
                        enterKanaPractice(sTagsID);
                }
                else
                    showBuyProVersionMessage();

                return true;
            }
            else {
                // Any other URL is loaded in the same web view.
                view.loadUrl(url);
            }
            return true;
        }
    };

    //설정화면을 띄운다.
    private View.OnClickListener clickSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SettingFragmentTablet dialog = SettingFragmentTablet.newInstance();

            Bundle args = new Bundle();
            //설정화면에서 구매요청을 받으면 Activity에 알린다.
            args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 3) {
                        DataPassListener mCallback = (DataPassListener) saveActivity;
                        mCallback.passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
                    }
                    if (resultCode == 4) {
                        DataPassListener mCallback = (DataPassListener) saveActivity;
                        mCallback.passData("LessonFragment", "", "RESTORE_PURCHASE", "0", null);
                    }
                }
            });
            dialog.setArguments(args);

            dialog.show(ft, "dialog");
        }
    };



    /**
     * The hosting activity is cast to DataPassListener and is expected to show the purchase
     * prompt.
     */
    private void showBuyProVersionMessage() {
        DataPassListener mCallback;
        mCallback = (DataPassListener) saveActivity;
        mCallback.passData("kanaIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE","0", null);
    }


    /**
     * m_nNextReadIndex is left unchanged, so when it is -1 finishPlaying stops everything after
     * this single clip.
     */
    private void readKana(String sTagsID) {
        KanaLessonData lesson = new KanaLessonData();

        //가나발음하기(메쎄지처리)
        kanaDataAccess dataAccess = new kanaDataAccess(getActivity());
        dataAccess.readKanaLesson(sTagsID, lesson );

        //Play말하기
        readAndSetVoiceFile( lesson.get_sAudioID());
        KanaUtilities.setAudioCompletionListener(finishPlaying);
        KanaUtilities.playAudio();
    }

    private void enterKanaPractice(String sTagsID) {
        //글쟈배우기

        m_sCurKanaID = sTagsID;
        // The tags ID is also the numeric lesson index, so it must parse as an integer.
        KanaUtilities.m_iCurLessonIndex = Integer.parseInt(sTagsID);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        kanaPracticeTabletDialogFragment dialog = kanaPracticeTabletDialogFragment.newInstance();

        //Fragment에게 Bundle(parameter)보내기
        Bundle args = new Bundle();
        args.putString("sTags", sTagsID);
        //발음종류
        args.putInt("SoundType", 2);
        //연습화면에서 돌아온 가나를 Highlight한다.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    m_sCurKanaID = resultData.getString("CurID");
                    //돌아온 ID로 현재 Row를 보관한다.
                    highLightKana(m_sCurKanaID);
                }
            }
        };
        args.putParcelable("Receiver", receiver);

        dialog.setArguments(args);

        dialog.show(ft, "dialog");

    }

    //클럭(선택)된 가나를 htmlPage에서 Highlight하도록 요청한다.
    @Override
    public void passData(String callerTag, String receiverTag, String key, String value, Bundle bundle) {
        //부분가나표위치를 알린다.
        if (key.equals("HighlighAndScrollToTable")) {
            String sWordID = bundle.getString("WordID");
            String sTableID = bundle.getString("TableID");
            m_nNextReadIndex = bundle.getInt("ReadIndex");
            if (value.length() > 0) {

            }
            //짝수 색인일때만 Highlight한다.
            if ((sWordID.length() > 0) && (m_nNextReadIndex % 2 == 0)) {
                m_sCurKanaID = sWordID;
                highLightKana(m_sCurKanaID);
            }
            if (sTableID.length() > 0) {

            }
        }
        if (key.equals("OnCompletionListener")) {
            stopAllAudioActions(true);
        }
    }


}
