/*
 * Shows the lines of a set of songs in a WebView and plays the songs' audio files one after
 * another as a single timeline driven by one seek bar. onCreateView loads the audio records and
 * sentences from kanaDataAccess, builds the HTML page after a short delay (delayedShowSong) and
 * turns each file's duration into a cumulative start time in seconds. Play, seek-bar drags, taps
 * on sentence links and the end of each file all go through shared state: m_iCurAudioIndex,
 * m_iCurSentNumber, m_sCurSentIndex and two Timers. Once a second a timer tick turns the player
 * position into a global time, updates the label and seek bar and highlights the matching sentence
 * through JavaScript. The settings dialog or fragment can change the translation language, which
 * stops playback and rebuilds the page.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvilia.japanesekanalibrary.data.AudioData;
import com.selvilia.japanesekanalibrary.data.SentenceData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.selvilia.japanesekanalibrary.KanaUtilities.CreateHtmlHead;
import static com.selvilia.japanesekanalibrary.KanaUtilities.IsPlayingAudio;
import static com.selvilia.japanesekanalibrary.KanaUtilities.getCurrentPosition;
import static com.selvilia.japanesekanalibrary.KanaUtilities.getTextFromFileInResource;
import static com.selvilia.japanesekanalibrary.KanaUtilities.isPad;
import static com.selvilia.japanesekanalibrary.KanaUtilities.pauseAudio;
import static com.selvilia.japanesekanalibrary.KanaUtilities.playAudio;
import static com.selvilia.japanesekanalibrary.KanaUtilities.setAudioCompletionListener;
import static com.selvilia.japanesekanalibrary.KanaUtilities.setAudioPosition;
import static com.selvilia.japanesekanalibrary.KanaUtilities.stopAudio;
import static com.selvilia.japanesekanalibrary.data.kanaConstants.kAVControlPanelHeight;
import static com.selvilia.japanesekanalibrary.data.kanaConstants.kAdjustOffsetForScollToSent;
import static com.selvilia.japanesekanalibrary.data.kanaConstants.kWebContentTextColor_Normal;
import static com.selvilia.japanesekanalibrary.data.kanaConstants.kWebContentTextColor_Selected;
import static com.selvilia.japanesekanalibrary.data.kanaConstants.kWebContentTopMargin;
import static com.selvilia.oteklibrary2.OtekLib.convDpToPx;
import static com.selvilia.oteklibrary2.OtekLib.getScreenSizeInDp;

/**
 * Handles the play and settings buttons itself; the seek bar, the WebView and the media completion
 * event each have their own listener field below.
 */
public class songsFragment extends Fragment implements View.OnClickListener
{
    Button btnPlay, btnSetting;
    SeekBar seekBar;
    TextView txtCurrentTime,txtDurationTime;

    /**
     * Sentences of the loaded lessons in display order; each sentence's day value is matched
     * against an audio file's list position plus one.
     */
    final List<SentenceData> m_arraySentence = new ArrayList<SentenceData>();
    /**
     * Audio file records read for dialogue 1; their order fixes the file order on the shared
     * timeline.
     */
    final List<AudioData> m_arrayAudioData = new ArrayList<AudioData>();
    /**
     * Start of each audio file on the shared timeline in whole seconds, one entry per
     * m_arrayAudioData entry and at the same position; filled only by
     * AdjustAudioDurationAndSetTotalDuration.
     */
    final List<Integer> m_arrayStartTime = new ArrayList<Integer>();
    /**
     * Running sum of file durations in milliseconds while the start times are built.
     */
    int m_accumulatedTime = 0;
    /**
     * Usually the list position of the highlighted sentence in m_arraySentence (-1 if not found),
     * but the sentence-link handler stores a sentence sub-index here for delayedSetPlayerCurTime3.
     */
    int m_iCurSentNumber = 0;
    boolean m_bUpdateEnglishOnly = false;
    int m_ScreenWidth = 480;
    int m_ScreenHeight = 640;
    int m_iWebViewHeight = 0;

    /**
     * Key "day-paragraph-subIndex" of the highlighted sentence; it is the element the JavaScript
     * recolours back to normal on the next highlight, and onPageFinished resends it.
     */
    String m_sCurSentIndex = "0";

    /**
     * ID of the audio file currently loaded in the player; callers set it to "" to force
     * loadNewAudioIfNecessary to load.
     */
    String m_sCurAudioID = "";
    /**
     * List position of the current audio file, used to look up its start offset in
     * m_arrayStartTime.
     */
    int m_iCurAudioIndex = 0;
    /**
     * Length of the whole timeline in seconds; its integer part becomes the seek bar maximum.
     */
    double totalDuration = 0;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes made by
     * timer ticks do not trigger seeking.
     */
    boolean        m_touchseekbar = false;
    /**
     * Translation language last applied to the page; compared with the newly chosen one to decide
     * whether the page must be rebuilt.
     */
    int m_iTransLanguage = -1;

    GestureWebView myWebView;
    /**
     * Width cap in dp for the content column on a pad.
     */
    final int kMaxMainLayoutWidth = 520;
    FrameLayout mainFrameLayout;
    /**
     * Only x is set and read: the content column width in dp, used for the layout and for the HTML
     * header.
     */
    Point mainLayoutSize;

    /**
     * Set in onAttach, which runs before onCreateView, so code in onCreateView can use it.
     */
    Activity saveActivity = null;
    /**
     * Handler on the main thread that runs the delayed play, page-build and seek runnables;
     * onDestroy removes what is still pending.
     */
    private Handler mHandlerTime = new Handler();
    /**
     * Progress timer started by the three play runnables.
     */
    Timer songTimer;
    /**
     * Progress timer started by a sentence tap while playing and by a seek-bar drag while playing;
     * cancelled separately from songTimer.
     */
    Timer songTimer2;
    int m_iPageIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v;

