/*
 * Shows one word entry as a full-screen HTML page and plays the word's audio. onCreateView reads
 * the "sTags" argument, sets up the web view and builds the page through showWebContent. It then
 * schedules delayedRead for 500 ms later to fetch and play the clip. showWebContent fills
 * m_WordData, which delayedRead reads afterwards, so the page must be built first. Tapping a
 * "vid:" link, the Back button, the end of a clip and onDestroy all pass through
 * stopAllAudioActions, which cancels the pending read and stops the player shared in
 * KanaUtilities.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.oteklibrary2.GestureWebView;

public class kanaWordDialogFragment extends DialogFragment implements
		View.OnClickListener {
	
	static kanaWordDialogFragment newInstance() {
		return new kanaWordDialogFragment();
	}

	Button btnBack;
	GestureWebView myWebView;
	WordData m_WordData;
	private String m_sTags;
	
	private Handler mDelayedReadHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.kana_word, container, false);
		
		// Removing the title here works because DialogFragment only attaches the content view
		// after onCreateView returns, and requestFeature fails once content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// status bar colouring needs API 21
		if (Build.VERSION.SDK_INT >= 21) {
			getDialog().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// saveActivity is already set here because onAttach runs before onCreateView.
			getDialog().getWindow().setStatusBarColor(
					ContextCompat.getColor(saveActivity,
							R.color.top_bar_background));
		}
		
		Bundle bundle = getArguments();
	    if(bundle != null){
	      // Without an "sTags" argument, m_sTags stays null and is passed to readWordData as it
	      // is.
	      m_sTags = bundle.getString("sTags");
	    }
		
		btnBack = (Button) v.findViewById(R.id.BtnBack);
		btnBack.setOnClickListener(this);

		myWebView = (GestureWebView) v.findViewById(R.id.LessonDetail);		
		WebSettings msettings = myWebView.getSettings();
		msettings.setJavaScriptEnabled(true);
		msettings.setDomStorageEnabled(true);
		myWebView.setWebViewClient(mWebClient);

		// WebChome Client to handle Alerts, etc.
		final WebChromeClient myWebChromeClient = new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		};
		myWebView.setWebChromeClient(myWebChromeClient);

		showWebContent();
		
		mDelayedReadHandler = new Handler();
		// The handler is kept in a field so that stopAllAudioActions can cancel this read if the
		// dialog closes within the 500 ms.
		mDelayedReadHandler.postDelayed(delayedRead, 500);
		
		return v;
	}
	
	private Runnable delayedRead = new Runnable() {

		@Override
		public void run() {
			// When the read succeeded, showWebContent has already replaced this ID with its
			// decoded form.
			readAndSetVoiceFile(m_WordData.get_sAudioID());
			KanaUtilities.setAudioCompletionListener(finishPlaying);
			KanaUtilities.playAudio();			
		};
	};
	
	
	/**
	 * When a clip ends, this also drops the delayed-read handler, so any later stopAllAudioActions
	 * call only stops audio.
	 */
	private OnCompletionListener finishPlaying = new OnCompletionListener() {
		public void onCompletion(MediaPlayer p) {
			stopAllAudioActions();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black);
	}

	Activity saveActivity = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// save the host activity
		saveActivity = activity;
	}

	/**
	 * Works as a toggle: it pauses if audio is playing, and otherwise registers the completion
	 * listener again and starts playback.
	 */
	private void performRead() {
		if (KanaUtilities.IsPlayingAudio())
			KanaUtilities.pauseAudio();
		else {
			KanaUtilities.setAudioCompletionListener(finishPlaying);
			KanaUtilities.playAudio();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnBack) {
			clickBack();
		}
	}

	private void clickBack() {
		stopAllAudioActions();
		getDialog().dismiss();
	}

	@Override
	public void onDestroy() {
		// The back key, a touch outside or a rotation also ends the dialog: the pending read goes.
		stopAllAudioActions();
		super.onDestroy();
	}

	WebViewClient mWebClient = new WebViewClient() {

		// A link such as "vid:a12" splits into {"vid", "a12"} and plays clip a12; any part after a
		// second colon is dropped. Returning true in both branches keeps the WebView from
		// navigating by itself, so other links load in this same view.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("vid:")) {
				stopAllAudioActions();
				String[] paramsURL = url.split(":");
				String sVoiceID = paramsURL[1];
				readAndSetVoiceFile(sVoiceID);
				KanaUtilities.setAudioCompletionListener(finishPlaying);
				KanaUtilities.playAudio();
				return true;
			}
			// for display content url link
			view.loadUrl(url);

			return true;
		}
	};

	private void showWebContent() {

		kanaDataAccess kanaData = new kanaDataAccess(getActivity());
		String sVoiceID = "";
		String sPictureID = "";

		m_WordData = new WordData();
				
		// A result of -1 leaves sVoiceID and sPictureID empty, so the template's %vid receives "".
		if (kanaData.readWordData(m_sTags, m_WordData, KanaUtilities.getTransLanguage(saveActivity)) != -1) {
			sPictureID = KanaUtilities.decodeVoiceID(m_WordData.get_sPictureID(), m_WordData.get_iImageEncodeType());
			sVoiceID = KanaUtilities.decodeVoiceID(m_WordData.get_sAudioID(), m_WordData.get_iAudioEncodeType());
			m_WordData.set_sAudioID(sVoiceID);
			m_WordData.set_sPictureID(sPictureID);
			kanaData.getWordImagesData(m_WordData);
		}

		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)(getActivity().getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        
        int iWebPadding= 0;
		// Converts the pixel size to dp for the HTML head; for example, 1080 px at density 3.0
		// gives 360.
		int iSW = (int)(width/metrics.density);
		int iSH = (int)(height/metrics.density);

		String sReturn = KanaUtilities.CreateHtmlHead(getActivity(), iSW, iSH,
				iWebPadding, 0, 0, "images/studyallbg.png",
				"wordkanastyle", "header-template.htm");

		String textFile = KanaUtilities.getTextFromFileInResource("word-template.htm",getActivity());
		String htmlText = textFile.replace("%vid", sVoiceID)
				.replace("%pic", m_WordData.get_sPictureContent())
				.replace("%word", m_WordData.get_sWord())
				.replace("%trans", m_WordData.get_sTranslation());

		htmlText += "</body></html>";
		sReturn += htmlText;
		// Relative paths such as images/studyallbg.png resolve against the app's assets through
		// this base URL.
		myWebView.loadDataWithBaseURL("file:///android_asset/", sReturn,"text/html", "utf-8", null);
	}

	/**
	 * Writes the picture data, fetched with type code 4, to wordimage.png and returns the full
	 * path of that file.
	 */
	private String readAndSetWordImageFile(String sPictureID) {
		kanaDataAccess kanaData = new kanaDataAccess(getActivity());
		kanaData.getVoiceData(sPictureID, 4, "wordimage.png");

		return KanaUtilities.FILE_PATH + "wordimage.png";
	}

	/**
	 * Every call writes to the same audio_file.m4a, so loading a new clip replaces the previous
	 * one.
	 */
	private String readAndSetVoiceFile(String sVoiceID) {
		kanaDataAccess kanaData = new kanaDataAccess(saveActivity);
		kanaData.getVoiceData(sVoiceID, 1, "audio_file.m4a");
		KanaUtilities.setVoiceFile(saveActivity, "audio_file.m4a");

		return KanaUtilities.FILE_PATH + "audio_file.m4a";
	}
	
	/**
	 * Setting the handler to null means that later calls skip the removal and only stop the
	 * player.
	 */
	private void stopAllAudioActions() {
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		KanaUtilities.stopAudio();		
	}
}
