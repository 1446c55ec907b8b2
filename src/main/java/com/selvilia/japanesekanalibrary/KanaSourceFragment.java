/*
 * Shows a full-window dialog with an HTML page built from the kanahistory.htm asset, and plays a
 * kana's voice when a "vid:" link in that page is tapped. onAttach keeps the activity.
 * onCreateView measures the screen width in dp and posts a task that fills the page's placeholders
 * 100 ms later, and onDestroy removes that task. A tapped voice link is looked up through
 * kanaDataAccess and played on the shared player in KanaUtilities. Both onStop and the completion
 * listener stop that player.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selvilia.japanesekanalibrary.data.KanaData;
import com.selvilia.oteklibrary2.GestureWebView;

import java.util.ArrayList;
import java.util.List;

public class KanaSourceFragment extends DialogFragment implements View.OnClickListener {
    Button btnBack;

    private Handler mHandlerTime = new Handler();
    boolean m_bShowWaiting = false;
    int m_iSoundType = 1;
    int m_ViewWidth = 0;
    GestureWebView myWebView;
    Activity saveActivity = null;

    static KanaSourceFragment newInstance() {
        return new KanaSourceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kana_source,
                container, false);

        // requestFeature must run before the dialog's content view is set, and that happens only
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // saveActivity is set in onAttach, which runs before onCreateView.
            getDialog().getWindow().setStatusBarColor(
                    ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }


        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        myWebView = (GestureWebView) rootView.findViewById(R.id.LessonDetail);
        myWebView.setWebViewClient(mWebClient);

        DisplayMetrics metrics = new DisplayMetrics();

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        float logicalDensity = metrics.density;


        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Converts the width to dp for the page: a display 1080 px wide at density 3.0 gives 360.
        m_ViewWidth = (int) (width / logicalDensity);

        // Does not load the page here; it posts delayedShowKanaTable to run on the main thread
        // about 100 ms later.
        showKanaTable(m_iSoundType);


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        saveActivity = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack)
            clickBack();
    }

    private void clickBack()
    {
        getDialog().dismiss();
    }

    @Override
    public void onStop() {

        KanaUtilities.stopAudio();

        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Removes a page load that is still pending, so it cannot run after the fragment is
        // destroyed, when getActivity() would return null.
        mHandlerTime.removeCallbacks(delayedShowKanaTable);

        super.onDestroy();
    }

    /**
     * Reads the page template from assets and fills its placeholders with the screen width in dp,
     * the localized section titles and font sizes, then shows the result in myWebView.
     */
    private final Runnable delayedShowKanaTable = new Runnable() {
        @Override
        public void run() {

            String strReading = KanaUtilities.getTextFromFileInResource("kanahistory.htm", getActivity());

            // String.replace swaps every occurrence of the placeholder, not just the first.
            strReading = strReading.replace("%screenwidth", String.format("%d", m_ViewWidth));
            strReading = strReading.replace("%reading", getActivity().getString(R.string.ReadingKey));
            strReading = strReading.replace("%hiragana", getActivity().getString(R.string.HiraganaKey));
            strReading = strReading.replace("%history", getActivity().getString(R.string.CharacterHistoryKey));
            strReading = strReading.replace("%katakana", getActivity().getString(R.string.KatakanaKey));

            // Tablets get larger text: title 16 and body 17, against 13 and 16 on other devices.
            if (KanaUtilities.isPad) {
                if (KanaUtilities.m_iDispLanguage == 1)
                    strReading = strReading.replace("%titlefont", "16");
                else
                    strReading = strReading.replace("%titlefont", "16");

                strReading = strReading.replace("%fontsize", "17");
            }
            else {
                if (KanaUtilities.m_iDispLanguage == 1)
                    strReading = strReading.replace("%titlefont", "13");
                else
                    strReading = strReading.replace("%titlefont", "13");

                strReading = strReading.replace("%fontsize", "16");
            }

            // The asset base URL makes relative links and images in the page load from the app's
            // assets. A background color of 0 is fully transparent.
            myWebView.loadDataWithBaseURL("file:///android_asset/", strReading, "text/html", "utf-8", null);
            myWebView.setBackgroundColor(0);

        }

    };

    private void showKanaTable(int soundType) {

        m_bShowWaiting = true;
        m_iSoundType = soundType;

        mHandlerTime.postDelayed(delayedShowKanaTable, 100);

    }

    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg) {
            stopAllAudioActions();
        }
    };

    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // "vid:<kana id>" links play the voice of that kana
            if(url.startsWith("vid:")) {

                stopAllAudioActions();

                // For "vid:12" the split gives {"vid", "12"}, so strlist[1] is the kana ID.
                String[] strlist = url.split(":");

                kanaDataAccess kanaDataAcc = new kanaDataAccess(saveActivity);
                String kanaID = strlist[1];
                List<KanaData> list = new ArrayList<>();
                kanaDataAcc.readKanasByKanaIDs(kanaID, list);
                // Nothing plays when no kana matches the ID, but the link is consumed either way.
                if (list.size() > 0) {
                    KanaData kanadata = list.get(0);
                    readAndSetVoiceFile(kanadata.get_sAudioID());

                    // The listener is set after readAndSetVoiceFile because that call releases the
                    // old shared player and makes a new one. A listener set earlier would be lost.
                    // If the voice file was not found there is no player, and this call and
                    // playAudio do nothing.
                    KanaUtilities.setAudioCompletionListener(finishPlaying);

                    KanaUtilities.playAudio();
                }
                return true;
            }
            else {
                // Other URLs load in this same WebView and do not open an external browser.
                view.loadUrl(url);
                return true;
            }
        }

    };

    private String readAndSetVoiceFile(String audio_id)
    {
        // Every kana's voice uses the same file name, audio_file.m4a. The voice data for audio_id
        // is written there, the shared player is prepared on it, and the full path under FILE_PATH
        // is returned.
        kanaDataAccess kanaDataAcc = new kanaDataAccess(saveActivity);
        String filename = "audio_file.m4a";

        kanaDataAcc.getVoiceData(audio_id, 2, filename);
        KanaUtilities.setVoiceFile(saveActivity, filename);
        return KanaUtilities.FILE_PATH + filename;

    }

    private void stopAllAudioActions()
    {
        KanaUtilities.stopAudio();
    }
}
