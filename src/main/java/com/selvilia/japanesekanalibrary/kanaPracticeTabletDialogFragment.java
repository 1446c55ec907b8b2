/*
 * Shows a full-screen practice screen for one kana with two matching panels, each holding a video
 * surface, a drawing pad over a traced image, a web view describing an example word, and play,
 * read, bookmark and clear buttons. onCreateView reads the arguments and builds every view in
 * setupLayoutComponent. loadKanaContent then fills the data fields, and
 * SetLessonContentToLayoutElement pushes them into the views. Each navigation click repeats that
 * pair and then reads the kana aloud. The two MediaPlayers are made during layout and in onStart
 * and released in onStop, which also reports the current kana id through the ResultReceiver and
 * saves it to preferences. Every position is a design-unit constant scaled by the fitted frame
 * width over a reference width and then converted from dp to px.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvilia.japanesekanalibrary.data.BookmarkItem;
import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button and as the SurfaceHolder callback for both video
 * surfaces. It tells the buttons apart by view id and the surfaces by holder identity.
 */
public class kanaPracticeTabletDialogFragment extends DialogFragment implements View.OnClickListener, SurfaceHolder.Callback {
	public kanaPracticeTabletDialogFragment()  {
	}
	
	/**
	 * Callers set the arguments "sTags", "SoundType", "InBookmarkMode" and "Receiver" on the
	 * returned instance, and onCreateView reads them.
	 */
	static kanaPracticeTabletDialogFragment newInstance() {
		return new kanaPracticeTabletDialogFragment();
	}

	
	/**
	 * clickClear and clickClear2 replace these pads with new instances rather than wiping them, so
	 * these references change after every clear.
	 */
	DrawingView drawingView;
	DrawingView drawingView2;
	/**
	 * Stored in px so that clickClear can put a new pad back exactly where the first one was.
	 */
	int drawingViewLeftMargin;
	int drawingViewTopMargin;
	
    private Paint mPaint;
    /**
     * Upper limits, in dp, on the width of the fitted frame; setupLayoutComponent clamps the
     * screen width to them before deriving the height.
     */
    final int kMaxStrokeViewWidth_Portrait=820;
    final int kMaxStrokeViewWidth_Landscape=1100;

	WebView webView;
	WebView webView2;

	MediaPlayer mediaPlayer = null;
	MediaPlayer mediaPlayer2 = null;
	
	SurfaceHolder surfaceHolder;
	SurfaceHolder surfaceHolder2;
	
    SurfaceView surfaceView;
	SurfaceView surfaceView2;

	String videoPath = "";
	/**
	 * Paths of local image files. They become the backgrounds of the video surfaces and the
	 * drawing pads.
	 */
	String wordImagePath = "";
	String wordImagePath2 = "";
	/**
	 * Paths returned by readAndSetVideoFile. setVideoToPlayer picks one or the other depending on
	 * which player it is preparing.
	 */
	String videoFilePath = "";
	String videoFilePath2 = "";
	/**
	 * Holds the pending delayedRead post so that stopAllAudioActions can cancel it.
	 */
	private Handler mDelayedReadHandler = null;
	KanaLessonData m_KanaLessonData;
	/**
	 * Word data for the two panels. An empty sID means the panel has no example word, and
	 * showWebContent then writes only the header.
	 */
	WordData m_hiraganaWordData, m_katakanaWordData;

	final int kUpButtonFontSize = 19;
	final int kUpButtonWidthForW768 = 68;
	final int kUpButtonHeightForW768 = 49;

	final int kLeftButtonWidthForW768 = 49;
	final int kLeftButtonHeightForW768 = 68;

	final int kTitleBarHeight = 44;
	final int kTitleBarTopMargin = 16;
	final int kPlayerViewWidthForW768 = 200;
	final int kPlayerViewHeightForW768 = 200;
	
	final int kPlayerViewPadding = 1;
	final int kButtonSpacingForW768 = 12;
	final int kButtonSpacingForW768_Landscape = 5;

	final int kPlayButton_LeftMarginForW768 = 76;
	final int kPlayButton_Y_PosForW768 = 610;
	final int kPlayButton_LeftMarginForW768_Landscape = 62;
	final int kPlayButton_Y_PosForW768_Landscape = 557;

	final int kPlayButton2_LeftMarginForW768 = 446;
	final int kPlayButton2_LeftMarginForW768_Landscape = 390;
	
	final int kUpButtonTopMarginForW768 = 8;
	final int kDownButtonTopMarginForW768 = 574;
	final int kDownButtonTopMarginForW768_Landscape = 526;
	final int kUpButtonTopMarginForW768_Landscape = 24;
	final int kUpButtonLeftMarginForW768_Landscape = 306;
	
	final int kLeftButtonLeftMarginForW768 = 28;
	final int kLeftButtonLeftMarginForW768_Landscape = 22;

	final int kPlayerView_TopMarginForW768 = 64;
	final int kPlayerView_LeftMarginForW768 = 84;

	final int kPlayerView_TopMarginForW768_Landscape = 68;
	final int kPlayerView_LeftMarginForW768_Landscape = 88;

	final int kWebViewWidthForW768 = 170;
	final int kWebViewHeightForW768 = 250;
	final int kWebViewTopMarginForW768 = 700;
	final int kWebViewLeftMarginForW768 = 90;

	final int kWebViewTopMarginForW768_Landscape = 52;
	final int kWebViewLeftMarginForW768_Landscape = 750;
	
	/**
	 * Stroke width, in dp, for the shared drawing paint; it is not scaled with the frame.
	 */
	final int kWritingStrokeWidth = 10;
	final int kMaxScreenWidthDp_Portrait = 720;
	final int kMaxScreenWidthDp_Landscape = 1000;
	/**
	 * Arrow buttons use these fixed dp sizes. Only their positions are scaled.
	 */
	final int kUpButtonWidth = 46;
	final int kUpButtonHeight = 36;
	final int kLeftButtonWidth = 36;
	final int kLeftButtonHeight = 46;
	/**
	 * Base size of the play, read, bookmark and clear buttons, multiplied by the scale factor.
	 */
	final int kReadButtonWidth = 40;
	final int kReadButtonHeight = 40;
	final int kButtonSpacing_Portrait = 16;
	final int kButtonSpacing_Landscape = 16;
	
	
	/**
	 * Width, in design units, that the fitted frame is divided by to get scaleFactor. For example,
	 * an 800 dp portrait frame gives 800 / 718 ≈ 1.114.
	 */
	final int kReferenceStrokeViewWidth_Landscape = 1048;
	final int kReferenceStrokeViewWidth_Portrait = 718;
	
	/**
	 * Positions below are in design units. Each is multiplied by background_scaleFactor, truncated
	 * to int dp and converted to px.
	 */
	final int kUpButtonTopMargin_Portrait = 9;
	final int kUpButtonTopMargin_Landscape = 28;
	final int kUpButtonLeftMargin_Landscape = 335;

	final int kDownButtonTopMargin_Portrait = 546;
	final int kDownButtonTopMargin_Landscape = 565;
	
	final int kLeftButtonLeftMargin_Portrait = 29;
	final int kLeftButtonLeftMargin_Landscape = 29;

	final int kPlayerViewTopMargin_Portrait = 66;
	final int kPlayerViewLeftMargin_Portrait = 94;

	final int kPlayerViewTopMargin_Landscape = 74;
	final int kPlayerViewLeftMargin_Landscape = 100;

	final int kWebViewWidth = 170;
	final int kWebViewHeight = 250;
	final int kWebViewLeftMargin_Portrait = 92;
	final int kWebViewTopMargin_Portrait = 668;
	
	final int kWebViewLeftMargin_Landscape = 798;
	final int kWebViewTopMargin_Landscape = 74;

	final int kPlayButton_X_Pos_Portrait = 80;
	final int kPlayButton_Y_Pos_Portrait = 577;
	
	final int kPlayButton2_X_Pos_Portrait = 426;
	
	final int kPlayButton_X_Pos_Landscape = 80;
	final int kPlayButton_Y_Pos_Landscape = 597;
	
	final int kPlayButton2_X_Pos_Landscape = 428;
	
	/**
	 * Kana id passed in the arguments; it is the first id handed to loadKanaContent.
	 */
	String m_sTags;
	/**
	 * A value of 1 adds 46 to the derived second id and selects the "LastKanaIndexKana" preference
	 * key. Any other value adds 25 and selects "LastDakuonIndexKana". A value of 2 also hides the
	 * play and bookmark buttons.
	 */
	int m_iSoundType;
	/**
	 * Receiver supplied by the caller; onStop sends it code 1 with the current kana id under
	 * "CurID".
	 */
	ResultReceiver resultReceiver;
	/**
	 * Translation language code, -1 until onCreateView reads it. clickDialogOk and clickSetting
	 * compare against it to decide whether to reload.
	 */
	int m_iTransLanguage = -1;
	/**
	 * Position of the current kana in m_arrayBookmarkItem. updateDirectionButtonStatus sets it by
	 * search, and clickPrevItem and clickNextItem step it.
	 */
	int m_iBookmarkItemIndex = 0;
	private ArrayList<BookmarkItem> m_arrayBookmarkItem;
	
	/**
	 * Set by loadKanaContent and flipped by clickBookmark; it chooses the highlighted or plain
	 * bookmark background.
	 */
	boolean m_bKanaInBookmark = false;
	/**
	 * In bookmark mode, prev and next step through the saved bookmark list instead of the kana
	 * grid arrows.
	 */
	Boolean m_bInBookmarkMode = false;
	
	RelativeLayout rl;
	/**
	 * Web view size in px. showWebContent divides it by the density to size the HTML in dp.
	 */
	int webViewWidth;
	int webViewHeight;
	/**
	 * Side of the square drawing pad and video surface in px, before the padding is taken off.
	 */
	int drawingview_width;
	int drawingview_height;
	Button btnPlay;
	Button btnPlay2;
	Button btnUp;
	Button btnDown;
	Button btnLeft;
	Button btnRight;
	Button btnNext;
	Button btnNextRow;
	Button btnPrev;
	Button btnSetting;
	Button btnBack;
	Button btnRead;
	Button btnRead2;
	Button btnBookmark;
	Button btnBookmark2;
	Button btnClear;
	Button btnClear2;
	int playerViewTopMargin;
	/**
	 * Left margin in px of the second player and pad in landscape. It stays 0 in portrait, where
	 * those views are aligned to the right edge instead.
	 */
	int playerView2LeftMargin;
	