        // Pads and phones use different layouts; btnSetting exists only in the pad layout, which
        // is why it is looked up only when isPad is set.
        if (isPad)
            v = inflater.inflate(R.layout.rhyming_song_pad, container, false);
        else
            v = inflater.inflate(R.layout.rhyming_song, container, false);

        Point screenSizeInDp = getScreenSizeInDp(getActivity());
        mainLayoutSize = new Point();

        // Pad width: in portrait the screen width capped at 520 dp, in landscape always 520 dp.
        // Example: a 600 dp portrait width gives 520, a 480 dp width gives 480.
        if (isPad)
        {
            if (screenSizeInDp.y > screenSizeInDp.x)
            {
                if (screenSizeInDp.x > kMaxMainLayoutWidth)
                    mainLayoutSize.x = kMaxMainLayoutWidth;
                else
                    mainLayoutSize.x = screenSizeInDp.x;
            }
            else
            {
                mainLayoutSize.x = kMaxMainLayoutWidth;
            }
        }
        else
            mainLayoutSize.x = screenSizeInDp.x; // make it full window size for phone

        mainFrameLayout = (FrameLayout) v.findViewById(R.id.mainFrameLayout);

        if (KanaUtilities.isPad)
        {
            // The frame's parent must be a LinearLayout, as the cast requires; the dp width is
            // converted to pixels before it is applied.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            params.width = convDpToPx(saveActivity, mainLayoutSize.x);
            mainFrameLayout.setLayoutParams(params);
        }

        new OtekLib(getActivity());

