/*
 * Shows the tablet kana chart in a WebView, reads the kana aloud in sequence, and opens the
 * practice, bookmark, history and setting dialogs. onCreateView builds m_arrayReadIndex from the
 * database, renders the chart HTML, and restores the last selected kana from shared preferences.
 * Read-all either plays locally, where each completion advances m_nNextReadIndex and posts the
 * next play, or hands the list to the background music service, which reports progress back
 * through passData. m_sCurKanaID is shared by chart taps, dialogs and playback, and onStop saves
 * it as "LastKanaIndexKana".
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class kanaTabletFragment extends Fragment implements android.view.View.OnClickListener, DataPassListener {

	/**
	 * 1 selects the plain hiragana chart ("kana-ipad.htm") and its audio types; any other value
	 * selects the dakuon chart and its three types.
	 */
	int m_iSoundType = 1;
	int	m_iCurPageIndex = -1;
	/**
	 * Position in m_arrayReadIndex of the entry now being read; -1 means no read-all sequence is
	 * running, so a completion simply stops audio.
	 */
	int m_nNextReadIndex = -1;
	boolean m_bShowWaiting = false;
	/**
	 * Kana ID of the highlighted or last chosen kana; empty means none. It is persisted so the
	 * highlight survives a restart.
	 */
	String m_sCurKanaID = "";

	private Handler mHandlerTime = new Handler();
	int m_iPageIndex =0;
	// User interface pieces
	GestureWebView myWebView;
	Button btnKanaHistory;
	Button btnReadAll;
	Button btnBookmark;
	Button btnSetting;

	/**
	 * Set in onAttach and used for preferences, window flags, resources and as the
	 * DataPassListener host, so it must be attached before those calls.
	 */
	Activity saveActivity = null;

	/**
	 * Non-null while a delayed ClickRead is pending; clickReadAll counts that as playing, and
	 * stopAllAudioActions cancels and clears it.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedHighlightHandler = null;

	/**
	 * ClickRead toggles play and pause; after a completion nothing is playing, so it starts the
	 * file just prepared.
	 */
	private Runnable delayedRead = new Runnable() {
		@Override
		public void run() {
			ClickRead();
		}
	};

	/**
	 * Posted only from onCreateView, to highlight the restored kana once the page has had time to
	 * load.
	 */
	private Runnable delayedHighlightKana = new Runnable() {
		@Override
		public void run() {
			if (m_sCurKanaID.length() > 0) {
				String command = "javascript:setHighlight(\"" + m_sCurKanaID + "\", \"images_ipad\");";
				myWebView.loadUrl(command);
			}
		}
	};

	/**
	 * Drives local read-all. Example: after entry 3 ends, the index becomes 4, which is even, so
	 * kana 4 is highlighted and its play is posted after 100 ms; after entry 4, entry 5 plays
	 * after 50 ms and the highlight stays.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			boolean bFinish = true;

			// -1 covers single-kana reads and stopped playback; either way bFinish stays true and
			// everything stops.
			if (m_nNextReadIndex != -1) {
				m_nNextReadIndex++;
				if (m_nNextReadIndex < m_arrayReadIndex.size()) {
					String sLine = m_arrayReadIndex.get(m_nNextReadIndex);
					String[] sArray = OtekLib.OtekStringSplit(sLine, "^^");
					String sAudioID = sArray[0];
					String sKanaID = sArray[1];

					readAndSetVoiceFile(sAudioID);

					long delayMilliSeconds = 50;

					if (m_nNextReadIndex % 2 == 0) {
						delayMilliSeconds = 100;
						highLightKana(sKanaID);
					}

					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, delayMilliSeconds);

					m_sCurKanaID = sKanaID;
					bFinish = false;
				} else {
					m_nNextReadIndex = -1;
				}
			}

			if (bFinish) {
				stopAllAudioActions(true);
			}
		}
	};

	/**
	 * Posted by showKanaTable2 through mHandlerTime; onDestroy removes it so it cannot run after
	 * teardown.
	 */
	private final Runnable delayedShowKanaTable = new Runnable() {
		public void run() {
			showKanaTable();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.kana_index_tablet, container, false);

		// Must run before setListeners, which uses btnSetting.
		findViews(root);

		btnKanaHistory = (Button) root.findViewById(R.id.btnKanaHistory);
		btnKanaHistory.setOnClickListener(this);

		btnReadAll = (Button)root.findViewById(R.id.btnReadAll);
		btnReadAll.setOnClickListener(this);

		btnBookmark = (Button) root.findViewById(R.id.btnBookmark);
		btnBookmark.setVisibility(View.VISIBLE);
		btnBookmark.setOnClickListener(this);

		myWebView = (GestureWebView) root.findViewById(R.id.LessonDetail);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);

		// Intercepts the chart's "kana:" links; see mWebClient.
		myWebView.setWebViewClient(mWebClient);

		setListeners();

		int iKanaType2;
		int iKanaType3;
		int iKanaType;


		// Sound type 1 reads kana type 1 alone; otherwise types 3, 5 and 6.
		if (m_iSoundType == 1) {
			iKanaType = kanaConstants.kHiraganaType;
			iKanaType2 = 0;
			iKanaType3 = 0;
		} else {
			iKanaType = kanaConstants.kDakuonHiraganaType;
			iKanaType2 = kanaConstants.kYouonHiraganaType;
			iKanaType3 = kanaConstants.kYouonKatakanaType;
		}

		List<String> kanaList = new ArrayList<String>();
		kanaDataAccess myDataAccess = new kanaDataAccess(getActivity());
		myDataAccess.getKanaAudioIDs(kanaList, iKanaType, iKanaType2, iKanaType3);

		// Entries become "audioID^^kanaID^^", built from the second then first ";" field, so split
		// index 0 is the audio ID and 1 the kana ID.
		m_arrayReadIndex.clear();

		// Example: a line "K;A" becomes "A^^K^^".
		for (int index = 0; index < kanaList.size(); index++) {
			String sLine = kanaList.get(index);
			String[] sArray = OtekLib.OtekStringSplit(sLine, ";");
			String sLineCombined = String.format("%s^^%s^^", sArray[1], sArray[0]);
			m_arrayReadIndex.add(sLineCombined);
		}

		// Loads the chart before the restored highlight is posted, because the highlight needs the
		// page's setHighlight script.
		showKanaTable();

		Context context = getActivity();
		SharedPreferences prefs = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

		m_sCurKanaID = prefs.getString("LastKanaIndexKana", "");
		if (m_sCurKanaID.length() > 0) {
			this.mDelayedHighlightHandler = new Handler();
			this.mDelayedHighlightHandler.postDelayed(delayedHighlightKana, 1000);	// allow time for the page to display before highlighting
		}

		KanaUtilities kUtil = new KanaUtilities();
		// saveActivity is already set here, because onAttach runs before onCreateView.
		kUtil.saveCurrentTabIndex(saveActivity);

		return root;
	}

	private void findViews(View root) {
		btnSetting = (Button) root.findViewById(R.id.btnSetting);
	}

	private void setListeners() {
		btnSetting.setOnClickListener(clickSetting);
	}
	/**
	 * Opens the settings dialog; result code 3 is forwarded to the host as BUY_PRO_VERSION and 4
	 * as RESTORE_PURCHASE, and any other code is ignored.
	 */
	private View.OnClickListener clickSetting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
			SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();
			Bundle args = new Bundle();
			args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (resultCode == 3) {
						((DataPassListener)saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
					}
					if (resultCode == 4) {
						((DataPassListener)saveActivity).passData("LessonFragment", "", "RESTORE_PURCHASE", "0", null);
					}
				}
			});
			newFragment.setArguments(args);
			newFragment.show(ft, "dialog");
		}
	};

	/**
	 * Audio keeps running only when background play is on and the service is playing; otherwise
	 * local audio stops while background music is left alone (false).
	 */
	@Override
	public void onPause() {
		boolean bBGMusicOn = false;

		if (KanaUtilities.m_bBackgroundPlay) {
			if (KanaUtilities.playMusicService != null && KanaUtilities.playMusicService.isPlaying()) {
				bBGMusicOn = true;
			}
		}

		if (!bBGMusicOn) {
			stopAllAudioActions(false);
		}

		super.onPause();
	}

	@Override
	public void onStop()
	{
		// Persists the current kana so that onCreateView can highlight it again.
		Context context = saveActivity;
		SharedPreferences prefs = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("LastKanaIndexKana", m_sCurKanaID);
		editor.commit();

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Removes a pending chart reload and stops all audio, background music included.
		mHandlerTime.removeCallbacks(delayedShowKanaTable);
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
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnKanaHistory) {
			clickKanaHistory();
		} else if (id == R.id.btnReadAll) {
			clickReadAll();
		} else if (id == R.id.btnBookmark) {
			clickBookmark();
		}
	}

	/**
	 * Audio is stopped even when a non-full version is refused with a toast.
	 */
	private void clickKanaHistory() {
		stopAllAudioActions(true);

		if (!KanaUtilities.m_bIsFullVersion) {
			Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
			return;
		}

		android.support.v4.app.FragmentTransaction ft = this.getFragmentManager().beginTransaction();

		DialogFragment newFragment = KanaSourceFragment.newInstance();
		newFragment.show(ft, "dialog");
	}

	/**
	 * Registers finishPlaying before each play so that its completion continues the sequence.
	 */
	private void ClickRead() {

		if (KanaUtilities.IsPlayingAudio()) {
			KanaUtilities.pauseAudio();
		} else {
			KanaUtilities.setAudioCompletionListener(finishPlaying);
			KanaUtilities.playAudio();
		}
	}

	/**
	 * Returns early when detached or windowless; in that case neither the button nor
	 * m_nNextReadIndex is reset. Otherwise it clears keep-screen-on, cancels a pending read,
	 * optionally stops the background service, stops local audio and resets the read state.
	 */
	private void stopAllAudioActions(boolean bStopBGMusic) {

		if (getActivity() == null)
			return;
		if (getActivity().getWindow() == null)
			return;
		/* Allow sleep mode again */
		this.saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (this.mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}

		if (bStopBGMusic && KanaUtilities.m_bBackgroundPlay) {
			if (KanaUtilities.playMusicService != null)
				KanaUtilities.playMusicService.stopAllAudioActions();
		}

		KanaUtilities.stopAudio();

		if (btnReadAll != null) {
			btnReadAll.setBackground(this.saveActivity.getResources().getDrawable(R.drawable.kanaindex_readall_ipad));
		}
		m_nNextReadIndex = -1;
	}

	/**
	 * Writes the voice data for sID into the single file "audio_file.m4a", replacing any earlier
	 * one, and makes it the current audio; callers ignore the returned path.
	 */
	private String readAndSetVoiceFile(String sID) {

		kanaDataAccess myDataAccess = new kanaDataAccess(this.saveActivity);
		myDataAccess.getVoiceData(sID,  2,  "audio_file.m4a");						// only one audio file is generated
		KanaUtilities.setVoiceFile(this.saveActivity, "audio_file.m4a");

		return KanaUtilities.FILE_PATH + "audio_file.m4a";
	}

	/**
	 * Calls the page's setHighlight script with the kana ID and the "images_ipad" image set.
	 */
	private void highLightKana(String sKanaID) {
		String command = "javascript:setHighlight(\"" + sKanaID + "\", \"images_ipad\");";
		myWebView.loadUrl(command);
	}

	/**
	 * Read-all order, filled in onCreateView; each entry is "audioID^^kanaID^^".
	 */
	final List<String> m_arrayReadIndex = new ArrayList<String>();

	/**
	 * Acts as a toggle: it stops anything detected as playing, and otherwise starts a read-all
	 * from the current kana.
	 */
	private void clickReadAll() {

		if (m_arrayReadIndex.size() <= 0)
			return;

		boolean bBGMusicOn = false;

		// A playing background service counts as a running read-all.
		if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
			bBGMusicOn = KanaUtilities.playMusicService.isPlaying();
		}

		boolean bPlayMode = false;
		if (!bBGMusicOn) {
			bPlayMode = KanaUtilities.IsPlayingAudio();
			// A pending delayed read counts as playing, so a tap between two entries still stops
			// the sequence.
			if (!bPlayMode) {
				if (this.mDelayedReadHandler != null)
					bPlayMode = true;
			}
		}

		if (bBGMusicOn || bPlayMode) {

			stopAllAudioActions(true);

		} else {

			// Clears any leftover state before a fresh start.
			stopAllAudioActions(true);

			m_nNextReadIndex = 0;
			int iIndex = -1;
			for (int i = 0; i < m_arrayReadIndex.size(); i++) {
				String sLine = m_arrayReadIndex.get(i);
				String[] sArray = OtekLib.OtekStringSplit(sLine, "^^");
				if (sArray[1].compareTo(m_sCurKanaID) == 0) {
					iIndex = i;
					break;
				}
			}
			// Resumes from the current kana unless it is missing or among the last two entries.
			// Example with 10 entries: current at 7 starts at 7, current at 8 or 9 starts at 0.
			if (iIndex != -1 && iIndex < m_arrayReadIndex.size() - 2)
				m_nNextReadIndex = iIndex;

			String[] sArray = OtekLib.OtekStringSplit(m_arrayReadIndex.get(m_nNextReadIndex), "^^");
			String sAudioID = sArray[0];
			String sKanaID = sArray[1];

			// In background mode the service gets a copy of the list and the start index, and
			// reports back through passData with this fragment as its listener.
			if (KanaUtilities.m_bBackgroundPlay && KanaUtilities.playMusicService != null) {
				KanaUtilities.playMusicService.setArrayList(new ArrayList<String>(m_arrayReadIndex), 0, m_nNextReadIndex, false, 2, this);
			} else {
				readAndSetVoiceFile(sAudioID);
				KanaUtilities.setAudioCompletionListener(finishPlaying);
				KanaUtilities.playAudio();
			}

			// The button shows the stop image until stopAllAudioActions restores it.
			btnReadAll.setBackground(this.saveActivity.getResources().getDrawable(R.drawable.kanaindex_stopread_ipad));

			// highlight the first kana
			highLightKana(sKanaID);

			/* Not allow sleep mode */
			this.saveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * On result code 1 with data, the chosen "kanaid" becomes current, is saved, and opens
	 * practice in bookmark mode after 200 ms.
	 */
	private void clickBookmark() {
		stopAllAudioActions(true);

		if (!KanaUtilities.m_bIsFullVersion) {
			Toast.makeText(saveActivity, getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
			return;
		}

		android.support.v4.app.FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		BookmarkDialogFragment newFragment = BookmarkDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1) {
					if (resultData != null) {
						String sTag = resultData.getString("kanaid");
						m_sCurKanaID = sTag;

						Context context = saveActivity;
						SharedPreferences prefs = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("LastKanaIndexKana", m_sCurKanaID);
						editor.commit();

						Runnable myTask = new EnterPracticeRunnable(m_sCurKanaID, true);
						new Handler().postDelayed(myTask, 200);
					}
				}
			}
		});
		newFragment.setArguments(args);
		newFragment.show(ft, "dialog");
	}

	/**
	 * Carries the arguments of a deferred enterKanaPractice call.
	 */
	class EnterPracticeRunnable implements Runnable {
		private boolean bInBookmarkMode = false;
		private String sKanaID;

		public EnterPracticeRunnable(String sKanaID, boolean bInBookmarkMode) {
			this.sKanaID = sKanaID;
			this.bInBookmarkMode = bInBookmarkMode;
		}

		@Override
		public void run() {
			enterKanaPractice(sKanaID, bInBookmarkMode);
		}
	}

	/**
	 * Sets the waiting flag and reloads the chart after 10 ms on mHandlerTime.
	 */
	private void showKanaTable2() {
		m_bShowWaiting = true;
		mHandlerTime.postDelayed(delayedShowKanaTable, 10);
	}

	/**
	 * Picks the template by sound type and fills its placeholders: a fixed image width of 108, the
	 * table class, top spacing, and language images (m_iDispLanguage 2 gives _tw, 3 gives _cn,
	 * anything else _en).
	 */
	private void showKanaTable() {

		String sHTMLString;

		if (m_iSoundType == 1)
			sHTMLString = KanaUtilities.getTextFromFileInResource("kana-ipad.htm", getActivity());
		else
			sHTMLString = KanaUtilities.getTextFromFileInResource("dakuon_kana-ipad.htm", getActivity());

		int iIMGWidth;
		iIMGWidth = 108;

		sHTMLString  = sHTMLString.replace("%imgwidth", Integer.toString(iIMGWidth));
		sHTMLString  = sHTMLString.replace("%tableclass", "kana_table_widescreen");
		sHTMLString  = sHTMLString.replace("%topspacing", "10");

		String sHandakuonImage = "handakuon_en";
		if (KanaUtilities.m_iDispLanguage == 2) {
			sHandakuonImage = "handakuon_tw";
		} else if (KanaUtilities.m_iDispLanguage == 3) {
			sHandakuonImage = "handakuon_cn";
		}
		sHTMLString  = sHTMLString.replace("%handakuonimg", sHandakuonImage);

		String sDakuonImage = "dakuon_en";
		if (KanaUtilities.m_iDispLanguage == 2) {
			sDakuonImage = "dakuon_tw";
		} else if (KanaUtilities.m_iDispLanguage == 3) {
			sDakuonImage = "dakuon_cn";
		}
		sHTMLString  = sHTMLString.replace("%dakuonimg", sDakuonImage);

		String sYouonHiraganaImage = "youon_hiragana_ipad_en";
		if (KanaUtilities.m_iDispLanguage == 2) {
			sYouonHiraganaImage = "youon_hiragana_ipad_tw";
		} else if (KanaUtilities.m_iDispLanguage == 3) {
			sYouonHiraganaImage = "youon_hiragana_ipad_cn";
		}
		sHTMLString  = sHTMLString.replace("%youon_hiragana_img", sYouonHiraganaImage);

		String sYouonKatakanaImage = "youon_katakana_ipad_en";
		if (KanaUtilities.m_iDispLanguage == 2) {
			sYouonKatakanaImage = "youon_katakana_ipad_tw";
		} else if (KanaUtilities.m_iDispLanguage == 3) {
			sYouonKatakanaImage = "youon_katakana_ipad_cn";
		}
		sHTMLString  = sHTMLString.replace("%youon_katakana_img", sYouonKatakanaImage);

		// The asset base URL lets relative image paths in the template resolve from the app's
		// assets.
		myWebView.loadDataWithBaseURL(
				"file:///android_asset/" ,
				sHTMLString,
				"text/html",
		"utf-8", null);

		// Makes the WebView background transparent.
		myWebView.setBackgroundColor(0x00000000);

	}

	WebViewClient mWebClient = new WebViewClient() {

		// Handles "kana:<id>" links; any other URL is loaded in this same WebView and true is
		// returned.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("kana:")) {
				String[] sUrlParts = url.split(":");

				// A running read-all is passed through clickReadAll before the tap is handled.
				if (m_nNextReadIndex >= 0) {
					clickReadAll();
				}

				String sIndex = sUrlParts[1];
				int iIndex = Integer.parseInt(sIndex);

				boolean bFullLesson = KanaUtilities.m_bIsFullVersion;

				// Without the full version only IDs below 36 open; for example "kana:40" shows the
				// buy message, while "kana:12" proceeds.
				if (!(bFullLesson || iIndex < 36)) {
					showBuyProVersionMessage();
				} else {
					/*Handle the link event*/
					m_sCurKanaID = sIndex;

					Context context = saveActivity;
					SharedPreferences prefs = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("LastKanaIndexKana", m_sCurKanaID);
					editor.commit();

					// IDs above 200 are only read aloud once; 200 and below open the practice
					// dialog.
					if (iIndex > 200) {
						readKana(sIndex);
					} else {
						enterKanaPractice(sIndex, false);
					}
				}
				return true;
			} else {
				/*Otherwise load the url in the web view*/
				view.loadUrl(url);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	};

	private void showBuyProVersionMessage() {
		((DataPassListener)saveActivity).passData("kanaIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", null);
	}

	/**
	 * Looks up the lesson only to get its audio ID, then prepares and plays that single file.
	 */
	private void readKana(String sKanaID) {

		KanaLessonData kanaData = new KanaLessonData();
		kanaDataAccess myDataAccess = new kanaDataAccess(getActivity());

		myDataAccess.readKanaLesson(sKanaID, kanaData);

		readAndSetVoiceFile(kanaData.get_sAudioID());
		KanaUtilities.playAudio();
	}

	/**
	 * sTags must be numeric, because it is parsed into the shared lesson index. On result code 1
	 * the dialog's "CurID" becomes the current kana and is highlighted on the chart.
	 */
	private void enterKanaPractice(String sTags, boolean bInBookmarkMode) {

		KanaUtilities.m_iCurLessonIndex = Integer.parseInt(sTags);
		m_sCurKanaID = sTags;

		android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment newFragment = kanaPracticeTabletDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putString("sTags", sTags);
		args.putInt("SoundType", 1);
		args.putBoolean("InBookmarkMode", bInBookmarkMode);
		args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1) {
					m_sCurKanaID= resultData.getString("CurID");
					highLightKana(m_sCurKanaID);
				}
			}
		});
		newFragment.setArguments(args);
		newFragment.show(ft, "dialog");
	}

	/**
	 * Callbacks from the background service. "HighlighAndScrollToTable" needs non-null extras; it
	 * mirrors finishPlaying by highlighting only on even read indices. "OnCompletionListener"
	 * stops all audio.
	 */
	@Override
	public void passData(String sender, String receiver, String action, String data, Bundle extras) {
		if (action.equals("HighlighAndScrollToTable")) {
			String sID = extras.getString("WordID");
			String sTableIndex = extras.getString("TableID");

			m_nNextReadIndex = extras.getInt("ReadIndex");

			if (sID.length() > 0) {
				if (m_nNextReadIndex % 2 == 0) {
					m_sCurKanaID = sID;
					highLightKana(m_sCurKanaID);
				}
			}

			if (sTableIndex.length() > 0) {
			}
		}

		if (action.equals("OnCompletionListener")) {
			stopAllAudioActions(true);
		}
	}
}