	TextView labelTitle;
	
	/**
	 * Dialog used by clickDialogCancel, clickDialogOk and CustomDialog's outside-touch handling;
	 * each looks up its controls by id.
	 */
	private CustomDialog settingDialog;
	/**
	 * Activity captured in onAttach, used as the Context for data access, preferences and dp
	 * conversion.
	 */
	Activity saveActivity = null;
	/**
	 * Handlers holding the pending seek-to-end and start posts for each player, kept so that
	 * onStop and a new lesson can cancel them.
	 */
	private Handler mDelayedSeekToEndHandler = null;
	private Handler mDelayedSeekToEndHandler2 = null;
	private Handler mDelayedPlayMediaHandler = null;
	private Handler mDelayedPlayMediaHandler2 = null;

	/**
	 * Posted by delayedSeekToEnd 200 ms after the seek, and starts the first player.
	 */
	private Runnable delayedPlayMedia = new Runnable() {
		public void run() {
			clickPlay();
		}
	};
		private Runnable delayedPlayMedia2 = new Runnable() {
		public void run() {
			clickPlay2();
		}
	};


	/**
	 * Moves the first player to its duration and queues a start 200 ms later.
	 * SetLessonContentToLayoutElement posts this 200 ms after content is applied. Any start
	 * already queued is removed first, so only one stays pending.
	 */
	private Runnable delayedSeekToEnd = new Runnable() {
		public void run() {
			mediaPlayer.seekTo(mediaPlayer.getDuration());
			if (mDelayedPlayMediaHandler != null) {
				mDelayedPlayMediaHandler.removeCallbacks(delayedPlayMedia);
			}
			mDelayedPlayMediaHandler = new Handler();
			mDelayedPlayMediaHandler.postDelayed(delayedPlayMedia, 200);
			
		}
	};
	/**
	 * Same as delayedSeekToEnd for the second player, queuing clickPlay2.
	 */
	private Runnable delayedSeekToEnd2 = new Runnable() {
		public void run() {
			mediaPlayer2.seekTo(mediaPlayer2.getDuration());
			if (mDelayedPlayMediaHandler2 != null) {
				mDelayedPlayMediaHandler2.removeCallbacks(delayedPlayMedia2);
			}
			mDelayedPlayMediaHandler2 = new Handler();
			mDelayedPlayMediaHandler2.postDelayed(delayedPlayMedia2, 200);
		}
	};
	
	

