/*
 * Builds a song-lyrics page in a web view from the sentence rows of lesson "1", highlights the
 * current sentence through JavaScript calls into that page, and tracks which audio clip the
 * current sentence uses. onCreateView reads audio and sentence rows, sums the clip durations into
 * the seek bar and duration label, schedules the page build 100 ms later on the shared handler,
 * and highlights the first sentence. Loading the page is asynchronous, so the web client sends the
 * highlight again once the page has finished. Sentences are keyed by "day-paragraph-subindex"
 * strings, and the same three numbers are written into the HTML templates.
 */
package com.selvilia.japanesekanalibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.data.AudioData;
import com.selvilia.japanesekanalibrary.data.SentenceData;
import com.selvilia.japanesekanalibrary.data.kanaConstants;
import com.selvilia.oteklibrary2.GestureWebView;

import java.util.ArrayList;
import java.util.List;

public class songsTabletFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled once by readSentences; a position in this list is the sentence number kept in
     * m_iCurSentNumber and returned by getIndexFromSentIndex.
     */
    final List<SentenceData> m_arraySentence = new ArrayList<SentenceData>();
    /**
     * Audio rows of lesson 1; AdjustAudioDurationAndSetTotalDuration rewrites each row's duration
     * before the total is shown.
     */
    final List<AudioData> m_arrayAudioData = new ArrayList<AudioData>();
    Button btnPlay;
    SeekBar seekBar;
    TextView txtCurrentTime;
    TextView txtDurationTime;
    GestureWebView myWebView;

    int m_iCurSentNumber = 0;
    boolean m_bUpdateEnglishOnly = false;
    int m_ScreenWidth = 480;
    int m_ScreenHeight = 640;
    int m_iWebViewHeight = 0;

    /**
     * Key of the highlighted sentence; "0" has no dashes, so the first unhighlight call matches no
     * "d-d-d" key.
     */
    String m_sCurSentIndex = "0";
    /**
     * Starts empty so the first loadNewAudioIfNecessary call sees a different ID, unless a
     * sentence's audio ID is itself empty.
     */
    String m_sCurAudioID = "";
    int m_iCurAudioIndex = 0;
    /**
     * Shared by the delayed page build and the delayed player start; onDestroy removes only the
     * page-build task.
     */
    private Handler mHandlerTime = new Handler();

    int               m_iPageIndex = 0;

    public songsTabletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.rhyming_song_pad, container, false);

        btnPlay = (Button)rootView.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);
        seekBar = (SeekBar)rootView.findViewById(R.id.seekbar);
        txtCurrentTime = (TextView)rootView.findViewById(R.id.txtCurrentTime);
        txtDurationTime = (TextView)rootView.findViewById(R.id.txtDurationTime);

        myWebView = (GestureWebView) rootView.findViewById(R.id.LessonDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);


        // Rough estimate from the default 640 height minus 49 and the control panel height;
        // delayedShowSong later replaces it with the real screen height.
        m_iWebViewHeight = m_ScreenHeight - 49 - kanaConstants.kAVControlPanelHeight;
        kanaDataAccess db = new kanaDataAccess(getActivity());
        db.readAudioDatas(1, m_arrayAudioData);

        readSentences("1");
        AdjustAudioDurationAndSetTotalDuration();
        m_iCurSentNumber = 0;
        // The lesson must have at least one sentence, or get(0) throws.
        SentenceData data = m_arraySentence.get(0);
        // Example: day 2, paragraph 3, sub-index 1 gives "2-3-1".
        String sCurSentIndex = String.format("%d-%d-%d", data.get_iDay(), data.get_iParagraph(), data.get_iSubIndex());
        loadAllSentLessonContent(false);

        // The page is not built yet, so this call mainly stores the key; onPageFinished sends the
        // highlight again once the lyrics exist.
        scrollToNewSentence(sCurSentIndex);
        loadNewAudioIfNecessary(m_iCurSentNumber);
        return rootView;
    }

    /**
     * Records the index of the audio row with this ID and the ID itself; if no row matches,
     * m_iCurAudioIndex keeps its previous value.
     */
    private void loadAudioFile(String sAudioID) {
        for (int i=0; i<m_arrayAudioData.size(); i++) {
            AudioData data = m_arrayAudioData.get(i);
            if (sAudioID.equals(data.get_sAudioID())) {
                m_iCurAudioIndex = i;
                break;
            }
        }
        String sAudioFileNewName = KanaUtilities.FILE_PATH + sAudioID + ".mp3";

        m_sCurAudioID = sAudioID;
    }
    /**
     * Returns 1 when the sentence uses a different audio ID than the current one, otherwise 0;
     * playback starts 2 ms later only when the sentence's start and end times differ.
     */
    private int loadNewAudioIfNecessary(int iCurSentNumber) {
        int iNewFileLoaded = 0;
        SentenceData sentData = m_arraySentence.get(iCurSentNumber);
        if (!m_sCurAudioID.equals(sentData.get_sAudioID())){
            for (int i=0; i<m_arrayAudioData.size(); i++) {
                AudioData data = m_arrayAudioData.get(i);
                if (data.get_sAudioID().equals(sentData.get_sAudioID())) {
                    m_iCurAudioIndex = i;
                    break;
                }
            }
            iNewFileLoaded = 1;
            loadAudioFile(sentData.get_sAudioID());
            if (sentData.get_iEndTime() != sentData.get_iStartTime()) {
                mHandlerTime.postDelayed(delayedSetPlayerCurTime, 2);

            }
        }
        return iNewFileLoaded;
    }
    @Override
    public void onDestroy() {
        // Removing the pending page build keeps it from calling getActivity after the fragment is
        // gone, where it would be null.
        mHandlerTime.removeCallbacks(delayedShowSong);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPlay) {
            clickPlay();
        }
    }
    private void clickPlay() {

    }

    /**
     * The old key is unhighlighted before the new one is highlighted and stored, so the previous
     * sentence is the one reset; a key matching no sentence leaves m_iCurSentNumber at -1.
     */
    private void scrollToNewSentence(String sCurSentIndex) {

        // Unhighlight previous sentence
        String script = String.format("SetSentColor(\"%s\", \"%s\")", m_sCurSentIndex, kanaConstants.kWebContentTextColor_Normal);
        myWebView.loadUrl("javascript:" + script + ";");

        // Highlight and scroll to current sentence
        script = String.format("uiWebview_HighlightForElement2(\"%s\", \"%s\", %d)", sCurSentIndex, kanaConstants.kWebContentTextColor_Selected, kanaConstants.kAdjustOffsetForScollToSent);
        myWebView.loadUrl("javascript:" + script + ";");

        m_sCurSentIndex = sCurSentIndex;
        m_iCurSentNumber = getIndexFromSentIndex(m_sCurSentIndex);

    }
    /**
     * Linear search comparing each row's "day-paragraph-subindex" key; returns -1 when nothing
     * matches.
     */
    private int getIndexFromSentIndex(String sentIndex) {
        int iRet = -1;
        for (int i=0; i<m_arraySentence.size(); i++) {
            SentenceData data = m_arraySentence.get(i);
            String testIndex = String.format("%d-%d-%d", data.get_iDay(), data.get_iParagraph(), data.get_iSubIndex());
            if (sentIndex.equals(testIndex)) {
                iRet = i;
                break;
            }
        }

        return iRet;
    }

    /**
     * Durations are in milliseconds and iAdditionalTime stays 0, so each duration equals the
     * original; for example a 65,500 ms total becomes 65 s, shown as "1:05", and the seek bar
     * maximum is 65.
     */
    private void AdjustAudioDurationAndSetTotalDuration() {
        AudioData data;
        int iAdditionalTime = 0;
        int iDuration = 0;
        double dDuration = 0;
        int iTotalDuration = 0;
        for (int i=0; i<m_arrayAudioData.size(); i++) {
            data = m_arrayAudioData.get(i);
            iDuration = data.get_iOriginalDuration() + iAdditionalTime;
            dDuration = iDuration;
            data.set_iDuration((int) dDuration);
            iTotalDuration += dDuration;
        }
        // The cast truncates, so any part of a second left over is dropped.
        int nTotalDuration = (int) (iTotalDuration/1000.0f);   // toal seconds in the file
        txtDurationTime.setText(String.format("%d:%02d", nTotalDuration/60, nTotalDuration%60));

        seekBar.setMax(nTotalDuration);

    }

    private void readSentences(String strLessonId) {
        kanaDataAccess db = new kanaDataAccess(getActivity());
        // The user's translation language decides which translation text the rows carry.
        int language =  KanaUtilities.getTransLanguage(getActivity());
        db.readSentencesByLessons(strLessonId, m_arraySentence, language);
    }

    /**
     * Stores the flag and builds the page 100 ms later on the shared handler.
     */
    private void loadAllSentLessonContent(boolean bUpdateEnglishOnly) {
        m_bUpdateEnglishOnly = bUpdateEnglishOnly;

        mHandlerTime.postDelayed(delayedShowSong, 100);
    }
    private final Runnable delayedShowSong = new Runnable() {
        public void run() {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            m_ScreenWidth = (int) (screenWidth / metrics.density);
            m_iWebViewHeight = (int) (screenHeight / metrics.density);

            // The pixel size assigned last is what CreateHtmlHead receives as width and height.
            m_ScreenWidth = screenWidth;
            m_iWebViewHeight = screenHeight;

            //Start constructing HTML page to show songs and lyrics
            String  sCondtentHtml = "";

            String sHeader = "";
            sHeader = KanaUtilities.CreateHtmlHead(getActivity(), m_ScreenWidth, m_iWebViewHeight, 0,
                    kanaConstants.kWebContentLeftMargin, kanaConstants.kWebContentTopMargin,
                    "images/lesson.png", "songstyle", "header-template.htm");
            sCondtentHtml += sHeader;

            SentenceData data = null;
            KanaUtilities.getTextFromFileInResource("sentence-template.htm", getActivity());
            String sTemplate;

            //Use template to build HTML for songs
            String sSentenceHtml = "";
            int iLastPara = -1;
            int iLastDay = -1;
            for (int i=0; i<m_arraySentence.size(); i++) {
                data = m_arraySentence.get(i);
                // Rows with sub-index 0 are song titles and use the title template; all other rows
                // use the sentence template.
                sTemplate = KanaUtilities.getTextFromFileInResource((data.get_iSubIndex() == 0) ? "song-title-template.htm" : "sentence-template.htm", getActivity());

                //Replace the template's text with the requested text
                if (data.get_sEngSent().length() > 0) {
                    // An optional speaker name is prefixed with a space, e.g. speaker "A" and
                    // sentence "text" give "A text".
                    String sTarget = ((data.get_sEngSpeaker().length() > 0) ? data.get_sEngSpeaker()+" " : "") + data.get_sEngSent();
                    sSentenceHtml = sTemplate.replace("%day", String.format("%d", data.get_iDay())).replace("%para", String.format("%d", data.get_iParagraph())).replace("%subindex", String.format("%d", data.get_iSubIndex()))
                            .replace("%sentence", sTarget)
                            .replace("%translation", data.get_sChiSent());

                    // A row in the same day and paragraph as the last one joins the same line
                    // after a non-breaking space; otherwise a new block starts.
                    if ((data.get_iParagraph() == iLastPara) && (data.get_iDay() == iLastDay)) {
                        sCondtentHtml += "&nbsp;";
                    } else {
                        // A new paragraph in the same day that does not begin at sub-index 1 is
                        // separated by two line breaks.
                        if ((iLastPara != -1) && (data.get_iSubIndex() != 1))   {
                            if (data.get_iDay() == iLastDay) {
                                sCondtentHtml += "<br/>";
                                sCondtentHtml += "<br/>";
                            }
                        }
                        // A title row closes the lyrics table opened by the previous song; the
                        // first song has nothing to close.
                        if (data.get_iSubIndex() == 0) {
                            if (iLastDay != -1) {
                                sCondtentHtml += "</td></tr></table>";
                            }
                        }
                        iLastPara = data.get_iParagraph();
                        iLastDay = data.get_iDay();
                    }
                } else {
                    sSentenceHtml = "";
                }
                sCondtentHtml += sSentenceHtml;
                // Trace for rows 1-0-0, 1-1-1, 1-1-2, 2-0-0: title, open table, sentence, "&nbsp;"
                // and sentence, close table, title, open table, then the last row closes that
                // table.
                if (data.get_iSubIndex() == 0) {
                    sCondtentHtml += "<table width='100%' class='lyrics_table'><tr><td>";
                }
                if (i == m_arraySentence.size() - 1) {
                    sCondtentHtml += "</td></tr></table>";
                }
            }

            sCondtentHtml+= "</body></html>";

            // The asset folder as base URL lets relative paths such as "images/lesson.png" load
            // from the app's assets; the finished load triggers onPageFinished.
            myWebView.loadDataWithBaseURL("file:///android_asset/", sCondtentHtml, "text/html", "utf-8", null);
            myWebView.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    /**
     * Toggles the player: pauses when audio is playing, otherwise sets the completion listener and
     * starts playback.
     */
    private final Runnable delayedSetPlayerCurTime = new Runnable() {
        public void run() {
            if (KanaUtilities.IsPlayingAudio()) {
                KanaUtilities.pauseAudio();
                return;
            }

            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();
        }
    };

    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
        }
    };

    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The page loads after the highlight was sent, so the current sentence is sent again.
            scrollToNewSentence(m_sCurSentIndex);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with the "kana:" scheme are consumed here with the number after the colon
            // parsed; a value that is not a number throws NumberFormatException.
            if (url.startsWith("kana:")) {
                String sIndex = url.split(":")[1];
                int iIndex = Integer.parseInt(sIndex);
                if (!KanaUtilities.m_bIsFullVersion) {
                }
                return true;
            }

            // Any other URL is loaded in this same web view, and returning true stops the system
            // from handling it.
            view.loadUrl(url);
            return true;
        }
    };

}