        if (isPad)
        {
            btnSetting = (Button) v.findViewById(R.id.btnSetting);
            btnSetting.setOnClickListener(this);
        }
        btnPlay = (Button) v.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);
        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        txtCurrentTime = (TextView)v.findViewById(R.id.txtCurrentTime);
        txtDurationTime = (TextView)v.findViewById(R.id.txtDurationTime);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(seekBarlistener);

        myWebView = (GestureWebView)v.findViewById(R.id.LessonDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);

        m_iTransLanguage = KanaUtilities.getTransLanguage(saveActivity);

        // 49.0 is the app header height
        m_iWebViewHeight = (int)(m_ScreenHeight-49.0-kAVControlPanelHeight);
        // AdjustAudioDurationAndSetTotalDuration only appends, so the list is cleared here to
        // avoid stacking a second set of start times when the view is recreated.
        m_arrayStartTime.clear();
        kanaDataAccess db = new kanaDataAccess(getActivity());

        final int kCurrentDialogueNo = 1;

        db.readAudioDatas(kCurrentDialogueNo, m_arrayAudioData);

        readSentences("1");

        m_iCurSentNumber = 0;
        // get(0) throws if the lesson yields no sentences; the key format "%d-%d-%d" must match
        // the one used by getIndexFromSentIndex and the page's element IDs.
        SentenceData sentenceData_temp = m_arraySentence.get(m_iCurSentNumber);
        String firstSentIndex = String.format("%d-%d-%d", sentenceData_temp.get_iDay(), sentenceData_temp.get_iParagraph(), sentenceData_temp.get_iSubIndex());

        // The page is built about 100 ms later, so the highlight sent by the next line reaches an
        // empty page; onPageFinished sends m_sCurSentIndex again once the page exists.
        loadAllSentLessonContent(false);
        scrollToNewSentence(firstSentIndex);
        loadNewAudioIfNecessary(m_iCurSentNumber);
        // Must run before any playback, because every progress tick and seek reads
        // m_arrayStartTime at m_iCurAudioIndex.
        AdjustAudioDurationAndSetTotalDuration();

        KanaUtilities kutil = new KanaUtilities();
        kutil.saveCurrentTabIndex(saveActivity);

        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public void onStop()
    {
        // Each stop rewinds to the start of the first file, so returning to the fragment begins
        // from the top.
        stopAllAudioActions();
        super.onStop();
    }

    /**
     * Finds the record with this ID to set m_iCurAudioIndex, then loads "<ID>.mp3" from the app
     * assets; if no record matches, the index keeps its old value.
     */
    private void loadAudioFile(String audioID)
    {

        for (int i = 0; i < m_arrayAudioData.size(); i++)
        {
            String tempAudioID = m_arrayAudioData.get(i).get_sAudioID();
            if (audioID.equals(tempAudioID))
            {
                m_iCurAudioIndex = i;
                break;
            }
        }

        String voiceFileName = audioID + ".mp3";
        m_sCurAudioID = audioID;

        KanaUtilities.setAssetVoiceFile(getActivity(), voiceFileName);
    }

    /**
     * Loads the audio of the sentence at list position sentNumber when its ID differs from
     * m_sCurAudioID. Returns 1 if a file was loaded, 0 otherwise. The position must be in range or
     * get throws.
     */
    private int loadNewAudioIfNecessary(int sentNumber)
    {
        SentenceData sentenceData_temp = m_arraySentence.get(sentNumber);

        if (sentenceData_temp.get_sAudioID() != m_sCurAudioID)
        {

            for (int i = 0; i < m_arrayAudioData.size(); i++)
            {
                String tempAudioID = m_arrayAudioData.get(i).get_sAudioID();
                if (tempAudioID.equals(sentenceData_temp.get_sAudioID()))
                {
                    m_iCurAudioIndex = i;
                    break;
                }
            }

            loadAudioFile(sentenceData_temp.get_sAudioID());
            return 1;
        }
        return 0;
    }

    private void stopAllAudioActions()
    {
        // Without an activity or window the views and player may no longer be usable, so nothing
        // is reset.
        if (getActivity() == null)
            return;
        if (getActivity().getWindow() == null)
            return;

        stopAudio();

        // Resets to file 0 and loads the file named "song" plus (index + 1), the naming used
        // wherever this class derives a file ID from an index.
        m_iCurAudioIndex = 0;
        m_iCurSentNumber = 0;
        seekBar.setProgress(0);
        txtCurrentTime.setText("0:00");
        btnPlay.setBackgroundResource(R.drawable.play);
        m_sCurAudioID = "song" + String.valueOf(m_iCurAudioIndex+1);
        loadAudioFile(m_sCurAudioID);
        // Highlights the sentence of the first file that covers time 0; if none covers it the key
        // is empty.
        String sentIndex = getSentIndexFromStartTime(m_iCurAudioIndex, 0);
        scrollToNewSentence(sentIndex);
        KanaUtilities.setAudioPosition(0);

        // Only songTimer is cancelled here; songTimer2 stops itself on its next tick once audio is
        // no longer playing.
        if (songTimer != null)
        {
            songTimer.cancel();
            songTimer.purge();
            songTimer = null;
        }
    }

    @Override
    public void onDestroy()
    {
        // Pending runnables and timers are cleared because they call getActivity() and touch
        // views, which fail once the fragment is gone.
        if (KanaUtilities.IsPlayingAudio())
            KanaUtilities.stopAudio();

        mHandlerTime.removeCallbacks(delayedShowSong);
        mHandlerTime.removeCallbacks(delayedSetPlayerCurTime);
        mHandlerTime.removeCallbacks(delayedSetPlayerCurTime2);
        mHandlerTime.removeCallbacks(delayedSetPlayerCurTime3);

        if (songTimer != null)
        {
            songTimer.cancel();
            songTimer.purge();
            songTimer = null;
        }
        if (songTimer2 != null)
        {
            songTimer2.cancel();
            songTimer2.purge();
            songTimer2 = null;
        }

        m_iCurAudioIndex = 0;
        txtCurrentTime.setText("0:00");
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.btnPlay)
        {
            clickPlay();
        }
        else if (viewId == R.id.btnSetting)
        {
            clickSetting();
        }
    }

    /**
     * The 2 ms post makes the toggle run from the handler queue rather than inside the click
     * callback.
     */
    private void clickPlay()
    {
        mHandlerTime.postDelayed(delayedSetPlayerCurTime2, 2);
    }

    /**
     * Clears the colour of the previous sentence, then colours and scrolls to the new one through
     * functions defined in the page; both calls are ignored if the page is not loaded yet.
     */
    private void scrollToNewSentence(String curSentIndex)
    {
        String js = String.format("SetSentColor(\"%s\", \"%s\")", m_sCurSentIndex, kWebContentTextColor_Normal);
        myWebView.loadUrl("javascript:" + js + ";");

        js = String.format("uiWebview_HighlightForElement2(\"%s\", \"%s\", %d)", curSentIndex, kWebContentTextColor_Selected, kAdjustOffsetForScollToSent);
        myWebView.loadUrl("javascript:" + js + ";");

        m_sCurSentIndex = curSentIndex;
        // m_iCurSentNumber becomes -1 when the key is empty or unknown, e.g. when a tick falls
        // between two sentences.
        m_iCurSentNumber = getIndexFromSentIndex(m_sCurSentIndex);
    }

    /**
     * Linear search for the list position whose "day-paragraph-subIndex" key equals sentIndex; -1
     * if none matches.
     */
    private int getIndexFromSentIndex(String sentIndex)
    {

        int index = -1;

        for (int i = 0; i < m_arraySentence.size(); i++)
        {
            SentenceData sentenceData_temp = m_arraySentence.get(i);

            String tempIndex = String.format("%d-%d-%d", sentenceData_temp.get_iDay(), sentenceData_temp.get_iParagraph(), sentenceData_temp.get_iSubIndex());
            if (sentIndex.equals(tempIndex) == true)
            {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Returns the last file whose start second is at or before time. Example: start times [0, 95,
     * 180] and time 130 give 1; a time below every start keeps curAudioIndex.
     */
    private int getAudioIndexFromStartTime(int curAudioIndex, int time)
    {

        int index = curAudioIndex;
        for (int i = m_arrayStartTime.size() - 1; i >= 0; i--)
        {
            if (time >= m_arrayStartTime.get(i))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the key of the first sentence of file curAudioIndex whose start and end, in
     * milliseconds, enclose time in milliseconds, or an empty string when no sentence covers it.
     */
    private String getSentIndexFromStartTime(int curAudioIndex, int time)
    {
        String sIndex = "";

        for (int i = 0; i < m_arraySentence.size(); i++)
        {
            SentenceData sentenceData_temp = m_arraySentence.get(i);

            int day = sentenceData_temp.get_iDay();
            int startTime = sentenceData_temp.get_iStartTime();
            int endTime = sentenceData_temp.get_iEndTime();

            if (curAudioIndex + 1 == day) {
                if (startTime <= time && time <= endTime) {
                    sIndex = String.format("%d-%d-%d", sentenceData_temp.get_iDay(), sentenceData_temp.get_iParagraph(), sentenceData_temp.get_iSubIndex());
                    Log.v("getSentIndexFromStartTime", sIndex);
                    break;
                }
            }
        }

        return sIndex;
    }

    /**
     * Start time in milliseconds of the sentence of file curAudioIndex with this sub-index; 0 when
     * none matches, so playback then begins at the file's start.
     */
    private int getSentStartTime(int curAudioIndex, int subIndex)
    {
        int time = 0;

        for (int i = 0; i < m_arraySentence.size(); i++)
        {
            SentenceData sentenceData_temp = m_arraySentence.get(i);

            int day = sentenceData_temp.get_iDay();
            int tempSubIndex = sentenceData_temp.get_iSubIndex();

            if (curAudioIndex + 1 == day && subIndex == tempSubIndex)
            {
                time = sentenceData_temp.get_iStartTime();
                break;
            }
        }

        return time;
    }

    /**
     * Scans backwards for the last sentence of file curAudioIndex starting at or before time in
     * ms. Returns the file's first sentence when none does, as in its opening seconds.
     */
    private int getSentIndexNumberFromStartTime(int curAudioIndex, int time)
    {

        // Example: if file 1's sentences start at 0, 4000 and 9000 ms, a time of 6500 returns the
        // position of the 4000 ms sentence.
        int index = getIndexFromNextAudio(curAudioIndex);

        for (int i = m_arraySentence.size() - 1; i >= 0; i--)
        {
            SentenceData sentenceData_temp = m_arraySentence.get(i);

            int day = sentenceData_temp.get_iDay();
            int startTime = sentenceData_temp.get_iStartTime();

            if (curAudioIndex + 1 == day)
            {
                if (startTime <= time)
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns the list position of the first sentence belonging to file curAudioIndex, or -1 if it
     * has none; used after the index moves on to the next file.
     */
    private int getIndexFromNextAudio(int curAudioIndex)
    {

        int index = -1;

        for (int i = 0; i < m_arraySentence.size(); i++)
        {
            SentenceData sentenceData_temp = m_arraySentence.get(i);

            int day = sentenceData_temp.get_iDay();

            if (day == curAudioIndex + 1)
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Builds m_arrayStartTime, copies each original duration into the working duration, and sets
     * the total time label and the seek bar range.
     */
    private void AdjustAudioDurationAndSetTotalDuration()
    {
        m_accumulatedTime = 0;
        totalDuration = 0;

        for (int i = 0; i < m_arrayAudioData.size(); i++)
        {
            AudioData audioData_temp = m_arrayAudioData.get(i);

            double newDuration = 0;

            double originalDuration = audioData_temp.get_iOriginalDuration();

            newDuration = originalDuration;

            // Start times are truncated to whole seconds. Example: durations 95400 and 85500 ms
            // give starts 0 and 95, and a total of 180.9 s shown as "3:00" with a seek bar max of
            // 180.
            m_arrayStartTime.add(m_accumulatedTime / 1000);
            audioData_temp.set_iDuration((int) newDuration);
            // The compound assignment narrows the double sum back into the int field.
            m_accumulatedTime += newDuration;
        }

        totalDuration = m_accumulatedTime / 1000.0f;
        txtDurationTime.setText(String.format("%d:%02d", (int) totalDuration / 60, (int) totalDuration % 60));

        // The seek bar is updated through a post from the UI thread, so the change is applied on
        // the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                txtCurrentTime.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        seekBar.setMax((int) totalDuration);
                        seekBar.setProgress(0);
                    }
                });

            }

        });
    }


    /**
     * Play/pause toggle that plays from the player's current position without seeking; used by the
     * completion listener to start the next file from its beginning.
     */
    private final Runnable delayedSetPlayerCurTime = new Runnable() {
        public void run() {
            if (IsPlayingAudio()) // ready to pause mode
            {
                pauseAudio();
                btnPlay.setBackgroundResource(R.drawable.play);
            } else // play-mode
            {

                // Sets the completion listener before each start so that reaching a file's end
                // moves on through finishPlaying.
                btnPlay.setBackgroundResource(R.drawable.pause);
                setAudioCompletionListener(finishPlaying);
                playAudio();

                if (songTimer != null) {
                    songTimer.cancel();
                    songTimer.purge();
                    songTimer = null;
                }
                // Each tick, once a second, runs on the UI thread; it stops its own timer as soon
                // as audio is not playing, so a pause ends the updates.
                songTimer = new Timer();
                songTimer
                        .scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                if (IsPlayingAudio()) {
                                                    txtCurrentTime.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            int pos = getCurrentPosition();
                                                            // Global time = player position in seconds plus the
                                                            // file's start. Example: file start 95 s and
                                                            // position 12500 ms give 107.5 s, shown as "1:47"
                                                            // with progress 107.
                                                            float curTime = (pos / 1000.0f) + m_arrayStartTime.get(m_iCurAudioIndex);

                                                            txtCurrentTime.setText(String.format("%d:%02d", (int) curTime / 60, (int) curTime % 60));
                                                            seekBar.setProgress((int) curTime);
                                                            // The sentence is looked up with the position in
                                                            // milliseconds within the current file, not with the
                                                            // global time.
                                                            String curSent = getSentIndexFromStartTime(m_iCurAudioIndex, pos);
                                                            scrollToNewSentence(curSent);
                                                        }
                                                    });
                                                } else {
                                                    if (songTimer != null) {
                                                        songTimer.cancel();
                                                        songTimer.purge();
                                                        songTimer = null;
                                                    }
                                                }
                                            }// public void run()
                                        }); // runOnUiThread
                            }
                        }, 0, 1000);
            }
        }
    };

    /**
     * Play/pause toggle used by the play button; on play it seeks to the seek bar value minus the
     * current file's start, so playback resumes where the bar points.
     */
    private final Runnable delayedSetPlayerCurTime2 = new Runnable() {
        public void run() {
            if (IsPlayingAudio()) // ready to pause mode
            {
                pauseAudio();
                btnPlay.setBackgroundResource(R.drawable.play);
            } else // play-mode
            {
                btnPlay.setBackgroundResource(R.drawable.pause);
                setAudioCompletionListener(finishPlaying);
                // The offset is in whole seconds, as in every setAudioPosition call in this class.
                // Example: bar at 130 s in a file starting at 95 s seeks to 35.
                setAudioPosition(seekBar.getProgress() - m_arrayStartTime.get(m_iCurAudioIndex));
                playAudio();

                if (songTimer != null) {
                    songTimer.cancel();
                    songTimer.purge();
                    songTimer = null;
                }
                songTimer = new Timer();
                songTimer
                        .scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {


                                                if (IsPlayingAudio()) {
                                                    txtCurrentTime.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            int pos = getCurrentPosition();
                                                            float curTime = (pos / 1000.0f) + m_arrayStartTime.get(m_iCurAudioIndex);

                                                            txtCurrentTime.setText(String.format("%d:%02d", (int) curTime / 60, (int) curTime % 60));
                                                            seekBar.setProgress((int) curTime);
                                                            String curSent = getSentIndexFromStartTime(m_iCurAudioIndex, pos);
                                                            scrollToNewSentence(curSent);
                                                        }
                                                    });
                                                } else {
                                                    if (songTimer != null) {
                                                        songTimer.cancel();
                                                        songTimer.purge();
                                                        songTimer = null;
                                                    }
                                                }
                                            }// public void run()
                                        }); // runOnUiThread
                            }
                        }, 0, 1000);
            }
        }
    };

    /**
     * Play/pause toggle used after a sentence tap; on play it seeks to the start of the tapped
     * sentence in the current file.
     */
    private final Runnable delayedSetPlayerCurTime3 = new Runnable() {
        public void run() {
            if (IsPlayingAudio()) // ready to pause mode
            {
                pauseAudio();
                btnPlay.setBackgroundResource(R.drawable.play);
            } else // play-mode
            {

                btnPlay.setBackgroundResource(R.drawable.pause);
                if (songTimer != null) {
                    songTimer.cancel();
                    songTimer.purge();
                    songTimer = null;
                }
                setAudioCompletionListener(finishPlaying);
                // m_iCurSentNumber holds a sub-index here, and the millisecond start is divided by
                // 1000 to get whole seconds.
                setAudioPosition(getSentStartTime(m_iCurAudioIndex, m_iCurSentNumber) / 1000);
                playAudio();
                songTimer = new Timer();
                songTimer
                        .scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {


                                                if (IsPlayingAudio()) {
                                                    txtCurrentTime.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            int pos = getCurrentPosition();
                                                            float curTime = (pos / 1000.0f) + m_arrayStartTime.get(m_iCurAudioIndex);

                                                            txtCurrentTime.setText(String.format("%d:%02d", (int) curTime / 60, (int) curTime % 60));
                                                            seekBar.setProgress((int) curTime);
                                                            String curSent = getSentIndexFromStartTime(m_iCurAudioIndex, pos);
                                                            scrollToNewSentence(curSent);

                                                        }
                                                    });
                                                } else {
                                                    if (songTimer != null) {
                                                        songTimer.cancel();
                                                        songTimer.purge();
                                                        songTimer = null;
                                                    }
                                                }
                                            }// public void run()
                                        }); // runOnUiThread
                            }
                        }, 0, 1000);
            }
        }
    };

    /**
     * After the last file the timeline rewinds to the first file and stops; after any other file
     * the next file is loaded and played from its start.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (m_iCurAudioIndex == m_arrayAudioData.size() - 1) {
                m_iCurAudioIndex = 0;
                seekBar.setProgress(0);
                txtCurrentTime.setText("0:00");
                btnPlay.setBackgroundResource(R.drawable.play);
                m_sCurAudioID = "song" + String.valueOf(m_iCurAudioIndex + 1);
                loadAudioFile(m_sCurAudioID);
                // The sentence covering time 0 of the first file is highlighted so the page shows
                // the rewound position.
                String sentIndex = getSentIndexFromStartTime(m_iCurAudioIndex, 0);
                scrollToNewSentence(sentIndex);

            } else if (m_iCurAudioIndex < m_arrayAudioData.size()) {
                m_iCurAudioIndex += 1;
                m_iCurSentNumber = getIndexFromNextAudio(m_iCurAudioIndex);
                // Clearing the ID makes loadNewAudioIfNecessary load the next file's audio.
                m_sCurAudioID = "";
                loadNewAudioIfNecessary(m_iCurSentNumber);
                // delayedSetPlayerCurTime plays without seeking, so the new file starts at its
                // beginning.
                mHandlerTime.postDelayed(delayedSetPlayerCurTime, 2);
            }
        }
    };

    /**
     * Builds the whole song page as HTML from the sentence list and loads it into the WebView.
     */
    private final Runnable delayedShowSong = new Runnable() {
        public void run() {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);

            Point size = new Point();
            display.getSize(size);
            int realWidth = size.x;
            int realHeight = size.y;

            m_ScreenWidth = (int) (realWidth / metrics.density);
            m_iWebViewHeight = (int) (realHeight / metrics.density);

            // The second pair of assignments keeps the display size in pixels, so that is the
            // height passed to CreateHtmlHead.
            m_ScreenWidth = realWidth;
            m_iWebViewHeight = realHeight;

            String htmlHead = "";
            // The header uses the content column width in dp and the page style, header template
            // and background image given here.
            htmlHead = htmlHead + CreateHtmlHead(saveActivity, mainLayoutSize.x, m_iWebViewHeight, 0, 0, kWebContentTopMargin, "images/lesson_ipad.png", "songstyle", "song-header-template.htm");

            String htmlMain = "";

            getTextFromFileInResource("sentence-template.htm", saveActivity);

            int prevParagraph = -1;
            int prevDay = -1;
            for (int i = 0; i < m_arraySentence.size(); i++)
            {
                SentenceData sentenceData_temp = m_arraySentence.get(i);

                String sentenceContent = "";
                String engSentence = "";
                String sentClass = "";

                // A sub-index of 0 marks a song title, which uses its own template and gets a
                // 22-pixel spacer before it unless it is the first entry.
                String curTemplate = "sentence-template.htm";
                if (sentenceData_temp.get_iSubIndex() == 0)
                {
                    curTemplate = "song-title-template.htm";
                    if (i > 0)
                        htmlMain = htmlMain + "<table><tr><td height=\"22\"></td></tr></table>\n";
                }

                String templateSentence = getTextFromFileInResource(curTemplate, saveActivity);
                if (isPad)
                    sentClass = "SENT_TABLET";
                else
                    sentClass = "SENT";
                templateSentence = templateSentence.replace("%SENT_CLASS", sentClass);

                // Sentences with no text add no content; only the spacer after a title can still
                // be added for them.
                if (sentenceData_temp.get_sEngSent().length() > 0)
                {
                    if (sentenceData_temp.get_sEngSpeaker().length() > 0)
                        engSentence = sentenceData_temp.get_sEngSpeaker() + " " + sentenceData_temp.get_sEngSent();
                    else
                        engSentence = sentenceData_temp.get_sEngSent();

                    // The numeric placeholders are filled before the sentence and translation text
                    // are inserted, so those tokens appearing in the text stay untouched by them.
                    sentenceContent = templateSentence.replace("%day", String.format("%d", sentenceData_temp.get_iDay()));
                    sentenceContent = sentenceContent.replace("%para", String.format("%d", sentenceData_temp.get_iParagraph()));
                    sentenceContent = sentenceContent.replace("%subindex", String.format("%d", sentenceData_temp.get_iSubIndex()));
                    sentenceContent = sentenceContent.replace("%sentence", engSentence);
                    sentenceContent = sentenceContent.replace("%translation", sentenceData_temp.get_sChiSent());

                    // The first sentence of a new paragraph within the same day, other than
                    // sub-index 1, starts on a new line; later sentences of the same paragraph are
                    // separated by a non-breaking space.
                    if (sentenceData_temp.get_iParagraph() != prevParagraph || sentenceData_temp.get_iDay() != prevDay)
                    {
                        if (prevParagraph != -1)
                        {
                            if (sentenceData_temp.get_iSubIndex() == 1)
                            {}
                            else if (sentenceData_temp.get_iDay() != prevDay)
                            {
                            }
                            else
                            {
                                htmlMain = htmlMain + "<br/>";
                            }
                        }
                        prevParagraph = sentenceData_temp.get_iParagraph();
                        prevDay = sentenceData_temp.get_iDay();
                    }
                    else
                    {
                        htmlMain = htmlMain + "&nbsp;";
                    }
                }

                htmlMain = htmlMain + sentenceContent;
                // Each title is followed by an 8-pixel spacer table.
                if (sentenceData_temp.get_iSubIndex() == 0)
                {
                    htmlMain = htmlMain + "<table><tr><td height=\"8\"></td></tr></table>\n";
                }

            }

            htmlMain = htmlHead + htmlMain;
            htmlMain = htmlMain + "<table><tr><td height=\"8\"></td></tr></table>\n";
            htmlMain = htmlMain + "</body></html>";

            // The asset base URL lets relative paths such as images/lesson_ipad.png load from the
            // app's assets.
            myWebView.loadDataWithBaseURL("file:///android_asset/", htmlMain, "text/html", "utf-8", null);
            myWebView.setBackgroundColor(0x00000000);
        }
    };

    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The page loads after the highlight was sent, so the current sentence is sent again.
            scrollToNewSentence(m_sCurSentIndex);
        }

        // Links of the form "sent:day-paragraph-subIndex" jump playback to that sentence; other
        // URLs are loaded into the same WebView, and true is always returned.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean bProcessed = false;

            if (url.startsWith("sent:")) {
                String msg = url.split(":")[1];
                String ss[] = msg.split("-");

                // At least three parts are needed; the paragraph part is ignored, and
                // Integer.parseInt throws if the day or sub-index part is not a number.
                if (ss.length > 2) {
                    int day = Integer.parseInt(ss[0]);
                    int subIndex = Integer.parseInt(ss[2]);

                    if (songTimer2 != null) {
                        songTimer2.cancel();
                        songTimer2.purge();
                        songTimer2 = null;
                    }

                    // When audio is playing, both timers are stopped and the tapped file is loaded
                    // before delayedSetPlayerCurTime3 seeks to the sentence and plays, with
                    // songTimer2 updating the display.
                    if (IsPlayingAudio()) {
                        stopAudio();
                        if (songTimer != null) {
                            songTimer.cancel();
                            songTimer.purge();
                            songTimer = null;
                        }
                        m_iCurAudioIndex = day - 1;
                        // The sub-index, not a list position, is stored; delayedSetPlayerCurTime3
                        // passes it to getSentStartTime, and the next highlight replaces it with a
                        // list position.
                        m_iCurSentNumber = subIndex;
                        m_sCurAudioID = "song" + String.valueOf(day);
                        loadAudioFile(m_sCurAudioID);
                        mHandlerTime.postDelayed(delayedSetPlayerCurTime3, 2);
                        songTimer2 = new Timer();
                        songTimer2.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {


                                                if (IsPlayingAudio()) {
                                                    txtCurrentTime.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            int pos = getCurrentPosition();
                                                            float curTime = (pos / 1000.0f) + m_arrayStartTime.get(m_iCurAudioIndex);

                                                            txtCurrentTime.setText(String.format("%d:%02d", (int) curTime / 60, (int) curTime % 60));
                                                            seekBar.setProgress((int) curTime);
                                                            String curSent = getSentIndexFromStartTime(m_iCurAudioIndex, pos);
                                                            scrollToNewSentence(curSent);

                                                        }
                                                    });
                                                } else {
                                                    if (songTimer2 != null) {
                                                        songTimer2.cancel();
                                                        songTimer2.purge();
                                                        songTimer2 = null;
                                                    }
                                                }
                                            }// public void run()
                                        }); // runOnUiThread
                            }
                        }, 0, 1000);
                    } else {
                        // When not playing, the same file load and delayed play happen, and the
                        // progress updates come from the songTimer started by
                        // delayedSetPlayerCurTime3.
                        m_iCurAudioIndex = day - 1;
                        m_iCurSentNumber = subIndex;
                        m_sCurAudioID = "song" + String.valueOf(day);
                        loadAudioFile(m_sCurAudioID);
                        mHandlerTime.postDelayed(delayedSetPlayerCurTime3, 2);

                    }
                }
                bProcessed = true;
            }
            if (bProcessed == false) {
                view.loadUrl(url);
            }
            return true;
        }
    };

    /**
     * Defers the page build by 100 ms through the handler; the flag is stored before the build is
     * posted.
     */
    private void loadAllSentLessonContent(boolean _bUpdateEnglishOnly)
    {
        m_bUpdateEnglishOnly = _bUpdateEnglishOnly;
        mHandlerTime.postDelayed(delayedShowSong, 100);
    }

    /**
     * Maps a drag on the shared timeline to an audio file and an offset within it, and either
     * continues playback there or only moves the display.
     */
    SeekBar.OnSeekBarChangeListener seekBarlistener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
            m_touchseekbar = false;
        }
        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            m_touchseekbar = true;
        }
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
        {
            // Only user drags seek; progress set by timer ticks arrives while the flag is false
            // and is ignored.
            if(m_touchseekbar)
            {
                if (songTimer2 != null)
                {
                    songTimer2.cancel();
                    songTimer2.purge();
                    songTimer2 = null;
                }


                if (IsPlayingAudio())
                {
                    pauseAudio();

                    int newAudioPos = seekBar.getProgress();
                    // The bar value is in global seconds; the matching file comes from the
                    // start-time table.
                    int newAudioIndex = getAudioIndexFromStartTime(m_iCurAudioIndex, newAudioPos);

                    if (newAudioIndex != m_iCurAudioIndex)
                    {
                        stopAudio();
                        if (songTimer != null)
                        {
                            songTimer.cancel();
                            songTimer.purge();
                            songTimer = null;
                        }

                        m_iCurAudioIndex = newAudioIndex;
                        // Offset within the new file in milliseconds. Example: starts [0, 95, 180]
                        // and bar 130 give file 1 and (130 - 95) * 1000 = 35000.
                        int newtime = (newAudioPos - m_arrayStartTime.get(m_iCurAudioIndex)) * 1000;
                        int newSentNumber = getSentIndexNumberFromStartTime(m_iCurAudioIndex, newtime);

                        // Clearing the ID forces loadNewAudioIfNecessary to load the file of
                        // newSentNumber, which lies in the new file's range.
                        m_iCurSentNumber = getIndexFromNextAudio(m_iCurAudioIndex);
                        m_sCurAudioID = "";
                        loadNewAudioIfNecessary(newSentNumber);

                        // delayedSetPlayerCurTime2 seeks to the bar position within the new file
                        // and plays it.
                        mHandlerTime.postDelayed(delayedSetPlayerCurTime2, 2);
                    }
                    else
                    {
                        // Within the same file only a seek to the new offset in seconds and a
                        // resume are needed.
                        setAudioPosition(seekBar.getProgress() - m_arrayStartTime.get(m_iCurAudioIndex));
                        playAudio();
                    }

                    // A new songTimer2 is started each time this branch runs; the previous one was
                    // cancelled at the start of the drag handling.
                    songTimer2 = new Timer();
                    songTimer2.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {

                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override public void run() {

                                            if (IsPlayingAudio())
                                            {
                                                txtCurrentTime.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int pos = getCurrentPosition();
                                                        float curTime = (pos / 1000.0f) + m_arrayStartTime.get(m_iCurAudioIndex);

                                                        txtCurrentTime.setText(String.format("%d:%02d", (int)curTime / 60, (int)curTime % 60));
                                                        seekBar.setProgress((int)curTime);
                                                        String curSent = getSentIndexFromStartTime(m_iCurAudioIndex, pos);
                                                        scrollToNewSentence(curSent);

                                                    }
                                                });
                                            }
                                            else
                                            {
                                                if (songTimer2 != null)
                                                {
                                                    songTimer2.cancel();
                                                    songTimer2.purge();
                                                    songTimer2 = null;
                                                }
                                            }
                                        }// public void run()
                                    }); // runOnUiThread
                        }
                    }, 0, 1000);
                }
                else
                {
                    // While paused only the display moves; a file change loads the new audio, and
                    // the next play seeks to the bar value through delayedSetPlayerCurTime2.
                    int newAudioPos = seekBar.getProgress();
                    int newAudioIndex = getAudioIndexFromStartTime(m_iCurAudioIndex, newAudioPos);

                    if (newAudioIndex != m_iCurAudioIndex)
                    {
                        m_iCurAudioIndex = newAudioIndex;
                        int newtime = (newAudioPos - m_arrayStartTime.get(m_iCurAudioIndex)) * 1000;
                        int newSentNumber = getSentIndexNumberFromStartTime(m_iCurAudioIndex, newtime);
                        m_iCurSentNumber = newSentNumber;
                        m_sCurAudioID = "song" + String.valueOf(m_iCurAudioIndex+1);
                        loadAudioFile(m_sCurAudioID);
                    }
                    else
                    {
                        setAudioPosition(seekBar.getProgress() - m_arrayStartTime.get(m_iCurAudioIndex));
                    }

                    // seekTo is asynchronous: the player may still report the old position here.
                    int time = (newAudioPos - m_arrayStartTime.get(m_iCurAudioIndex)) * 1000;
                    // This works out to the bar value itself, e.g. 130 s shown as "2:10", while
                    // the sentence lookup uses the millisecond offset within the file.
                    float curTime = (time / 1000.0f) + m_arrayStartTime.get(m_iCurAudioIndex);

                    txtCurrentTime.setText(String.format("%d:%02d", (int)curTime / 60, (int)curTime % 60));
                    seekBar.setProgress((int)curTime);
                    String curSent = getSentIndexFromStartTime(m_iCurAudioIndex, time);
                    scrollToNewSentence(curSent);
                }
            }
        }
    };
    /**
     * Reads the sentences of the given lessons into m_arraySentence using the stored translation
     * language.
     */
    private void readSentences(String strLessons)
    {
        kanaDataAccess db = new kanaDataAccess(getActivity());
        db.readSentencesByLessons(strLessons, m_arraySentence, KanaUtilities.getTransLanguage(getActivity()));
    }

    /**
     * Dialog that treats a touch outside it as a tap on its Done button and consumes every touch
     * event.
     */
    public class CustomDialog extends Dialog
    {
        public CustomDialog(Context context)
        {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (MotionEvent.ACTION_OUTSIDE == event.getAction())
            {
                // Looks the button up in settingDialog, so this relies on that field referring to
                // the dialog being shown.
                Button btnDone = (Button)settingDialog.findViewById(R.id.btnDone);
                btnDone.performClick();
            }
            return true;
        }
    }

    private CustomDialog settingDialog;

    private View.OnClickListener clickDialogCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            settingDialog.dismiss();
        }
    };

    /**
     * Saves the auto-play and translation choices and, when the language changed, stops playback
     * and rebuilds the page.
     */
    private View.OnClickListener clickDialogOk = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Boolean bAutoPlayNext = ((ToggleButton) settingDialog.findViewById(R.id.switchAutoPlayNext)).isChecked();
            KanaUtilities.setAutoPlayNext(saveActivity, bAutoPlayNext);

            SegmentedRadioGroup segment = (SegmentedRadioGroup) settingDialog.findViewById(R.id.answerDisplaySegment);
            int transLanguage;
            // Simplified Chinese maps to 3 and English to 1; any other selection maps to 2.
            if (segment.getCheckedRadioButtonId() == R.id.btnChineseSimplified)
                transLanguage = 3;
            else if (segment.getCheckedRadioButtonId() == R.id.btnEnglish)
                transLanguage = 1;
            else
                transLanguage = 2;
            KanaUtilities.setTransLanguage(saveActivity, transLanguage);

            settingDialog.dismiss();

            // Audio is reset before the sentences are reread and the page rebuilt, so the
            // highlight and player start again from file 0.
            if (transLanguage != m_iTransLanguage)
            {
                stopAllAudioActions();
                m_iTransLanguage = transLanguage;
                readSentences("1");
                loadAllSentLessonContent(false);
            }
        }
    };

    /**
     * Opens SettingFragmentTablet as a dialog and reacts to its result codes through a
     * ResultReceiver.
     */
    private void clickSetting()
    {
        // Takes the stored language as the baseline, so result code 1 rebuilds the page only if
        // the settings changed it.
        m_iTransLanguage = KanaUtilities.m_iTransLanguage;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();

        Bundle bundle = new Bundle();
        // The receiver's Handler is created on the calling thread, so onReceiveResult runs there.
        bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // receives result from settings changes
                if (resultCode == 1)
                {
                    if (m_iTransLanguage != KanaUtilities.m_iTransLanguage)
                    {
                        stopAllAudioActions();
                        m_iTransLanguage = KanaUtilities.m_iTransLanguage;
                        readSentences("1");
                        loadAllSentLessonContent(false);
                    }
                }

                // Codes 3 and 4 forward the purchase commands to the activity, which must
                // implement DataPassListener or the cast throws.
                if (resultCode == 3)
                    ((DataPassListener)saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
                if (resultCode == 4)
                    ((DataPassListener)saveActivity).passData("LessonFragment", "", "RESTORE_PURCHASE", "0", null);
            }
        });
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
    }
}