	/**
	 * setVideoToPlayer disables a player's play button before preparing it; this re-enables the
	 * button that belongs to whichever player reports ready.
	 */
	private MediaPlayer.OnPreparedListener onPreparedMediaPlayer = new MediaPlayer.OnPreparedListener() {
	    @Override
	    public void onPrepared( MediaPlayer mp ) {
    	    	
	    	if (mp == mediaPlayer) {
	    		btnPlay.setEnabled(true);
	    	} else {
	    		btnPlay2.setEnabled(true);
	    	}
	    	
	    }  // onPrepared()
	};
	private MediaPlayer.OnCompletionListener finishPlayingVideo = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
		}
	};
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {

		}
	};


	/**
	 * Posted 50 ms after clickRead writes the audio file, and then toggles playback through
	 * performRead.
	 */
	private Runnable delayedRead = new Runnable() {
		public void run() {
			performRead();
		}
	};

	private View.OnClickListener clickDialogCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			settingDialog.dismiss();
		}
	};

	/**
	 * Saves the auto-play toggle and the chosen language. Simplified Chinese maps to 3, English to
	 * 1 and any other choice to 2. Content reloads only when the code differs from
	 * m_iTransLanguage.
	 */
	private View.OnClickListener clickDialogOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Boolean bAutoPlayNext = ((ToggleButton) settingDialog.findViewById(R.id.switchAutoPlayNext)).isChecked();
			KanaUtilities.setAutoPlayNext(saveActivity, bAutoPlayNext);

			SegmentedRadioGroup segment = (SegmentedRadioGroup) settingDialog.findViewById(R.id.answerDisplaySegment);
			int iTransLanguage;
			if (segment.getCheckedRadioButtonId() == R.id.btnChineseSimplified) {
				iTransLanguage = 3;
			} else if (segment.getCheckedRadioButtonId() == R.id.btnEnglish) {
				iTransLanguage = 1;
			} else {
				iTransLanguage = 2;
			}
			KanaUtilities.setTransLanguage(saveActivity, iTransLanguage);
			settingDialog.dismiss();

			// Updating the field before reloading keeps a second OK with the same choice from
			// reloading again.
			if (iTransLanguage != m_iTransLanguage) {
				m_iTransLanguage = iTransLanguage;
				loadKanaContent(m_sTags);
				SetLessonContentToLayoutElement();
			}
		}
	};
	
	/**
	 * Steps run in a fixed order: read the arguments, note the language, build the views, load and
	 * apply the kana, read it aloud, then ask the host activity to show an interstitial ad. The
	 * host activity must implement DataPassListener, or the cast throws ClassCastException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // requestFeature must be called before the dialog's content is set, so it comes first
	    // here.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    Bundle args = getArguments();
        if (args != null) {
        	m_sTags = args.getString("sTags");
        	m_iSoundType = args.getInt("SoundType");
        	m_bInBookmarkMode = args.getBoolean("InBookmarkMode");
        	resultReceiver = args.getParcelable("Receiver");	
        }

        m_iTransLanguage = KanaUtilities.getTransLanguage(saveActivity); 
        
		// Must run before SetLessonContentToLayoutElement, which uses the views, players and
		// margins created here.
		View rootView = setupLayoutComponent(inflater, container);
		
		labelTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		loadKanaContent(m_sTags);
		SetLessonContentToLayoutElement();
		// Reads the kana aloud as soon as the screen opens.
		clickRead();

		FragmentActivity act = getActivity();
		if(act != null)  { 
			// ask the activity to show an interstitial ad.
	    	((DataPassListener) act).passData("","", "SHOW_INTERSTITIAL_AD", "1", null);       
		}
	    
		return rootView;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Uses the black full-screen no-title theme, so the dialog covers the whole screen.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
	}    
	
	public void onAttach (Activity activity)
	{
	  super.onAttach(activity);
	  // Stored here so that onCreateView and the layout code can use the activity as a Context.
	  // The fragment lifecycle calls onAttach before onCreateView.
	  saveActivity = activity;
	}
	
	public void onDetach ()
	{
	  super.onDetach();
	}

	/**
	 * On the first start the players already exist from setupLayoutComponent, so the null check
	 * skips rebuilding them. setVideoToPlayer reuses the current video paths.
	 */
	public void onStart ()
	{
	  super.onStart();
		// The players that onStop released are made again for the kana shown.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer2 = new MediaPlayer();
			setVideoToPlayer(mediaPlayer);
			setVideoToPlayer(mediaPlayer2);
		}
	}

	/**
	 * Stops audio and cancels every queued seek or start before releasing the players, because
	 * those runnables call seekTo and start on them. It then reports the current kana id and saves
	 * it before the superclass call.
	 */
	public void onStop ()
	{
		stopAllAudioActions();
		
		// Cancelling before release matters: a delayedSeekToEnd that ran after release would
		// dereference a null player.
		if (mDelayedSeekToEndHandler != null) {
			mDelayedSeekToEndHandler.removeCallbacks(delayedSeekToEnd);
			mDelayedSeekToEndHandler = null;
		}
		if (mDelayedSeekToEndHandler2 != null) {
			mDelayedSeekToEndHandler2.removeCallbacks(delayedSeekToEnd2);
			mDelayedSeekToEndHandler2 = null;
		}

		
		if (mDelayedPlayMediaHandler != null) {
			mDelayedPlayMediaHandler.removeCallbacks(delayedPlayMedia);
			mDelayedPlayMediaHandler = null;
		}
		if (mDelayedPlayMediaHandler2 != null) {
			mDelayedPlayMediaHandler2.removeCallbacks(delayedPlayMedia2);
			mDelayedPlayMediaHandler2 = null;
		}
		
		// Set to null so that onStart knows to recreate them.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaPlayer2 != null) {
			mediaPlayer2.release();
			mediaPlayer2 = null;
		}
	  	
		String sKanaID = m_KanaLessonData.get_sKanaID();
		
	  	Bundle b = new Bundle();
	    b.putString("CurID", sKanaID);              
	    // Sends result code 1 with the kana id under "CurID".
	    resultReceiver.send(1, b);

	    // Mode 0 is a private preferences file. commit writes synchronously before onStop returns.
	    SharedPreferences.Editor edit = saveActivity.getSharedPreferences("AppPrefsFile", 0).edit(); 
		if (m_iSoundType==1) {
			edit.putString("LastKanaIndexKana", sKanaID);
		} else {
			edit.putString("LastDakuonIndexKana", sKanaID);
		}          
	    edit.commit();
	    
	  super.onStop();
	}	
	
	/**
	 * Inflates the base layout and fits a frame with the background image's aspect ratio onto the
	 * screen. It then creates every button, surface, pad and web view in code inside that frame,
	 * positioned from scaled constants, and sets their visibility by mode. onConfigurationChanged
	 * calls it again, so every view and both players are created afresh on each call.
	 */
	private View setupLayoutComponent(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.kana_practice_tablet, container, false);
		
	    OtekLib otekLib = new OtekLib(saveActivity);
	    int iOrientation;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wMgr = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = wMgr.getDefaultDisplay();
        d.getMetrics(metrics);

        // Screen height and width are taken in dp; all frame arithmetic below stays in dp until
        // the final conversion to px.
        int densityDpi = metrics.densityDpi;
        float fDPI = metrics.density;
        
        // screen size in dp
        double screenActualHeightPixelsInDp = metrics.heightPixels / fDPI;
        double screenActualWidthPixelsInDp = metrics.widthPixels / fDPI;
        int resourceId;
        
        Resources resources = this.saveActivity.getResources();
        int frameDimension;
        int frameDimension2;
        int navBarHeight = resources.getDimensionPixelSize(R.dimen.NavigationBarHeight);
        // The navigation bar dimension is converted from px to dp so that it can be subtracted
        // from the dp screen height.
        navBarHeight = (int) (navBarHeight / fDPI );
    	int scaleReferenceWidth;


        // Orientation is decided by comparing the dp height and width, not read from the
        // configuration: 1 is portrait and 2 is landscape. The result chooses the background
        // image, the reference width and every position constant.
        if (screenActualHeightPixelsInDp > screenActualWidthPixelsInDp) {
        	iOrientation = 1;
        	scaleReferenceWidth = kReferenceStrokeViewWidth_Portrait;
        	resourceId = R.drawable.kanapractice_bkground_portrait;

        	Point p = otekLib.getImageSize(saveActivity, resourceId);
        	
            // The frame width is the screen width capped at 820 dp, and the height follows the
            // image's aspect ratio using integer math. For a hypothetical 720×1000 image on an
            // 800×1280 dp screen, the width is 800 and the height 800 * 1000 / 720 = 1111. That
            // fits under 1280 minus the navigation bar, so it is kept.
            frameDimension = (int) screenActualWidthPixelsInDp - 0 - 0;
        	int extra = 0;
            if (frameDimension>kMaxStrokeViewWidth_Portrait) {
            	frameDimension = kMaxStrokeViewWidth_Portrait;
            }
            frameDimension2 = frameDimension * p.y / p.x;
            
        	// When the height does not fit, the height is clamped to the available height and the
        	// width recomputed from it.
        	if ( frameDimension2 > (screenActualHeightPixelsInDp - navBarHeight-extra-0-0)) {
        		frameDimension2 = (int) screenActualHeightPixelsInDp - navBarHeight-0-0+0;
        		frameDimension = frameDimension2 * p.x/p.y;
        	} 
        } else {
        	iOrientation = 2;
        	resourceId = R.drawable.kanapractice_bkground_landscape;
        	scaleReferenceWidth = kReferenceStrokeViewWidth_Landscape;

        	Point p = otekLib.getImageSize(saveActivity, resourceId);
        	
            // Landscape example for a hypothetical 1000×700 image on a 1280×800 dp screen with a
            // 48 dp navigation bar. The width is capped to 1100, the height 770 exceeds 752, so
            // the height becomes 752 and the width 752 * 1000 / 700 = 1074.
            frameDimension = (int) screenActualWidthPixelsInDp - 0 - 0;
        	int extra = 0;
            if (frameDimension>kMaxStrokeViewWidth_Landscape) {
            	frameDimension = kMaxStrokeViewWidth_Landscape;
            }
            frameDimension2 = frameDimension * p.y/p.x;
            
        	if ( frameDimension2 > (screenActualHeightPixelsInDp - navBarHeight-extra-0-0)) {
        		frameDimension2 = (int) screenActualHeightPixelsInDp - navBarHeight-0-0+0;
        		frameDimension = frameDimension2 * p.x/p.y;
        	} 
        }
        
		btnSetting = (Button) v.findViewById(R.id.btnSetting);
	    btnSetting.setOnClickListener(this);

		btnBack = (Button) v.findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(this);
		
				
	    new OtekLib(v.getContext());
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceId));
        float fImageWidth = bm.getWidth();
        float fImageHeight = bm.getHeight();
        if (fImageWidth> screenActualWidthPixelsInDp ) {
        	float wRatio = (float) (fImageWidth/screenActualWidthPixelsInDp);
        	float hRatio = (float) (fImageHeight/(screenActualHeightPixelsInDp-50.0));
        	if (!(wRatio>hRatio)) {
        		OtekLib.convDpToPx(saveActivity, 50);
        	}
        } else {
        	float wRatio = (float) (screenActualWidthPixelsInDp/fImageWidth);
        	float hRatio = (float) ((screenActualHeightPixelsInDp-50.0)/fImageHeight);
        	if (wRatio>hRatio) {
        		OtekLib.convDpToPx(saveActivity, 50);
        	}
        }

        float scaleFactor;
        float background_scaleFactor;
        float playbutton_scaleFactor;

        int readButtonSpacing;

	        // All three factors are equal. In the landscape example, 1074 / 1048 ≈ 1.025.
	        scaleFactor = (float) frameDimension / scaleReferenceWidth;
			
			background_scaleFactor = scaleFactor;
			playbutton_scaleFactor = scaleFactor;

		    // the writing areas take a fixed share of the frame width
		    if (iOrientation==1) {
		    	// Integer math in dp: a portrait frame of 800 gives 800 * 28 / 100 = 224 dp, and a
		    	// landscape frame of 1074 gives 214 dp. The result is then converted to px.
		    	drawingview_width = OtekLib.convDpToPx(saveActivity, frameDimension * 28 / 100);
		    } else {
		    	drawingview_width = OtekLib.convDpToPx(saveActivity, frameDimension * 20 / 100);
		    }
		    drawingview_height = drawingview_width;
		    
		    // The gap between adjacent buttons in the play row is 16 design units scaled, in px.
		    if (iOrientation==1) readButtonSpacing = OtekLib.convDpToPx(saveActivity, (float)kButtonSpacing_Portrait*scaleFactor);
		    else readButtonSpacing = OtekLib.convDpToPx(saveActivity, (float)kButtonSpacing_Portrait*scaleFactor);

	    // The outer layout gets a separate full background image. The stream is closed once the
	    // bitmap is decoded.
	    LinearLayout backgroundLayout = (LinearLayout) v.findViewById(R.id.backgroundLayout);
	    InputStream bgStream = getResources().openRawResource(R.drawable.kanapractice_bkground);
	    Bitmap bmBackground = BitmapFactory.decodeStream(bgStream);
	    try { bgStream.close(); } catch (IOException e) { e.printStackTrace(); }
	    backgroundLayout.setBackground(new BitmapDrawable(v.getResources(), bmBackground));
					
	    // The practice frame is sized to the fitted dimensions and centred with equal margins on
	    // opposite sides. Each margin is clamped at 0. In the landscape example, (1280 - 1074) / 2
	    // = 103 dp on the left and right.
	    rl = (RelativeLayout) v.findViewById(R.id.particeLayout);
	    	
	        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)rl.getLayoutParams();
		    lp.width = OtekLib.convDpToPx(saveActivity, frameDimension);
		    lp.height = OtekLib.convDpToPx(saveActivity, frameDimension2);
		    int topMargin = (int) (screenActualHeightPixelsInDp - frameDimension2 - 0 - 0 - navBarHeight) / 2;
		    if (topMargin<0) topMargin = 0;
		    int leftMargin = (int) (screenActualWidthPixelsInDp - frameDimension - 0 - 0) / 2;
		    if (leftMargin<0) leftMargin = 0;
		    lp.topMargin = OtekLib.convDpToPx(saveActivity, topMargin);
		    lp.leftMargin = OtekLib.convDpToPx(saveActivity, leftMargin);
		    lp.bottomMargin = OtekLib.convDpToPx(saveActivity, topMargin);
		    lp.rightMargin = OtekLib.convDpToPx(saveActivity, leftMargin);
		    rl.requestLayout();
		
		// The frame's own background is the same orientation-specific image whose size set the
		// aspect ratio above.
		rl.setBackgroundResource(resourceId);
    	
    	// The play, read, bookmark and clear buttons all share this scaled size.
    	int BUTTON_WIDTH = OtekLib.convDpToPx(saveActivity, kReadButtonWidth * playbutton_scaleFactor);
		int BUTTON_HEIGHT = OtekLib.convDpToPx(saveActivity, kReadButtonHeight * playbutton_scaleFactor);

		btnPlay = new Button(getActivity());
		btnPlay.setId(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		btnPlay.setBackgroundResource(R.drawable.practice_play_buttonback_selector);
	
	    RelativeLayout.LayoutParams playbtnParams = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    playbtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    playbtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    int iMargin;
	    // Both play buttons share this top margin, and the read, bookmark and clear buttons of
	    // each panel copy it.
	    if (iOrientation==1) {
		    iMargin = (int) (kPlayButton_Y_Pos_Portrait * background_scaleFactor);
	    } else {
	    	iMargin = (int) (kPlayButton_Y_Pos_Landscape * background_scaleFactor);
	    }
	    int iPlayLeft = (int) (80 * background_scaleFactor);
	    iMargin = OtekLib.convDpToPx(saveActivity, iMargin);
	    // iPlayLeft keeps the first play button's left margin in px so the read button can be placed from
	    // it.
	    iPlayLeft = playbtnParams.leftMargin = OtekLib.convDpToPx(saveActivity, iPlayLeft);
	    playbtnParams.topMargin = iMargin;
	    rl.addView(btnPlay, playbtnParams);


		btnPlay2 = new Button(getActivity());
		btnPlay2.setId(R.id.btnPlay2);
		btnPlay2.setOnClickListener(this);
		btnPlay2.setBackgroundResource(R.drawable.practice_play_buttonback_selector);
	
	    RelativeLayout.LayoutParams playbtnParams2 = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    playbtnParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    playbtnParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		// iMargin is reused here and ends up holding the second play button's left margin in px.
		if (iOrientation==1) {
			iMargin = (int) (kPlayButton2_X_Pos_Portrait * background_scaleFactor);
		} else {
			iMargin = (int) (kPlayButton2_X_Pos_Landscape * background_scaleFactor);
		}
	    iMargin = playbtnParams2.leftMargin = OtekLib.convDpToPx(saveActivity, iMargin);
	    
	    playbtnParams2.topMargin = playbtnParams.topMargin;
	    rl.addView(btnPlay2, playbtnParams2);

	    
    	btnRead = new Button(getActivity());
		btnRead.setId(R.id.btnRead);
		btnRead.setOnClickListener(this);
		btnRead.setBackgroundResource(R.drawable.practice_read_buttonback_selector);
		
	    RelativeLayout.LayoutParams readbtnParams = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    // Each button sits one button width plus one spacing to the right of the previous one:
	    // play, read, bookmark, clear. With play at 89 px, width 44 and spacing 18, the read
	    // button lands at 151, bookmark at 213 and clear at 275.
	    readbtnParams.leftMargin = iPlayLeft + (BUTTON_WIDTH + readButtonSpacing); 
	    readbtnParams.topMargin = playbtnParams.topMargin;
	    rl.addView(btnRead, readbtnParams);


		btnRead2 = new Button(getActivity());
		btnRead2.setId(R.id.btnRead2);
		btnRead2.setOnClickListener(this);
		btnRead2.setBackgroundResource(R.drawable.practice_read_buttonback_selector);
		
	    RelativeLayout.LayoutParams readbtnParams2 = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    readbtnParams2.leftMargin = playbtnParams2.leftMargin + (BUTTON_WIDTH + readButtonSpacing);
	    readbtnParams2.topMargin = playbtnParams2.topMargin;
	    rl.addView(btnRead2, readbtnParams2);


    	btnBookmark = new Button(getActivity());
		btnBookmark.setId(R.id.btnBookmark);
		btnBookmark.setOnClickListener(this);
		btnBookmark.setBackgroundResource(R.drawable.practice_bookmark_buttonback);
		
	    RelativeLayout.LayoutParams bookmarkbtnParams = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    bookmarkbtnParams.leftMargin = readbtnParams.leftMargin + (BUTTON_WIDTH + readButtonSpacing); 
	    bookmarkbtnParams.topMargin = playbtnParams.topMargin;
	    rl.addView(btnBookmark, bookmarkbtnParams);

	    

    	btnBookmark2 = new Button(getActivity());
		btnBookmark2.setId(R.id.btnBookmark2);
		btnBookmark2.setOnClickListener(this);
		btnBookmark2.setBackgroundResource(R.drawable.practice_bookmark_buttonback);
		
	    RelativeLayout.LayoutParams bookmarkbtnParams2 = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    bookmarkbtnParams2.leftMargin = readbtnParams2.leftMargin + (BUTTON_WIDTH + readButtonSpacing); 
	    bookmarkbtnParams2.topMargin = playbtnParams2.topMargin;
	    rl.addView(btnBookmark2, bookmarkbtnParams2);

    	
		btnClear = new Button(getActivity());
		btnClear.setId(R.id.btnClear);
		btnClear.setOnClickListener(this);
		btnClear.setBackgroundResource(R.drawable.practice_clear_buttonback_selector);
		
	    RelativeLayout.LayoutParams clearbtnParams = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    clearbtnParams.leftMargin = bookmarkbtnParams.leftMargin + (BUTTON_WIDTH + readButtonSpacing);
	    clearbtnParams.topMargin = playbtnParams.topMargin;
	    rl.addView(btnClear, clearbtnParams);


		btnClear2 = new Button(getActivity());
		btnClear2.setId(R.id.btnClear2);
		btnClear2.setOnClickListener(this);
		btnClear2.setBackgroundResource(R.drawable.practice_clear_buttonback_selector);
		
	    RelativeLayout.LayoutParams clearbtnParams2 = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
	    clearbtnParams2.leftMargin = bookmarkbtnParams2.leftMargin + (BUTTON_WIDTH + readButtonSpacing);
	    clearbtnParams2.topMargin = playbtnParams2.topMargin;
	    rl.addView(btnClear2, clearbtnParams2);


    	// Arrow button sizes are only converted from dp to px, not scaled.
    	int UPPER_BUTTON_WIDTH_REF =  OtekLib.convDpToPx(saveActivity, kUpButtonWidth);
		int UPPER_BUTTON_HEIGHT_REF = OtekLib.convDpToPx(saveActivity, kUpButtonHeight);
	    int LEFT_BUTTON_WIDTH_REF =  OtekLib.convDpToPx(saveActivity, kLeftButtonWidth);
		int LEFT_BUTTON_HEIGHT_REF = OtekLib.convDpToPx(saveActivity, kLeftButtonHeight);

		int UP_Top_Y = 0;
		int UP_Left_X = 0;
		int DOWN_Top_Y = 0;
    		
		// In portrait the up button is centred horizontally. In landscape it sits at a scaled left
		// margin, recorded in UP_Left_X so that the down and right buttons can line up with it.
		btnUp = new Button(getActivity());
		btnUp.setId(R.id.btnUp);
        btnUp.setOnClickListener(this);
        btnUp.setTextSize(kUpButtonFontSize);
        btnUp.setPadding(0, 0, 0, OtekLib.convDpToPx(saveActivity, 6));
    	btnUp.setBackgroundResource(R.drawable.practice_up_buttonback_selector);

        RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(UPPER_BUTTON_WIDTH_REF, UPPER_BUTTON_HEIGHT_REF);
        upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);            
        if (iOrientation==1) {
            upParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			iMargin = (int) (kUpButtonTopMargin_Portrait * background_scaleFactor);
            iMargin = OtekLib.convDpToPx(saveActivity, iMargin);
			UP_Top_Y = iMargin;
            upParams.topMargin = iMargin;
        } else {
            upParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			iMargin = (int) (kUpButtonTopMargin_Landscape * background_scaleFactor);
            iMargin = OtekLib.convDpToPx(saveActivity, iMargin);
			UP_Top_Y = iMargin;
            upParams.topMargin = iMargin;

			iMargin = (int) (kUpButtonLeftMargin_Landscape * background_scaleFactor);
            iMargin = OtekLib.convDpToPx(saveActivity, iMargin);
			UP_Left_X = iMargin;
            upParams.leftMargin = iMargin;
            
        }    	
        rl.addView(btnUp, upParams);

		// The down button uses the same size and column as the up button. Its top margin is kept
		// in DOWN_Top_Y for the side buttons, pads and second web view.
		btnDown = new Button(getActivity());
		btnDown.setId(R.id.btnDown);
        btnDown.setOnClickListener(this);
        btnDown.setTextSize(kUpButtonFontSize);
        btnDown.setPadding(0, 0, 0, OtekLib.convDpToPx(saveActivity, 6));
    	btnDown.setBackgroundResource(R.drawable.practice_down_buttonback_selector);

        RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(UPPER_BUTTON_WIDTH_REF, UPPER_BUTTON_HEIGHT_REF);
        downParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);            
        if (iOrientation==1) {
            downParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			iMargin = (int) (kDownButtonTopMargin_Portrait * background_scaleFactor);
        } else {
        	iMargin = (int) (kDownButtonTopMargin_Landscape * background_scaleFactor);
            downParams.leftMargin = UP_Left_X;
        }    	
        iMargin = OtekLib.convDpToPx(saveActivity, iMargin);
        DOWN_Top_Y = iMargin;
        downParams.topMargin = iMargin;
        rl.addView(btnDown, downParams);



		btnLeft = new Button(getActivity());
		btnLeft.setId(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnLeft.setTextSize(kUpButtonFontSize);
        btnLeft.setPadding(OtekLib.convDpToPx(saveActivity, 1), 0, 0, 0);
    	btnLeft.setBackgroundResource(R.drawable.practice_left_buttonback_selector);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LEFT_BUTTON_WIDTH_REF, LEFT_BUTTON_HEIGHT_REF);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);            
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);            

        // the left and right buttons sit halfway between the up and down buttons
        int DOWN_Bottom_Y = DOWN_Top_Y + UPPER_BUTTON_HEIGHT_REF;
        // Example: UP_Top_Y 10, DOWN_Top_Y 600 and height 40 give a bottom of 640, so (640 - 10) /
        // 2 + 10 - 20 = 305 px.
        int SIDE_Top_Y = (DOWN_Bottom_Y - UP_Top_Y) / 2 + UP_Top_Y - UPPER_BUTTON_HEIGHT_REF / 2;
		int LEFT_MARGIN = 0;
		int RIGHT_MARGIN = 0;

        // In portrait the right button mirrors the left button's margin from the right edge. In
        // landscape RIGHT_MARGIN is computed further down from the up button's centre.
        if (iOrientation==1) {
			iMargin = (int) (kLeftButtonLeftMargin_Portrait * background_scaleFactor);
        	LEFT_MARGIN = OtekLib.convDpToPx(saveActivity, iMargin);
        	RIGHT_MARGIN = LEFT_MARGIN;
        } else {
			iMargin = (int) (kLeftButtonLeftMargin_Landscape * background_scaleFactor);
        	LEFT_MARGIN = OtekLib.convDpToPx(saveActivity, iMargin);
        }
        leftParams.topMargin = SIDE_Top_Y;
        leftParams.leftMargin = LEFT_MARGIN;
        rl.addView(btnLeft, leftParams);

		// The prev button reuses leftParams and so occupies the left button's slot. Bookmark mode
		// shows one of the two and hides the other.
		btnPrev = new Button(getActivity());
		btnPrev.setId(R.id.btnPrev);
		btnPrev.setOnClickListener(this);
		btnPrev.setBackgroundResource(R.drawable.practice_prev_item_selector);
	    btnPrev.setVisibility(View.INVISIBLE);
	    rl.addView(btnPrev, leftParams);
    	

		btnRight = new Button(getActivity());
		btnRight.setId(R.id.btnRight);
        btnRight.setOnClickListener(this);
        btnRight.setTextSize(kUpButtonFontSize);
        btnRight.setPadding(OtekLib.convDpToPx(saveActivity, 1), 0, 0, 0);
    	btnRight.setBackgroundResource(R.drawable.practice_right_buttonback_selector);
		

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LEFT_BUTTON_WIDTH_REF, LEFT_BUTTON_HEIGHT_REF);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);            
        if (iOrientation==1) {
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rightParams.rightMargin = RIGHT_MARGIN;
        } else {
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            // mirror the left button around the centre of the up/down buttons
        	RIGHT_MARGIN = (UP_Left_X + UPPER_BUTTON_WIDTH_REF/2 - LEFT_MARGIN) * 2 + LEFT_MARGIN - LEFT_BUTTON_WIDTH_REF;
            // Example: UP_Left_X 360 and width 50 put the centre at 385. With LEFT_MARGIN 31 and
            // side width 40, (385 - 31) * 2 + 31 - 40 = 699 px is the right button's left edge.
            rightParams.leftMargin = RIGHT_MARGIN;
        }
        rightParams.topMargin = SIDE_Top_Y;
        rl.addView(btnRight, rightParams);
	    
		// The next-row and next buttons share the right button's slot and params. Which one shows
		// depends on the mode and the grid position.
		btnNextRow = new Button(getActivity());
		btnNextRow.setId(R.id.btnNextRow);
		btnNextRow.setOnClickListener(this);
		btnNextRow.setBackgroundResource(R.drawable.next_row_selector);
	    btnNextRow.setVisibility(View.INVISIBLE);
	    rl.addView(btnNextRow, rightParams);
	    
		btnNext = new Button(getActivity());
		btnNext.setId(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnNext.setBackgroundResource(R.drawable.practice_next_item_selector);
	    btnNext.setVisibility(View.INVISIBLE);
	    rl.addView(btnNext, rightParams);
	    
	    
		// Players from an earlier build are released before new ones are made, since this method
		// also runs on every configuration change.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaPlayer2 != null) {
			mediaPlayer2.release();
			mediaPlayer2 = null;
		}
                
        mediaPlayer = new MediaPlayer();
        mediaPlayer2 = new MediaPlayer();
        
		// One paint is shared by every drawing pad, including the replacements made by clickClear
		// and clickClear2: black, anti-aliased, with round joins and caps.
		mPaint = new Paint();
       	mPaint.setAntiAlias(true);

       	mPaint.setDither(true);
       	mPaint.setColor(0xFF000000);
       	mPaint.setStyle(Paint.Style.STROKE);
	   	mPaint.setStrokeJoin(Paint.Join.ROUND);
       	mPaint.setStrokeCap(Paint.Cap.ROUND);
       	mPaint.setStrokeWidth(OtekLib.convDpToPx(saveActivity, kWritingStrokeWidth));
         

 		// Surfaces and pads are inset by 1 dp of padding on each side, so the shown size is
 		// drawingview_width minus 2 dp.
 		int graphicPadding = OtekLib.convDpToPx(saveActivity, kPlayerViewPadding);
 		int VIEW_WIDTH_SHOW = drawingview_width - graphicPadding * 2;
 		int VIEW_HEIGHT_SHOW = drawingview_height - graphicPadding * 2;
 		int TOP_Y;
 		int LEFT_X;
        if (iOrientation==1) {
        	TOP_Y = (int) (kPlayerViewTopMargin_Portrait * background_scaleFactor);
        	LEFT_X = (int) (kPlayerViewLeftMargin_Portrait * background_scaleFactor);
        } else {
        	TOP_Y = (int) (kPlayerViewTopMargin_Landscape * background_scaleFactor);
        	LEFT_X = (int) (kPlayerViewLeftMargin_Landscape * background_scaleFactor);
        }

        // The first video surface sits at a scaled top-left position. It is placed on top of the
        // window's z-order with a transparent pixel format.
        surfaceView = new SurfaceView(getActivity());
    	surfaceView.setId(R.id.surfaceview);

	    RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(VIEW_WIDTH_SHOW, VIEW_HEIGHT_SHOW);
    	playParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    	playerViewTopMargin = OtekLib.convDpToPx(saveActivity, TOP_Y);
    	int PLAYERVIEW_LEFTMARGIN = OtekLib.convDpToPx(saveActivity, LEFT_X);
    	playParams.topMargin = playerViewTopMargin;
        playParams.leftMargin = PLAYERVIEW_LEFTMARGIN;
    	rl.addView(surfaceView, playParams);
    	
    	surfaceHolder = surfaceView.getHolder();
        // Registering this fragment as callback routes surfaceCreated for this holder into
        // surfaceCreated below.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFixedSize(VIEW_WIDTH_SHOW, VIEW_HEIGHT_SHOW);
    	surfaceView.setZOrderOnTop(true);
    	surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

    	surfaceView2 = new SurfaceView(getActivity());
    	surfaceView2.setId(R.id.surfaceview2);

    	RelativeLayout.LayoutParams play2Params = new RelativeLayout.LayoutParams(VIEW_WIDTH_SHOW, VIEW_HEIGHT_SHOW);
        play2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        playerView2LeftMargin = 0;
        // In portrait the second surface mirrors the first from the right edge.
        if (iOrientation==1) {
            play2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            play2Params.rightMargin = PLAYERVIEW_LEFTMARGIN;
        } else {
            // keep the same distance to the right button as the first player has to the left button
            playerView2LeftMargin = RIGHT_MARGIN + LEFT_BUTTON_WIDTH_REF - (PLAYERVIEW_LEFTMARGIN - LEFT_MARGIN) - drawingview_width;
            // Example: RIGHT_MARGIN 699, side width 40, player margin 110, LEFT_MARGIN 31 and
            // width 240 give 699 + 40 - 79 - 240 = 420 px.
            play2Params.leftMargin = playerView2LeftMargin;
        }
        play2Params.topMargin = playerViewTopMargin;
    	rl.addView(surfaceView2, play2Params);
    	
    	surfaceHolder2 = surfaceView2.getHolder();
    	surfaceHolder2.addCallback(this);
    	surfaceHolder2.setFixedSize(VIEW_WIDTH_SHOW, VIEW_HEIGHT_SHOW);
    	surfaceView2.setZOrderOnTop(true);
    	surfaceHolder2.setFormat(PixelFormat.TRANSPARENT);
    	
    	drawingView = new DrawingView(getActivity(), mPaint);
    	drawingView.setId(R.id.paintview);

    	RelativeLayout.LayoutParams drawingParams = new RelativeLayout.LayoutParams(VIEW_WIDTH_SHOW, VIEW_HEIGHT_SHOW);
    	drawingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	// same gap to the down button as the player view has to the up button
    	drawingViewTopMargin = DOWN_Bottom_Y - (playerViewTopMargin - UP_Top_Y) - drawingview_height;
    	// Example for the top margin above: DOWN_Bottom_Y 640, player top 80, UP_Top_Y 10 and
    	// height 240 give 640 - 70 - 240 = 330 px. The pad shares the first player's left margin.
    	drawingViewLeftMargin = PLAYERVIEW_LEFTMARGIN;
    	drawingParams.topMargin = drawingViewTopMargin;
    	drawingParams.leftMargin = drawingViewLeftMargin;
    	rl.addView(drawingView, drawingParams);
    	
    	drawingView2 = new DrawingView(getActivity(), mPaint);
    	drawingView2.setId(R.id.paintview2);
    	
    	RelativeLayout.LayoutParams drawingParams2 = new RelativeLayout.LayoutParams(VIEW_WIDTH_SHOW, VIEW_HEIGHT_SHOW);
    	// The second pad uses the same top. In portrait it mirrors from the right edge; in
    	// landscape it sits under the second player.
    	drawingParams2.topMargin = drawingViewTopMargin;
        if (iOrientation==1) {
            drawingParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    	drawingParams2.rightMargin = drawingViewLeftMargin;
        } else {
            drawingParams2.leftMargin = playerView2LeftMargin;
        }
    	rl.addView(drawingView2, drawingParams2);

    	// Web views are 170 by 250 design units, scaled and converted to px.
    	webViewWidth = OtekLib.convDpToPx(saveActivity, (int) (kWebViewWidthForW768 * background_scaleFactor));
    	webViewHeight = OtekLib.convDpToPx(saveActivity, (int) (kWebViewHeightForW768 * background_scaleFactor));
    	
		webView = new WebView(getActivity());
		webView.setId(R.id.webView);

        webView.setWebViewClient(mWebClient);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
        webParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        webParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

    	int WEBVIEW_TOP;
    	int WEBVIEW_LEFT;
        if (iOrientation==1) {
        	WEBVIEW_TOP = (int) (kWebViewTopMargin_Portrait * background_scaleFactor);
        	WEBVIEW_LEFT = (int) (kWebViewLeftMargin_Portrait * background_scaleFactor);
        } else {
        	WEBVIEW_TOP = (int) (kWebViewTopMargin_Landscape * background_scaleFactor);
        	WEBVIEW_LEFT = (int) (kWebViewLeftMargin_Landscape * background_scaleFactor);
        }
    	webParams.topMargin = OtekLib.convDpToPx(saveActivity, WEBVIEW_TOP);
    	webParams.leftMargin = OtekLib.convDpToPx(saveActivity,  WEBVIEW_LEFT);
        rl.addView(webView, webParams);
        
        
		webView2 = new WebView(getActivity());
		webView2.setId(R.id.webView2);

        webView2.setWebViewClient(mWebClient);
        RelativeLayout.LayoutParams webParams2 = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
        // In portrait the second web view mirrors the first across the frame at the same height.
        // In landscape it shares the left margin and is placed vertically as noted.
        if (iOrientation==1) {
            webParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
            webParams2.topMargin = webParams.topMargin;
	    	webParams2.rightMargin = webParams.leftMargin;
        } else {
            // below the first web view, mirrored against the down button
            webParams2.topMargin = DOWN_Bottom_Y - (webParams.topMargin - UP_Top_Y) - webViewHeight;
            // Example: first web view top 80 px, UP_Top_Y 10, DOWN_Bottom_Y 640 and height 270
            // give 640 - 70 - 270 = 300 px.
            webParams2.leftMargin = webParams.leftMargin;
        }
        rl.addView(webView2, webParams2);

	    // Sound type 2 hides both play and bookmark buttons. Value 4 is View.INVISIBLE, so the
	    // hidden buttons still hold their space.
	    if (m_iSoundType == 2) {
	    	btnPlay.setVisibility(4);
	    	btnPlay2.setVisibility(4);
	    	btnBookmark.setVisibility(4);
	    	btnBookmark2.setVisibility(4);
	    }
	    
		// Bookmark mode loads the saved list and swaps the arrow and next-row buttons for prev and
		// next. updateDirectionButtonStatus later sets which of these are enabled or visible for
		// the current kana.
		if (m_bInBookmarkMode) {
			m_arrayBookmarkItem = new ArrayList<BookmarkItem>();
			UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
			userDataAccess.readBookmarkItems(m_arrayBookmarkItem);
		    
		    btnPrev.setVisibility(View.VISIBLE);
		    btnNext.setVisibility(View.VISIBLE);
		    btnLeft.setVisibility(View.INVISIBLE);
		    btnRight.setVisibility(View.INVISIBLE);
		    btnUp.setVisibility(View.INVISIBLE);
		    btnDown.setVisibility(View.INVISIBLE);
		    btnNextRow.setVisibility(View.INVISIBLE);
		} else {
		    btnPrev.setVisibility(View.INVISIBLE);
		    btnNext.setVisibility(View.INVISIBLE);
		    btnLeft.setVisibility(View.VISIBLE);
		    btnRight.setVisibility(View.VISIBLE);
		    btnUp.setVisibility(View.VISIBLE);
		    btnDown.setVisibility(View.VISIBLE);
		    btnNextRow.setVisibility(View.VISIBLE);
		}
	    
		return v;		
	}

	/**
	 * Empties the fragment's root group and inflates a fresh layout into it, which also recreates
	 * both players through setupLayoutComponent.
	 */
	private View populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
	    viewGroup.removeAllViewsInLayout();
	    View subview = setupLayoutComponent(inflater, viewGroup);
	    viewGroup.addView(subview);
	    return subview;
	}
	/**
	 * Rebuilds the layout for the new screen shape and reapplies the current kana from the fields
	 * already loaded, without reading the data again. labelTitle must be looked up again because
	 * the old view tree is gone.
	 */
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    LayoutInflater inflater = LayoutInflater.from(saveActivity);
	    ViewGroup viewGroup = (ViewGroup) getView();
	    View subview = populateViewForOrientation(inflater, viewGroup);
	    labelTitle = (TextView)subview.findViewById(R.id.txtTitle);
	    SetLessonContentToLayoutElement();	
	}
	
	/**
	 * Pushes the loaded fields into the views in this order: re-prepare both players from the
	 * current video paths, set image backgrounds, update navigation, reset both pads, render both
	 * web views, set the title and bookmark state. Last, it queues the seek-to-end and play
	 * sequence for each player 200 ms later.
	 */
	private void SetLessonContentToLayoutElement() {
        setVideoToPlayer(mediaPlayer);
        setVideoToPlayer(mediaPlayer2);
    
        surfaceView.setBackground(BitmapDrawable.createFromPath(wordImagePath));
        surfaceView2.setBackground(BitmapDrawable.createFromPath(wordImagePath2));
        
        updateDirectionButtonStatus();
        
		clickClear();
		clickClear2();
		
		showWebContent(m_hiraganaWordData, webView, 1);
		showWebContent(m_katakanaWordData, webView2, 2);
		
		String strLesson;
		if (m_bInBookmarkMode) {
			strLesson = String.format("%s - %s,  %s", getResources().getString(R.string.BookmarkKey), m_KanaLessonData.get_sKana(), m_KanaLessonData.get_sPinyin()); 
		} else {
			strLesson = String.format("%s - %s, %s", getResources().getString(R.string.KanaPracticeKey), m_KanaLessonData.get_sKana(), m_KanaLessonData.get_sPinyin()); 
			// The history string is split on spaces. With at least four parts, the first four are
			// appended in pairs: "a b c d" gives "…, <label>: a b, c d".
			if (m_KanaLessonData.get_sHistory().length()>0) {
				String history = m_KanaLessonData.get_sHistory();
				String[] list = OtekLib.OtekStringSplit(history, " ");
				if (list.length>=4) {
					strLesson = String.format("%s, %s: %s %s, %s %s", strLesson, getResources().getString(R.string.CharacterHistoryKey), list[0], list[1], list[2], list[3]); 
				} 
			}
		}			
		
		labelTitle.setText(strLesson);
		
		if (m_bKanaInBookmark) {
			btnBookmark.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.practice_bookmark_buttonback_highlighted));
			btnBookmark2.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.practice_bookmark_buttonback_highlighted));
		} else {
			btnBookmark.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.practice_bookmark_buttonback));
			btnBookmark2.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.practice_bookmark_buttonback));
		}

		// Removing the earlier post means that rapid navigation leaves only one seek queued per
		// player.
		if (mDelayedSeekToEndHandler != null) {
			mDelayedSeekToEndHandler.removeCallbacks(delayedSeekToEnd);
		}
		mDelayedSeekToEndHandler = new Handler();
		mDelayedSeekToEndHandler.postDelayed(delayedSeekToEnd, 200);

		if (mDelayedSeekToEndHandler2 != null) {
			mDelayedSeekToEndHandler2.removeCallbacks(delayedSeekToEnd2);
		}
		mDelayedSeekToEndHandler2 = new Handler();
		mDelayedSeekToEndHandler2.postDelayed(delayedSeekToEnd2, 200);
		
	}
	
	/**
	 * The id passes through parseInt, so "007" is looked up as "7". A non-numeric id throws
	 * NumberFormatException.
	 */
	private String readAndSetImageFile(String fileId, int imageType) {
		
        kanaDataAccess ks = new kanaDataAccess(saveActivity);
		return ks.getWritingImage(Integer.toString(Integer.parseInt(fileId)), imageType);
    }
	/**
	 * Writes the voice data to the fixed name "audio_file.m4a" and registers it with KanaUtilities
	 * for playback. Each call overwrites the previous file, so only the latest sound is kept.
	 */
	private String readAndSetVoiceFile(String fileId, int recordType) {
		
        kanaDataAccess ks = new kanaDataAccess(saveActivity);
		ks.getVoiceData(fileId, recordType, "audio_file.m4a");
        KanaUtilities.setVoiceFile(saveActivity, "audio_file.m4a");

		return KanaUtilities.FILE_PATH + "audio_file.m4a";
    }

	/**
	 * A player is null here between its release in onStop and onStart.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	// A surface may be created before or after its player is set up, so the display is
    	// attached here when the player exists and again in clickPlay.
    	if (holder == surfaceHolder) {
    		if (mediaPlayer!=null)
    			mediaPlayer.setDisplay(surfaceHolder);
    	} else if (holder == surfaceHolder2) {
    		if (mediaPlayer2!=null) 
    			mediaPlayer2.setDisplay(surfaceHolder2);
    	}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Stops and resets the player, picks the video path by player identity, and disables that
	 * player's play button until onPreparedMediaPlayer re-enables it. It then prepares
	 * synchronously and rewinds to 0. If an exception is caught, it is only printed, and the
	 * button stays disabled.
	 */
	private void setVideoToPlayer(MediaPlayer mp) {
    	if ( mp.isPlaying() ) { 
    		mp.stop( );
    	}
		// reset returns the player to the idle state, which setDataSource requires before a new
		// source can be set.
		mp.reset( );
		mp.setAudioStreamType( AudioManager.STREAM_MUSIC );
        
		try {
	    	if (mp==mediaPlayer) {
	    		mp.setDataSource( videoFilePath );
	    		btnPlay.setEnabled(false);
	    	} else {
	    		mp.setDataSource( videoFilePath2 );
	    		btnPlay2.setEnabled(false);
	    	}
		    mp.setOnPreparedListener( onPreparedMediaPlayer );
		    mp.setOnCompletionListener( finishPlayingVideo );
		    mp.prepare( );
	        mp.seekTo( 0 );
	    }
	    catch( IllegalArgumentException e )
	    {
	        e.printStackTrace( );
	    }
	    catch( IllegalStateException e )
	    {
	        e.printStackTrace( );
	    }
	    catch( IOException e )
	    {
	        e.printStackTrace( );
	    }
	
    }  // setVideoToPlayer()
	
    /**
     * In bookmark mode it finds the current kana in the bookmark list and enables prev unless at
     * index 0, and next unless at the last index. If the kana is not found, the old index is kept.
     * Otherwise each neighbour string "id;label" puts its label on an arrow button, and the button
     * is hidden when there is no label.
     */
    private void updateDirectionButtonStatus() {
		
    	if (m_bInBookmarkMode) {
    		String kanaID = m_KanaLessonData.get_sKanaID();
    		for (int i=0; i<m_arrayBookmarkItem.size(); i++) {
    			if (m_arrayBookmarkItem.get(i).sKanaID.equals(kanaID)) {
    				m_iBookmarkItemIndex = i;
    				break;
    			}
    		}
    		if (m_iBookmarkItemIndex<=0) {
    			btnPrev.setEnabled(false);
    		} else {
    			btnPrev.setEnabled(true);
    		}
    				
    		if (m_iBookmarkItemIndex>=m_arrayBookmarkItem.size()-1) {
    			btnNext.setEnabled(false);
    		} else {
    			btnNext.setEnabled(true);
    		}
    	} else {
	    	String strValue;
	    	String[] list;
	    	String[] list2;
		    strValue = m_KanaLessonData.get_sPrevKanaAtRow();
		    // Defaulting to two empty strings keeps list[1] valid. A value without ';' splits to
		    // one element and is treated as having no neighbour.
		    list = new String[] {"", ""};
		    if (strValue.length()>0) {
		    	list2 = OtekLib.OtekStringSplit(strValue, ";");
		    	if (list2.length>1) {
		    		list = list2;
		    	}
		    	
		    }
		    strValue = list[1];
		    btnLeft.setText(strValue);
		    
		    if (strValue.length()>0) {
		    	btnLeft.setVisibility(View.VISIBLE);
		    } else {
		    	btnLeft.setVisibility(View.INVISIBLE);
		    }
		    
		    strValue = m_KanaLessonData.get_sNextKanaAtRow();
		    list = new String[] {"", ""};
		    if (strValue.length()>0) {
		    	list2 = OtekLib.OtekStringSplit(strValue, ";");
		    	if (list2.length>1) {
		    		list = list2;
		    	}
		    }
		    strValue = list[1];
		    btnRight.setText(strValue);
		    
		    // The next-row button appears only when there is no next kana in the row and the
		    // following row has a kana at column 0.
		    if (strValue.length()>0) {
		    	btnRight.setVisibility(View.VISIBLE);
		    	btnNextRow.setVisibility(View.INVISIBLE);
		    } else {
		    	btnRight.setVisibility(View.INVISIBLE);
		    	kanaDataAccess kda = new kanaDataAccess(saveActivity);
		    	int rowID = m_KanaLessonData.get_iRowIndex() + 1;
		    	int colID = 0;
		    	String kanaID = kda.getKanaByRowAndColumnIndex(rowID, colID, m_KanaLessonData.get_iKanaType());
				if (kanaID.length()>0) {
					btnNextRow.setVisibility(View.VISIBLE);
				} else {
					btnNextRow.setVisibility(View.INVISIBLE);
				}
		    }
		    
		    strValue = m_KanaLessonData.get_sPrevKanaAtColumn();
		    list = new String[] {"", ""};
		    if (strValue.length()>0) {
		    	list2 = OtekLib.OtekStringSplit(strValue, ";");
		    	if (list2.length>1) {
		    		list = list2;
		    	}
		    }
		    strValue = list[1];
		    btnUp.setText(strValue);
		    
		    if (strValue.length()>0) {
		    	btnUp.setVisibility(View.VISIBLE);
		    } else {
		    	btnUp.setVisibility(View.INVISIBLE);
		    }
		    
		    strValue = m_KanaLessonData.get_sNextKanaAtColumn();
		    list = new String[] {"", ""};
		    if (strValue.length()>0) {
		    	list2 = OtekLib.OtekStringSplit(strValue, ";");
		    	if (list2.length>1) {
		    		list = list2;
		    	}
		    }
		    strValue = list[1];
		    btnDown.setText(strValue);
		    if (strValue.length()>0) {
		    	btnDown.setVisibility(View.VISIBLE);
		    } else {
		    	btnDown.setVisibility(View.INVISIBLE);
		    }
    	}

    	
		
	}

	/**
	 * Reads the lesson for kanaID and derives a second id for the other panel. It fetches the
	 * images and videos for both ids into files, reads word data for both panels with the current
	 * language, and records whether the kana is bookmarked. It fills fields only, so
	 * SetLessonContentToLayoutElement must follow to show the result.
	 */
	private void loadKanaContent(String kanaID) {

		kanaDataAccess ks = new kanaDataAccess(saveActivity);
	    
		m_KanaLessonData = new KanaLessonData();
		ks.readKanaLesson(kanaID, m_KanaLessonData);


        // Example: with sound type 1, id "12" becomes 58; with any other type it becomes 37.
        int newKanaID = Integer.parseInt(kanaID);
        if (m_iSoundType == 1) {
            newKanaID = newKanaID + 46; 
        } else {
        	newKanaID += 25; 
        }
        String strKanaID;
        strKanaID = String.format("%d", newKanaID); 
        
		// The first panel uses image type 1 for kanaID, and the second uses type 2 for the derived
		// id. The videos go to two fixed file names that each load overwrites.
		wordImagePath = readAndSetImageFile(kanaID, 1);
		wordImagePath2 = readAndSetImageFile(strKanaID, 2);
    	videoFilePath = readAndSetVideoFile(kanaID, "word_vedio_file.mp4");
    	videoFilePath2 = readAndSetVideoFile(strKanaID, "word_vedio_file2.mp4");

    	m_hiraganaWordData = new WordData();
    	m_katakanaWordData = new WordData();
		
    	// The first panel's word is read only when the lesson names a word id, while the second is
    	// looked up by the derived kana id. For each, the picture and audio ids are decoded by
    	// their encode types and stored back, so that showWebContent uses the decoded values.
    	if (m_KanaLessonData.get_sWordID().length()>0) {
    		ks.readWordData(m_KanaLessonData.get_sWordID(), m_hiraganaWordData, KanaUtilities.getTransLanguage(saveActivity));
    		
    		String sPictureID = KanaUtilities.decodeVoiceID(m_hiraganaWordData.get_sPictureID(), m_hiraganaWordData.get_iImageEncodeType());
    		String sAudioID = KanaUtilities.decodeVoiceID(m_hiraganaWordData.get_sAudioID(), m_hiraganaWordData.get_iAudioEncodeType());
    		m_hiraganaWordData.set_sAudioID(sAudioID);
    		m_hiraganaWordData.set_sPictureID(sPictureID);

    	}

		ks.readWordDataByKanaID(strKanaID, m_katakanaWordData, KanaUtilities.getTransLanguage(saveActivity));
    	if (m_katakanaWordData.get_sID().length()>0) { 
    		String sPictureID = KanaUtilities.decodeVoiceID(m_katakanaWordData.get_sPictureID(), m_katakanaWordData.get_iImageEncodeType());
    		String sAudioID = KanaUtilities.decodeVoiceID(m_katakanaWordData.get_sAudioID(), m_katakanaWordData.get_iAudioEncodeType());
    		m_katakanaWordData.set_sAudioID(sAudioID);
    		m_katakanaWordData.set_sPictureID(sPictureID);    		
    	}
    	
    	List<WordData> list = new ArrayList<WordData>();
    	if (m_hiraganaWordData.get_sID().length()>0 ) {
    		list.add(m_hiraganaWordData);
    	}
    	if (m_katakanaWordData.get_sID().length()>0 ) {
    		list.add(m_katakanaWordData);
    	}
    	int len = list.size();

    	UserDataAccess us = new UserDataAccess(saveActivity);
    	// Any positive count counts as bookmarked.
    	int result = us.ifItemInBookmark(kanaID);

    	if (result > 0) {
    		m_bKanaInBookmark = true;
    	} else {
    		m_bKanaInBookmark = false;
    	}
    	
		return;
	}

	/**
	 * Builds an HTML page sized in dp to the web view. For example, 340 px at density 2 gives 170
	 * dp. When the word exists, the word template is appended with %vid, %pic, %word and %trans
	 * replaced literally at every occurrence. The asset base URL lets relative paths in the header
	 * resolve from the app's assets.
	 */
	private void showWebContent(WordData currentWordData, WebView currentWebView, int recordType) {
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wMgr = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wMgr.getDefaultDisplay();
		display.getMetrics(metrics);
		
		Point size = new Point();
	    display.getSize(size);
	    int width = size.x;
	    int height = size.y;
        
        float density  = metrics.density;
        float densityDpi  = metrics.density;
        int imageWidth = (int) (this.webViewWidth / metrics.density); 
        int imageHeight = (int) (this.webViewHeight / metrics.density); 

	    String htmlCode = KanaUtilities.CreateHtmlHead(saveActivity, imageWidth, imageHeight, 0, 0, 0, "images/kanaword_bkground_ipad.png", "wordkanastyle", "header-template.htm");
		kanaDataAccess da = new kanaDataAccess(saveActivity);
		if (currentWordData.get_sID().length()>0) {
			String contentString = KanaUtilities.getTextFromFileInResource("word-ipad-template.htm", this.getActivity());

			String imageData = "";
			// With no picture id, %pic is replaced with an empty string.
			if (currentWordData.m_sPictureID.length()>0) {
				imageData = da.readImageToLocalTemporaryFile(currentWordData.m_sPictureID, recordType);
			}

	  		contentString = contentString.replace("%vid", currentWordData.get_sAudioID());
	  		contentString = contentString.replace("%pic", imageData);
	  		contentString = contentString.replace("%word", currentWordData.get_sWord()).replace("%trans", currentWordData.get_sTranslation());
			
			htmlCode += contentString;
		}
		htmlCode += "</body></html>";
		
		currentWebView.loadDataWithBaseURL("file:///android_asset/", htmlCode, "text/html", "utf-8", null);
		
	}
	
    /**
     * Other URLs are loaded into the same view instead of an external browser.
     */
    WebViewClient mWebClient = new WebViewClient() {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    	  if ( url.startsWith("vid:") ) // "vid:<id>" links play the word audio
    	  {
    		  // Stops any current sound, writes the word's voice with record type 1 to the shared
    		  // audio file, and plays it.
    		  stopAllAudioActions();
    		  String sUrlParts[] = url.split(":");
    		  String wordId = sUrlParts[1];
		    	int recordType = 1;

	        	readAndSetVoiceFile(wordId, recordType);
	        	KanaUtilities.setAudioCompletionListener(finishPlaying);
	        	KanaUtilities.playAudio();

    	    return true;
    	  }
    	  view.loadUrl(url);
    	  return true;
    	}

    	@Override
    	public void onPageFinished (WebView view, String url) {
    	}
    };
    
    /**
     * Acts as a toggle: when audio is playing it pauses; otherwise it plays the last written voice
     * file.
     */
    private void performRead() {
    	
    	if (KanaUtilities.IsPlayingAudio()) {
    		KanaUtilities.pauseAudio();
    	} else {
	    	KanaUtilities.setAudioCompletionListener(finishPlaying);
	    	KanaUtilities.playAudio();
    	}
    	
    }
        
    
	/**
	 * Both read buttons call clickRead and both bookmark buttons call clickBookmark, so those act
	 * on the whole kana, not on one panel.
	 */
	@Override
	public void onClick(View view) {
		
		int viewID = view.getId();
		if (viewID==R.id.btnSetting)
		{
			clickSetting();
		} else if (viewID==R.id.btnBack) {
			clickBack();
		} else if (viewID==R.id.btnRead) {
			clickRead();
		} else if (viewID==R.id.btnRead2) {
			clickRead();
		} else if (viewID==R.id.btnPlay) {
			clickPlay();
		} else if (viewID==R.id.btnPlay2) {
			clickPlay2();
		} else if (viewID==R.id.btnClear) {
			clickClear();
		} else if (viewID==R.id.btnClear2) {
			clickClear2();
		} else if (viewID==R.id.btnUp) {
			clickUp();
		} else if (viewID==R.id.btnDown) {
			clickDown();
		} else if (viewID==R.id.btnLeft) {
			clickLeft();
		} else if (viewID==R.id.btnRight) {
			clickRight();
		} else if (viewID==R.id.btnNextRow) {
			clickNextRow();
		} else if (viewID==R.id.btnBookmark) {
			clickBookmark();
		} else if (viewID==R.id.btnBookmark2) {
			clickBookmark();
		} else if (viewID == R.id.btnPrev) {
			clickPrevItem();
		} else if (viewID == R.id.btnNext) {
			clickNextItem();
		}
	}

	private void clickBack() {
		this.getDialog().dismiss();
	}
	
	/**
	 * Writes the kana's own audio with record type 2, then plays it 50 ms later through
	 * delayedRead.
	 */
	private void clickRead() {
		
    	readAndSetVoiceFile(m_KanaLessonData.get_sAudioID(), 2);
		mDelayedReadHandler = new Handler();
		mDelayedReadHandler.postDelayed(delayedRead, 50);
		
	}
	
	/**
	 * Opens the word dialog on top of this one, passing the kana id from the arguments.
	 */
	private void clickWord() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		kanaWordDialogFragment wordDialog = kanaWordDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putString("sTags", m_sTags);
        wordDialog.setArguments(args);
        wordDialog.show(ft, "dialog");
	}
	
	private void clickKatakana() {
	}


	/**
	 * The display is attached again on every play, because the surface may have been created
	 * before this player existed. start resumes from the current position.
	 */
	private void clickPlay() {
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.start();
	}

	private void clickPlay2() {
        mediaPlayer2.setDisplay(surfaceHolder2);
        mediaPlayer2.start();
	}


	/**
	 * Clearing works by removing the pad and adding a new DrawingView with the same paint, size,
	 * margins and background image, so all strokes are dropped.
	 */
	private void clickClear() {
		int graphicPadding = OtekLib.convDpToPx(saveActivity, kPlayerViewPadding);

	    RelativeLayout.LayoutParams drawingParams;
    	rl.removeView(drawingView);
    	
    	drawingView = new DrawingView(getActivity(), mPaint);
    	drawingView.setId(R.id.paintview);
    	drawingParams = new RelativeLayout.LayoutParams(drawingview_width - graphicPadding*2, drawingview_height - graphicPadding*2);
    	drawingParams.topMargin = drawingViewTopMargin;
    	drawingParams.leftMargin = drawingViewLeftMargin;
    	drawingView.setBackground(BitmapDrawable.createFromPath(wordImagePath));
    	rl.addView(drawingView, drawingParams);
    	
	}
	
	/**
	 * Orientation comes from OtekLib here rather than from the dp comparison in
	 * setupLayoutComponent. A value of 1 mirrors the pad from the right edge, as during layout.
	 */
	private void clickClear2() {

		OtekLib otekLib = new OtekLib(saveActivity);
		int iOrientation = otekLib.getOrientation();
		
	    RelativeLayout.LayoutParams drawingParams2;
    	
    	int graphicPadding = OtekLib.convDpToPx(saveActivity, kPlayerViewPadding);
    	rl.removeView(drawingView2);
    	

    	drawingView2 = new DrawingView(saveActivity, mPaint);
    	drawingView2.setId(R.id.paintview2);
    	
    	drawingParams2 = new RelativeLayout.LayoutParams(drawingview_width - graphicPadding*2, drawingview_height - graphicPadding*2);
        if (iOrientation==1) {
        	drawingParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	drawingParams2.rightMargin = drawingViewLeftMargin;
        } else {
        	drawingParams2.leftMargin = playerView2LeftMargin;
        }
    	drawingParams2.topMargin = drawingViewTopMargin;
    	drawingView2.setBackground(BitmapDrawable.createFromPath(wordImagePath2));
    	rl.addView(drawingView2, drawingParams2);
		
	}
	
	
	/**
	 * Toggles the bookmark for the current kana. Adding stores the text "kana;;pinyin" with the
	 * kana id and type. Both bookmark buttons and the toast reflect the new state.
	 */
	private void clickBookmark() {

		UserDataAccess us = new UserDataAccess(saveActivity);
		if (m_bKanaInBookmark) {
			us.removeItemFromBookmark(m_KanaLessonData.get_sKanaID());
			m_bKanaInBookmark = false;
			btnBookmark.setBackgroundResource(R.drawable.practice_bookmark_buttonback);
			btnBookmark2.setBackgroundResource(R.drawable.practice_bookmark_buttonback);
			Toast.makeText(saveActivity, getString(R.string.RemovedFromBookmarkKey), Toast.LENGTH_SHORT).show();
		} else {
			String sItemText = String.format("%s;;%s", m_KanaLessonData.get_sKana(), m_KanaLessonData.get_sPinyin());
			us.addItemToBookmark(sItemText, m_KanaLessonData.get_sKanaID(), m_KanaLessonData.get_iKanaType());
			m_bKanaInBookmark = true;		
			btnBookmark.setBackgroundResource(R.drawable.practice_bookmark_buttonback_highlighted);
			btnBookmark2.setBackgroundResource(R.drawable.practice_bookmark_buttonback_highlighted);
			Toast.makeText(saveActivity, getString(R.string.AddedToBookmarkKey), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing at the first item. Otherwise it moves back one bookmark and loads, shows and
	 * reads it.
	 */
	private void clickPrevItem() {
		if (m_iBookmarkItemIndex<=0) {
			return;
		}
		m_iBookmarkItemIndex--;
		loadKanaContent(m_arrayBookmarkItem.get(m_iBookmarkItemIndex).sKanaID);
		SetLessonContentToLayoutElement();
		clickRead();
	}
	
	/**
	 * Does nothing at the last item. Otherwise it moves forward one bookmark and loads, shows and
	 * reads it.
	 */
	private void clickNextItem() {
		if (m_iBookmarkItemIndex>=m_arrayBookmarkItem.size()-1) {
			return;
		}
		m_iBookmarkItemIndex++;
		loadKanaContent(m_arrayBookmarkItem.get(m_iBookmarkItemIndex).sKanaID);
		SetLessonContentToLayoutElement();
		clickRead();
	}
	
	/**
	 * The part before ';' is the id to load. For "12;label" it loads "12".
	 */
	private void clickUp() {
		String strValue = m_KanaLessonData.get_sPrevKanaAtColumn();
		if (strValue.length()<=0) {
			return;
		}
		String[] list2 = OtekLib.OtekStringSplit(strValue, ";");
		strValue = list2[0];
		loadKanaContent(strValue);
		SetLessonContentToLayoutElement();
		clickRead();
	}

	private void showBuyProVersionMessage() {
	    	((DataPassListener) saveActivity).passData("kanaIndexFragment","", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", null);        	
	}
	
	/**
	 * Works like clickUp for the next kana in the column. Without the full version, an id of 36 or
	 * above shows the buy message instead of loading.
	 */
	private void clickDown() {
		String strValue = m_KanaLessonData.get_sNextKanaAtColumn();
		if (strValue.length()<=0) {
			return;
		}
		String[] list2 = OtekLib.OtekStringSplit(strValue, ";");
		strValue = list2[0];
		if (KanaUtilities.m_bIsFullVersion == false  && Integer.parseInt(strValue) >=36) {
			showBuyProVersionMessage();
			return;
		}
		loadKanaContent(strValue);
		SetLessonContentToLayoutElement();
		clickRead();
	}
	
	/**
	 * Loads the previous kana in the row, taken from the id before ';'.
	 */
	private void clickLeft() {

		String strValue = m_KanaLessonData.get_sPrevKanaAtRow();
		if (strValue.length()<=0) {
			return;
		}
		String[] list2 = OtekLib.OtekStringSplit(strValue, ";");
		strValue = list2[0];
		loadKanaContent(strValue);
		SetLessonContentToLayoutElement();
		clickRead();
	}
	
	
	/**
	 * Loads the next kana in the row, taken from the id before ';'.
	 */
	private void clickRight() {
		String strValue = m_KanaLessonData.get_sNextKanaAtRow();
		if (strValue.length()<=0) {
			return;
		}
		String[] list2 = OtekLib.OtekStringSplit(strValue, ";");
		strValue = list2[0];
		loadKanaContent(strValue);
		SetLessonContentToLayoutElement();
		clickRead();		
	}

	/**
	 * Jumps to column 0 of the next row, with the same full-version limit at 36. After loading,
	 * the button is hidden even if the new kana's status had shown it.
	 */
	private void clickNextRow() {
    	kanaDataAccess kda = new kanaDataAccess(saveActivity);
    	int rowID = m_KanaLessonData.get_iRowIndex() + 1;
    	int colID = 0;
    	String kanaID = kda.getKanaByRowAndColumnIndex(rowID, colID, m_KanaLessonData.get_iKanaType());
		if (KanaUtilities.m_bIsFullVersion == false  && Integer.parseInt(kanaID) >=36) {
			showBuyProVersionMessage();
			return;
		}
		
		if (kanaID.length()>0) {
			loadKanaContent(kanaID);
			SetLessonContentToLayoutElement();
			clickRead();		
		}
		btnNextRow.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Writes the video data, record type 3, to the given file name and returns the path that
     * getVoiceData reports.
     */
    private String readAndSetVideoFile(String fileId, String strVideoFileName) {
		
        kanaDataAccess dd = new kanaDataAccess(this.getActivity());
		return dd.getVoiceData(fileId, 3, strVideoFileName);
    }
    
	/**
	 * Does nothing once the fragment has no activity or window. Otherwise it cancels a pending
	 * delayed read and stops the shared audio.
	 */
	private void stopAllAudioActions()
	{
		if (this.getActivity()==null) return;
		if (this.getActivity().getWindow()==null) return;
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		KanaUtilities.stopAudio();
	}  // stopAllAudioActions()
	// settings (pop up)
	private void clickSetting()
	{
		// The current language is snapshotted first, so that a result of 1 from the settings
		// dialog reloads only when the language actually changed. Codes 3 and 4 are passed to the
		// activity as purchase and restore requests.
		m_iTransLanguage = KanaUtilities.m_iTransLanguage;

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		SettingFragmentTablet  settingDialog = SettingFragmentTablet.newInstance();
		
		Bundle args = new Bundle();
		// The receiver is built on a Handler created here, so results are handled on this thread's
		// looper.
		args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
	            @Override
	            protected void onReceiveResult(int resultCode, Bundle resultData) {
	            	if (resultCode == 1) {
		            	// reload the content when the translation language changed.
	            		if (m_iTransLanguage != KanaUtilities.m_iTransLanguage) {
			            	loadKanaContent(m_KanaLessonData.get_sKanaID());
			    			SetLessonContentToLayoutElement();
	            		}
	    			}
		        	if (resultCode == 3) {
		        	    	((DataPassListener) saveActivity).passData("LessonFragment","", "BUY_PRO_VERSION", "0", null);        	
	            	}
		        	if (resultCode == 4) {
			        	((DataPassListener) saveActivity).passData("LessonFragment","", "RESTORE_PURCHASE", "0", null);        	
			        }
	            }
	        });
				
		settingDialog.setArguments(args);
        settingDialog.show(ft, "dialog");

	}

	/**
	 * Any touch outside the dialog clicks its Done button. Every touch event is consumed, whatever
	 * its action.
	 */
	public class CustomDialog extends Dialog {

        public CustomDialog(Context context) {
            super(context);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                Button button = (Button) kanaPracticeTabletDialogFragment.this.settingDialog.findViewById(R.id.btnDone);
                button.performClick();
        		return true;
            } else {
            	return true;
            }
        }
    }


    
}
