/*
 * Shows one kana as a full-screen writing-practice dialog. It sizes a panel from the screen's dp
 * dimensions, then plays the kana's stroke video and voice and shows its word image behind a
 * drawing area. The user can move to neighbouring kana in the chart, or step through bookmarks.
 * onCreateView reads the arguments, builds every button, the video surface and the drawing view
 * inside rl, then calls loadKanaContent and clickRead. Every navigation handler also ends in
 * loadKanaContent followed by clickRead. The shared state is mediaPlayer, m_KanaLessonData and the
 * Handler fields; onStop cancels pending tasks, releases the player, reports the current id and
 * saves it, and onStart recreates the player. saveActivity must be set by onAttach before
 * onCreateView runs.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.japanesekanalibrary.data.BookmarkItem;
import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves as the click listener for every button, dispatching by view id in onClick. It is also the
 * SurfaceHolder callback that attaches the player to the video surface once the surface exists.
 */
public class kanaPracticeDialogFragment  extends DialogFragment
        implements View.OnClickListener, SurfaceHolder.Callback{
	/**
	 * onCreateView reads the keys sTags, SoundType, Receiver and InBookmarkMode from the arguments
	 * set on the returned instance.
	 */
	static kanaPracticeDialogFragment newInstance() { return new kanaPracticeDialogFragment();  }
	
	Button btnCounterPartKana;
	
	Button btnBack;
	Button btnRead;
	Button btnBookmark;
    Button btnWord;
    Button btnPlay;
    Button btnClear;

    Button btnUp;
    Button btnDown;
    Button btnLeft;
    Button btnRight;
    Button btnNextRow;
    
    Button btnPrev;
    Button btnNext;
    
    TextView labelTitle;
    TextView labelKanaHistory;

    SurfaceHolder  surfaceHolder;
    SurfaceView surfaceView;
    /**
     * Null between onStop and onStart; setVideoToPlayer, clickPlay, surfaceCreated and
     * delayedSeekToEnd all check for null before touching it.
     */
    MediaPlayer mediaPlayer = null;
    String videoPath = "";
    /**
     * Path of the word image file written by readAndSetImageFile; clickClear reuses it as the
     * background of each new drawing view.
     */
    String wordImagePath = "";
    /**
     * Set by clickRead and cleared by stopAllAudioActions, which removes the pending delayedRead
     * before nulling it.
     */
    private Handler mDelayedReadHandler = null;
    
    ImageView iv;
    private Paint       mPaint;
    /**
     * Replaced with a new instance by clickClear, so erasing strokes means swapping the whole view
     * rather than clearing its canvas.
     */
    DrawingView dv; 
    
	RelativeLayout rl;
	
	/**
	 * Replaced by a fresh object on every loadKanaContent; every handler reads the current kana's
	 * id, neighbours and type from it.
	 */
	KanaLessonData m_KanaLessonData;
	String m_sTags;
	/**
	 * 1 selects the LastKanaIndexKana preference and a counterpart offset of 46; any other value
	 * selects LastDakuonIndexKana and 25. 2 also selects the i5 backgrounds and hides play and
	 * bookmark.
	 */
	int    m_iSoundType;
    ResultReceiver resultReceiver;
    
    final int kUpButtonFontSize = 18;
    final int kUpButtonWidthForW320 = 45;
    final int kUpButtonHeightForW320 = 35;
    final int kLeftButtonWidthForW320 = 35;
    final int kLeftButtonHeightForW320 = 45;
    final int kTitleBarHeight = 44;
    final int kTitleBarTopMargin = 16;
    final int kPlayerViewWidthForW320  = 170;
    final int kPlayerViewHeightForW320 = 170;
    final int kPlayerViewPadding = 1;
    final int kReadButtonWidthForW320 = 38;
    final int kReadButtonHeightForW320 = 38;
    final int kReadButton_X_PosForW320 = 8;
    final int kReadButton_Y_PosForW320 = 24;
    final int kBookmarkButton_X_PosForW320 = 8;
    final int kBookmarkButton_Y_PosForW320 = 79;
    final int kSeeWordButton_RightMarginForW320 = 10;
    final int kSeeWordButton_Y_PosForW320 = 44;
    final int kPlayButton_RightMarginForW320 = 9;
    final int kPlayButton_Y_PosForW320 = 104;
    final int kClearButton_RightMarginForW320 = 10;
    final int kClearButton_Y_PosForW320 = 305;
    final int kWritingStrokeWidth = 10;
    final int kUpButtonWidth = 46;
    final int kUpButtonHeight = 36;
    final int kLeftButtonWidth = 36;
    final int kLeftButtonHeight = 46;
    final int kReadButtonWidth = 40;
    final int kReadButtonHeight = 40;
    
    /**
     * Reference panel width for the position constants below; onCreateView scales each as
     * ini_panel_w * constant / 787. For example, a 393 dp panel puts the read button at 393 * 25 /
     * 787 = 12 dp from the left.
     */
    final int kReferenceStrokeViewWidth_Portrait = 787;
    final int kLeftButtonLeftMargin = 102;
    final int kUpButtonTopMargin = 11;
    final int kPlayButton_X_Pos_Portrait = 680;
    final int kPlayButton_Y_Pos_Portrait = 120;
    final int kWordButton_X_Pos_Portrait = 676;
    final int kWordButton_Y_Pos_Portrait = 264;
    final int kReadButton_X_Pos_Portrait = 25;
    final int kReadButton_Y_Pos_Portrait = 64;
    final int kClearButton_X_Pos_Portrait = 676;
    final int kClearButton_Y_Pos_Portrait = 760;
    final int kBookmarkButton_X_Pos_Portrait = 25;
    final int kBookmarkButton_Y_Pos_Portrait = 204;
    
    final int kPlayerView_TopMargin_Portrait = 78;
    
    /**
     * Pixels, used as both the surface's top margin and the drawing view's bottom margin, so the
     * two squares sit mirrored in the panel.
     */
    int playerViewTopMargin;
    
    /**
     * Pixels; the drawing view and the video surface both use this square size minus the frame on
     * each side.
     */
    int drawingview_width;
    int drawingview_height;
    
    /**
     * Filled only in bookmark mode; m_iBookmarkItemIndex indexes into it for the prev and next
     * buttons.
     */
    private ArrayList<BookmarkItem> m_arrayBookmarkItem;
    int  m_iBookmarkItemIndex = 0;
    /**
     * Set false in onCreateView when the screen is under 500 dp tall, which hides the history row.
     */
    Boolean m_bShowKanaHistory = true;
    Boolean m_bKanaInBookmark = false;
    Boolean m_bInBookmarkMode = false;
    
    private Handler mDelayedSeekToEndHandler = null;
    private Handler mDelayedPlayMediaHandler = null;
    /**
     * Set in onAttach and used for resources, preferences and data access throughout, so onAttach
     * must have run first.
     */
    Activity saveActivity = null;
    
    /**
     * Posted 100 ms after delayedSeekToEnd seeks, and removed in onStop through
     * mDelayedPlayMediaHandler.
     */
    private Runnable delayedPlayMedia = new Runnable() {
        public void run() {
            clickPlay();
        }
    };
    
    // seek the video to its end, then play it after a short delay
    private Runnable delayedSeekToEnd = new Runnable() {
        public void run() {
        	// The player may already have been released and nulled by onStop, in which case
        	// nothing is scheduled.
        	if(mediaPlayer != null)
   		 	{
        		mediaPlayer.seekTo(mediaPlayer.getDuration());
        		
        		// Kept in a field so onStop can remove the pending play before it starts a
        		// released player.
        		mDelayedPlayMediaHandler = new Handler();
        		mDelayedPlayMediaHandler.postDelayed(delayedPlayMedia, 100);
   		 	}
        }
    };
    /**
     * Posted 50 ms after clickRead has written and registered the voice file.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
        	performRead();
        }
    };
    
	/**
	 * Builds the dialog in this order: window flags, arguments, screen metrics, panel size,
	 * backgrounds, then the overlaid buttons, surface and drawing view. It then applies mode
	 * visibility, loads the kana and starts its voice. The button layout uses the panel width in
	 * dp scaled against the 787 reference width, and converts the result to pixels.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.kana_practice, container, false);
		
		// request a window without the title
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// setStatusBarColor exists only from Lollipop on, so older versions keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getDialog().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }
		
		// get the arguments passed to the dialog
        Bundle bundle = this.getArguments();
        // Without arguments the fields keep their defaults: null tag, sound type 0 and normal
        // mode.
        if (bundle != null)
        {
        	m_sTags = bundle.getString("sTags");
        	m_iSoundType = bundle.getInt("SoundType");
        	resultReceiver = bundle.getParcelable("Receiver");

	        m_bInBookmarkMode = bundle.getBoolean("InBookmarkMode");
        }
        
        int density;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        double y = displayMetrics.heightPixels;
        double x = displayMetrics.widthPixels;
        density = displayMetrics.densityDpi;
        float dens = displayMetrics.density;
        
        // Pixels divided by density, so both values are in dp. For example, 1920 px at density 3.0
        // gives 640.
        double dpHeight = y/dens;
        double dpWidth = x/dens;
        
        btnCounterPartKana = (Button) v.findViewById(R.id.btnCounterPartKana);
        btnCounterPartKana.setOnClickListener(this);

		// Set up the close button
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		int titleBarBottomY = 0;
		
		OtekLib.convDpToPx(saveActivity, kTitleBarHeight);
		
		// compute the kana panel size changed base on the screen circumference
		OtekLib otekLib = new OtekLib(v.getContext());

		// Used only to read the panel image's aspect ratio; the matching background is applied
		// separately after the layout size is set.
		int resourceId = R.drawable.kanapractice_bkground2;
		if(m_iSoundType == 2)
			resourceId = R.drawable.kanapractice_bkground2_i5;

		Point pt = otekLib.getImageSize(saveActivity, resourceId);

		// titleBarBottomY is 0, so the panel is the full screen width in dp, e.g. 360.
		int ini_panel_w = (int) dpWidth - titleBarBottomY - titleBarBottomY;
		
		// Keeps the image's aspect ratio. An image 600 by 800 on a 360 dp panel gives 800 * 360 /
		// 600 = 480 dp.
		int ini_panel_h = pt.y * ini_panel_w / pt.x;
				
		// Load background
		InputStream bmp0Stream = getResources().openRawResource(+ R.drawable.kanapractice_bkground2);
		// Decoded only for its width and height, which feed the scaledH choice below.
		Bitmap bmp0 = BitmapFactory.decodeStream(bmp0Stream);
		float bgWidth = bmp0.getWidth();
		float bgHeight = bmp0.getHeight();
		float scaledH = 0;
		
		int kanaHistoryBar_h = OtekLib.convDpToPx(saveActivity, kTitleBarTopMargin);
		int titleBar_h = OtekLib.convDpToPx(saveActivity, kTitleBarHeight);
		int kanaHistoryBar_dp = 0;
		int titleBar_dp = 0;
		int bottom_margin = 0;
		
		// On short screens both bars count as zero height in the scaling maths, and the history
		// layout is hidden further down.
		if(dpHeight < 500)	// small screen height
		{
			m_bShowKanaHistory = false;
			kanaHistoryBar_dp = 0;
			titleBar_dp = 0;
			kanaHistoryBar_h = 0;
			titleBar_h = 0;
		}
		else
		{
			kanaHistoryBar_dp = kTitleBarTopMargin;
			titleBar_dp = kTitleBarHeight;
		}

		// Picks the axis that constrains the image. Take a 500 by 600 image on a 360 by 640 dp
		// screen at density 1 with both bars shown. Then wRatio = 500/360 = 1.39 and hRatio =
		// 600/(640-50-16-44) = 1.13, so height follows width: 360 * 600 / 500 = 432 px.
		if(bgWidth > dpWidth)
		{
			float wRatio = (float) (bgWidth / dpWidth);
			float hRatio = (float) (bgHeight / (dpHeight - 50 - kanaHistoryBar_dp - titleBar_dp));
			
			if(wRatio > hRatio)
				scaledH = (float) x * bgHeight / bgWidth;
			else
				scaledH = (float) y - OtekLib.convDpToPx(saveActivity, 50) - kanaHistoryBar_h - titleBar_h;
		}
		else
		{
			// Here the image is narrower than the screen, so the ratios are inverted and the same
			// choice is made the other way round.
			float wRatio = (float) (dpWidth / bgWidth);
			float hRatio = (float) ((dpHeight - 50 - kanaHistoryBar_dp - titleBar_dp) / bgHeight);
			
			if(wRatio > hRatio)
				scaledH = (float) y - OtekLib.convDpToPx(saveActivity, 50) - kanaHistoryBar_h - titleBar_h;
			else
				scaledH = (float) x * bgHeight / bgWidth;
		}
		
		// Scale from the reference layout to this panel, e.g. 393 / 787 ≈ 0.5; used for the
		// player's top margin.
		float ratio = (float) ini_panel_w / kReferenceStrokeViewWidth_Portrait; 
		
		// The drawing square is 54% of the panel width. For example, 400 dp gives 216 dp, which is
		// 432 px at density 2.
		drawingview_width  = OtekLib.convDpToPx(saveActivity, (ini_panel_w*54)/100);
		drawingview_height = drawingview_width; // must be same as w
		
		LinearLayout backgroundLayout = (LinearLayout) v.findViewById(R.id.backgroundLayout);
		InputStream bmpStream = myOpenRawResource(R.drawable.kanapractice_bkground);
		Bitmap bmp = BitmapFactory.decodeStream(bmpStream);
		
		// match background image with the window width
		Bitmap myImg = otekLib.removeImageMiddlePart(bmp, (bmp.getWidth()- (int)(x*3/dens)));
		// Same treatment vertically against the screen height less 50 dp, again at three times the
		// dp size.
		myImg = otekLib.removeImageMiddlePartVertical(myImg, (myImg.getHeight()- (int)((dpHeight-50)*3)) );
		Bitmap new_bmp = Bitmap.createScaledBitmap(myImg, myImg.getWidth()/3, myImg.getHeight()/3, false);
		Drawable background = new BitmapDrawable(v.getResources(), new_bmp);
		backgroundLayout.setBackground(background);
		
		labelTitle = (TextView) v.findViewById(R.id.txtTitle);
		labelKanaHistory = (TextView) v.findViewById(R.id.labelKanaHistory);
		// Change the background size
		InputStream bmp_hStream = myOpenRawResource(R.drawable.practice_title);
		Bitmap bmp_h = BitmapFactory.decodeStream(bmp_hStream);
		// All three streams are closed together once every bitmap has been decoded.
		try { bmp0Stream.close(); bmpStream.close(); bmp_hStream.close(); } catch (IOException e) { e.printStackTrace(); }
		// The title strip gets the same width trim and one-third scaling as the main background.
		myImg = otekLib.removeImageMiddlePart(bmp_h, (bmp_h.getWidth()- (int)(x*3/dens)));
		Bitmap new_bmp_h = Bitmap.createScaledBitmap(myImg, myImg.getWidth()/3, myImg.getHeight()/3, false);
		Drawable background1 = new BitmapDrawable(v.getResources(),  new_bmp_h);
		labelKanaHistory.setBackground(background1);
		if(!m_bShowKanaHistory)
		{
			LinearLayout kanaHistoryLayout = (LinearLayout) v.findViewById(R.id.kanaHistoryLayout);
			kanaHistoryLayout.setVisibility(View.GONE);
		}
		
		rl = (RelativeLayout) v.findViewById(R.id.particeLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
	    // The layout params hold pixels, so the dp panel size is converted before it is assigned.
	    params.width = OtekLib.convDpToPx(saveActivity, ini_panel_w);
	    params.height = OtekLib.convDpToPx(saveActivity, ini_panel_h);
	    
	    Resources resources = saveActivity.getResources();
        int kanaHistoryBarHeight = resources.getDimensionPixelSize(R.dimen.KanaHistoryBarHeight);
        // getDimensionPixelSize returns px, so dividing by density brings it back to dp to match
        // dpHeight.
        kanaHistoryBarHeight = (int)(kanaHistoryBarHeight/dens);
        int NavigationBarHeight = resources.getDimensionPixelSize(R.dimen.NavigationBarHeight);
        NavigationBarHeight = (int)(NavigationBarHeight/dens);
	    
	    // Free vertical space in dp, split evenly above and below the panel to centre it.
	    // bottom_margin is still 0 here. For example, 740 - 480 - 24 - 48 - 30 = 158 gives margins
	    // of 79 dp each.
	    int space = (int)(dpHeight - ini_panel_h - bottom_margin - bottom_margin - KanaUtilities.m_iStatusBarInDp - NavigationBarHeight - kanaHistoryBarHeight);
	    int top_margin = space/2;
	    
	    params.topMargin = OtekLib.convDpToPx(saveActivity, top_margin);
	    params.bottomMargin = OtekLib.convDpToPx(saveActivity, top_margin);
	    rl.requestLayout();
	    
	    if(m_iSoundType == 2)
	    	rl.setBackgroundResource(R.drawable.kanapractice_bkground2_i5);
	    else
	    	rl.setBackgroundResource(R.drawable.kanapractice_bkground2);
	    
	    // Read, bookmark, word, play and clear all share this one size.
	    int read_w = OtekLib.convDpToPx(saveActivity, kReadButtonWidth);
	    int read_h = OtekLib.convDpToPx(saveActivity, kReadButtonHeight);
	    
	    btnRead = new Button(getActivity());
	    btnRead.setId(R.id.btnRead);
	    btnRead.setOnClickListener(this);
	    btnRead.setBackgroundResource(R.drawable.practice_read_buttonback_selector);   	    
	    RelativeLayout.LayoutParams paramsRead = new RelativeLayout.LayoutParams(read_w, read_h);
		// The bookmark button reuses read_left_m and the clear button reuses word_left, so each
		// pair lines up in a column.
		int read_left_m = ini_panel_w * kReadButton_X_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
		int read_top_m = ini_panel_w * kReadButton_Y_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
		read_top_m = OtekLib.convDpToPx(saveActivity, read_top_m);
	    paramsRead.leftMargin = OtekLib.convDpToPx(saveActivity, read_left_m);
	    paramsRead.topMargin = read_top_m;
	    rl.addView(btnRead, paramsRead);
	    
	    btnBookmark = new Button(getActivity());
	    btnBookmark.setId(R.id.btnBookmark);
	    btnBookmark.setOnClickListener(this);
	    btnBookmark.setBackgroundResource(R.drawable.not_in_bookmark);  	    
	    RelativeLayout.LayoutParams paramsBookmark = new RelativeLayout.LayoutParams(read_w, read_h);
		paramsBookmark.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsBookmark.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		int bookmark_top_m = ini_panel_w * kBookmarkButton_Y_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
		bookmark_top_m = OtekLib.convDpToPx(saveActivity, bookmark_top_m);
	    paramsBookmark.leftMargin = OtekLib.convDpToPx(saveActivity, read_left_m);
	    paramsBookmark.topMargin = bookmark_top_m;
	    rl.addView(btnBookmark, paramsBookmark);
	    
	    btnWord = new Button(getActivity());
	    btnWord.setId(R.id.btnWord);
	    btnWord.setOnClickListener(this);
	    btnWord.setBackgroundResource(R.drawable.practice_word_buttonback_selector);
	    RelativeLayout.LayoutParams paramsWord = new RelativeLayout.LayoutParams(read_w, read_h);
		paramsWord.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsWord.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		int word_top = ini_panel_w * kWordButton_Y_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
		word_top = OtekLib.convDpToPx(saveActivity, word_top);
		int word_left = ini_panel_w * kWordButton_X_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
	    paramsWord.leftMargin = OtekLib.convDpToPx(saveActivity, word_left);
	    paramsWord.topMargin = word_top;
	    rl.addView(btnWord, paramsWord);
	    
	    btnPlay = new Button(getActivity());
	    btnPlay.setId(R.id.btnPlay);
	    btnPlay.setOnClickListener(this);
	    btnPlay.setBackgroundResource(R.drawable.practice_play_buttonback_selector);
	    RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(read_w, read_h);
	    paramsPlay.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    paramsPlay.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		int play_top = ini_panel_w * kPlayButton_Y_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
		play_top = OtekLib.convDpToPx(saveActivity, play_top);
		int play_left = ini_panel_w * kPlayButton_X_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
	    paramsPlay.leftMargin = OtekLib.convDpToPx(saveActivity, play_left);
	    paramsPlay.topMargin = play_top;
	    rl.addView(btnPlay, paramsPlay);
	    
	    btnClear = new Button(getActivity());
	    btnClear.setId(R.id.btnClear);
	    btnClear.setOnClickListener(this);
	    btnClear.setBackgroundResource(R.drawable.practice_clear_buttonback_selector);
	    RelativeLayout.LayoutParams paramsClear = new RelativeLayout.LayoutParams(read_w, read_h);
	    paramsClear.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    paramsClear.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		int clear_top = ini_panel_w * kClearButton_Y_Pos_Portrait / kReferenceStrokeViewWidth_Portrait;
		clear_top = OtekLib.convDpToPx(saveActivity, clear_top);
	    paramsClear.leftMargin = OtekLib.convDpToPx(saveActivity, word_left);
	    paramsClear.topMargin = clear_top;
	    rl.addView(btnClear, paramsClear);
	    
	    // Button on top
	    int upBtn_w = OtekLib.convDpToPx(saveActivity, kUpButtonWidth);
	    int upBtn_h = OtekLib.convDpToPx(saveActivity, kUpButtonHeight);
	    int leftBtn_w = OtekLib.convDpToPx(saveActivity, kLeftButtonWidth);
	    int leftBtn_h = OtekLib.convDpToPx(saveActivity, kLeftButtonHeight);
	    
	    // Inset for the up and down arrows from the top and bottom edges, e.g. 393 * 11 / 787 = 5
	    // dp.
	    int arrow_m = ini_panel_w * kUpButtonTopMargin / kReferenceStrokeViewWidth_Portrait;
	    int up_top_m = OtekLib.convDpToPx(saveActivity, arrow_m);
	    // bottom_margin is still 0 at this point, so the down button's inset equals the up
	    // button's top margin.
	    int down_bottom_m = OtekLib.convDpToPx(saveActivity, arrow_m + bottom_margin);
	    
	    btnUp = new Button(getActivity());
	    btnUp.setId(R.id.btnUp);
	    btnUp.setOnClickListener(this);
	    btnUp.setTextSize(kUpButtonFontSize);
	    btnUp.setPadding(0, 0, 0, OtekLib.convDpToPx(saveActivity, 6));
	    btnUp.setBackgroundResource(R.drawable.practice_up_buttonback_selector);
	    RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(upBtn_w, upBtn_h);
	    paramsUp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    paramsUp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    
	    bottom_margin = (int)(scaledH - upBtn_h*2 - drawingview_height*2) /2;
	    paramsUp.topMargin = up_top_m;
	    rl.addView(btnUp, paramsUp);
	    
	    btnDown = new Button(getActivity());
	    btnDown.setId(R.id.btnDown);
	    btnDown.setOnClickListener(this);
	    btnDown.setTextSize(kUpButtonFontSize);
	    btnDown.setPadding(0, 0, 0, OtekLib.convDpToPx(saveActivity, 6));
	    btnDown.setBackgroundResource(R.drawable.practice_down_buttonback_selector);
	    RelativeLayout.LayoutParams paramsDown = new RelativeLayout.LayoutParams(upBtn_w, upBtn_h);
	    paramsDown.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    paramsDown.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    paramsDown.bottomMargin = down_bottom_m;
	    rl.addView(btnDown, paramsDown);
	    
	    btnLeft = new Button(getActivity());
	    btnLeft.setId(R.id.btnLeft);
	    btnLeft.setOnClickListener(this);
	    btnLeft.setTextSize(kUpButtonFontSize);
	    btnLeft.setPadding(OtekLib.convDpToPx(saveActivity, 1), 0, 0, 0);
	    btnLeft.setBackgroundResource(R.drawable.practice_left_buttonback_selector);
	    RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(leftBtn_w, leftBtn_h);
	    paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    
	    // arrow_m is reused here for the side buttons' inset from the left and right edges.
	    arrow_m = ini_panel_w* kLeftButtonLeftMargin / kReferenceStrokeViewWidth_Portrait;
	    int left_left_m = OtekLib.convDpToPx(saveActivity, arrow_m);
	    int right_right_m = OtekLib.convDpToPx(saveActivity, arrow_m-0);
	    paramsLeft.leftMargin = left_left_m;
	    rl.addView(btnLeft, paramsLeft);
	    
	    btnPrev = new Button(getActivity());
	    btnPrev.setId(R.id.btnPrev);
	    btnPrev.setOnClickListener(this);
	    btnPrev.setBackgroundResource(R.drawable.practice_prev_item_selector);
	    btnPrev.setVisibility(View.INVISIBLE);
	    // Shares the same params object as btnLeft and so occupies the same spot; the
	    // bookmark-mode visibility below decides which of the two is seen.
	    rl.addView(btnPrev, paramsLeft);
	    
	    btnRight = new Button(getActivity());
	    btnRight.setId(R.id.btnRight);
	    btnRight.setOnClickListener(this);
	    btnRight.setTextSize(kUpButtonFontSize);
	    btnRight.setPadding(OtekLib.convDpToPx(saveActivity, 1), 0, 0, 0);
	    btnRight.setBackgroundResource(R.drawable.practice_right_buttonback_selector);
	    RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(leftBtn_w, leftBtn_h);
	    paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    paramsRight.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    paramsRight.rightMargin = right_right_m;
	    rl.addView(btnRight, paramsRight);
	    
	    btnNextRow = new Button(getActivity());
	    btnNextRow.setId(R.id.btnNextRow);
	    btnNextRow.setOnClickListener(this);
	    btnNextRow.setBackgroundResource(R.drawable.next_row_selector);
	    btnNextRow.setVisibility(View.INVISIBLE);
	    // btnNextRow and btnNext share btnRight's params. loadKanaContent shows btnNextRow only
	    // when btnRight has no neighbour.
	    rl.addView(btnNextRow, paramsRight);
	    
	    btnNext = new Button(getActivity());
	    btnNext.setId(R.id.btnNext);
	    btnNext.setOnClickListener(this);
	    btnNext.setBackgroundResource(R.drawable.practice_next_item_selector);
	    btnNext.setVisibility(View.INVISIBLE);
	    rl.addView(btnNext, paramsRight);

	    // For display word bitmap
	    int frame_thickness = OtekLib.convDpToPx(saveActivity, kPlayerViewPadding);
	    // For example, 78 * 0.5 = 39 dp, converted to px. The drawing view uses the same value as
	    // its bottom margin.
	    playerViewTopMargin = OtekLib.convDpToPx(saveActivity, kPlayerView_TopMargin_Portrait*ratio);
	    surfaceView = new SurfaceView(getActivity());
	    surfaceView.setId(R.id.surfaceview);
	    // The frame is taken off each side, e.g. 432 - 2 * 2 = 428 px square.
	    RelativeLayout.LayoutParams paramsSurface = new RelativeLayout.LayoutParams(drawingview_width-frame_thickness*2, drawingview_height-frame_thickness*2);
	    paramsSurface.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    paramsSurface.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    paramsSurface.topMargin = playerViewTopMargin + frame_thickness;
	    rl.addView(surfaceView, paramsSurface);
	    
	    surfaceHolder = this.surfaceView.getHolder();
	    surfaceHolder.addCallback(this);
	    surfaceHolder.setFixedSize(drawingview_width-frame_thickness*2, drawingview_height-frame_thickness*2);
	    // Placing the surface above the window, with a transparent pixel format, keeps the video
	    // visible over the dialog, and undrawn areas show through.
	    surfaceView.setZOrderOnTop(true);
	    surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
	    	    
	    // For writing / drawing
	    mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    mPaint.setDither(true);
	    mPaint.setColor(0xFF000000);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setStrokeWidth(OtekLib.convDpToPx(saveActivity, kWritingStrokeWidth));
	    
	    // This first drawing view is swapped for a new one at once, because loadKanaContent calls
	    // clickClear.
	    dv = new DrawingView(getActivity(), mPaint);
	    dv.setId(R.id.paintview);
	    RelativeLayout.LayoutParams paramsdsView = new RelativeLayout.LayoutParams(drawingview_width-frame_thickness*2, drawingview_height-frame_thickness*2);
	    paramsdsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    paramsdsView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    paramsdsView.bottomMargin = playerViewTopMargin + frame_thickness;
	    rl.addView(dv, paramsdsView);
	    
	    // Bookmark mode swaps the chart arrows for prev and next, which step through the saved
	    // bookmark list read here.
	    if(m_bInBookmarkMode)
		{
			m_arrayBookmarkItem = new ArrayList<BookmarkItem>();
			UserDataAccess udata = new UserDataAccess(saveActivity);
			udata.readBookmarkItems(m_arrayBookmarkItem); 
			
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			
	        btnLeft.setVisibility(View.INVISIBLE);
	        btnRight.setVisibility(View.INVISIBLE);
	        btnUp.setVisibility(View.INVISIBLE);
	        btnDown.setVisibility(View.INVISIBLE);
	        
	        btnNextRow.setVisibility(View.INVISIBLE);
	        btnCounterPartKana.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnPrev.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			
	        btnLeft.setVisibility(View.VISIBLE);
	        btnRight.setVisibility(View.VISIBLE);
	        btnUp.setVisibility(View.VISIBLE);
	        btnDown.setVisibility(View.VISIBLE);
	        
	        btnNextRow.setVisibility(View.VISIBLE);
	        btnCounterPartKana.setVisibility(View.VISIBLE);
		}

	    // Created before loadKanaContent because the video setup that it schedules returns early
	    // if the player is null.
	    mediaPlayer = new MediaPlayer(); 
	    loadKanaContent(m_sTags);
	    
	    // The counterpart label names the other script: a hiragana or dakuon hiragana kana shows
	    // the Katakana label, any other type shows Hiragana.
	    int kanaType = m_KanaLessonData.get_iKanaType();
        String str = "";
        if(kanaType == kanaConstants.kHiraganaType || kanaType == kanaConstants.kDakuonHiraganaType)
            str = getResources().getString(R.string.KatakanaKey);
        else
            str = getResources().getString(R.string.HiraganaKey);

        btnCounterPartKana.setText(str);
	    
	    // Sound type 2 hides the play and bookmark buttons, though their handlers and the player
	    // are still set up.
	    if(m_iSoundType == 2) // dakuon mode
	    {
	        btnPlay.setVisibility(View.INVISIBLE);
	        btnBookmark.setVisibility(View.INVISIBLE);
	    }
        
	    clickRead();
	    
	    FragmentActivity act = getActivity();
	    // The host activity is cast to DataPassListener, so an attached host that does not
	    // implement it throws ClassCastException here.
	    if(act != null) {
            ((DataPassListener) act).passData("", "", "SHOW_INTERSTITIAL_AD", "1", null);
        }
	    
		return v;
	}
	
    /**
     * The caller owns the returned stream and must close it, as onCreateView does.
     */
    private InputStream myOpenRawResource(int id)
    {
    	Resources res = getResources();
		InputStream instr = res.openRawResource(id);
		return instr;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The player that onStop released is made again for the kana shown.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The video is looked up by the current kana's id, the same id loadKanaContent passes
            // to the delayed setup.
            setVideoToPlayer(m_KanaLessonData.get_sKanaID());
        }
    }
    
    @Override
    public void onStop() {

        // Audio and the pending read are stopped first, then the pending video tasks are removed,
        // before the player is released. A task that still runs late then sees a null player and
        // does nothing.
        stopAllAudioActions();

        // Remove any pending tasks on the UI thread
        if (mDelayedSeekToEndHandler != null) {
            mDelayedSeekToEndHandler.removeCallbacks(delayedSeekToEnd);
            mDelayedSeekToEndHandler = null;
        }
        if (mDelayedPlayMediaHandler != null) {
            mDelayedPlayMediaHandler.removeCallbacks(delayedPlayMedia);
            mDelayedPlayMediaHandler = null;
        }
        // release mediaplayer resource
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Send the current kanaID back to the caller
        String id = m_KanaLessonData.get_sKanaID();
        Bundle bundle = new Bundle();
        bundle.putString("CurID", id);
        // resultReceiver comes from the Receiver argument and is used here without a null check.
        resultReceiver.send(1, bundle);

        // Save the current id in the preferences
        SharedPreferences prefs = saveActivity.getSharedPreferences(
                "AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor pe = prefs.edit();
        // Each sound type keeps its own last-position key, so kana and dakuon practice resume
        // independently.
        if(m_iSoundType == 1) {
            pe.putString("LastKanaIndexKana", id);
        }
        else {
            pe.putString("LastDakuonIndexKana", id);
        }
        // commit writes synchronously before the fragment finishes stopping.
        pe.commit();

        super.onStop();
    }	
	
	/**
	 * Reloads everything for one kana id. It reads the lesson, writes the image, schedules the
	 * video at 500 ms and writes the voice, then sets the surface and drawing backgrounds. Next it
	 * refreshes the navigation buttons and title, the history label and the bookmark icon, and
	 * finally schedules the seek-to-end at 600 ms. It does not play the voice; each caller follows
	 * it with clickRead.
	 */
	private void loadKanaContent(String tag)
	{
		kanaDataAccess kanaObj = new kanaDataAccess(saveActivity);

		m_KanaLessonData = new KanaLessonData();
		
		kanaObj.readKanaLesson(tag, m_KanaLessonData);
		
		wordImagePath = readAndSetImageFile(tag);		
		SetVideoToPlayerRunnable setVideoRunnable = new SetVideoToPlayerRunnable(tag);
		Handler mainHandler = new Handler();
		// This local handler is never cancelled, but setVideoToPlayer returns early if onStop has
		// already nulled the player.
		mainHandler.postDelayed(setVideoRunnable, 500);
		readAndSetVoiceFile(m_KanaLessonData.get_sAudioID());
		
		surfaceView.setBackground(BitmapDrawable.createFromPath(wordImagePath));
		clickClear();
		
		String title = "";
		
		// enable disable prev and next button
        if(m_bInBookmarkMode)
        {
        	// re-select index
        	for(int i=0; i<m_arrayBookmarkItem.size(); i++)
			{
				if(m_arrayBookmarkItem.get(i).sKanaID.equals(tag))
				{
					m_iBookmarkItemIndex = i;
					break;
				}
			}
	        // With 3 bookmarks, index 0 disables prev and enables next, and index 2 does the
	        // reverse.
	        if(m_iBookmarkItemIndex <= 0)
	            btnPrev.setEnabled(false);
	        else
	            btnPrev.setEnabled(true);

	        if(m_iBookmarkItemIndex >= m_arrayBookmarkItem.size()-1)
	            btnNext.setEnabled(false);
	        else
	            btnNext.setEnabled(true);

			title = String.format("%s - %s,  %s", 
					getResources().getString(R.string.BookmarkKey),
					m_KanaLessonData.get_sKana(),
					m_KanaLessonData.get_sPinyin());
			
			labelTitle.setText(title);
        }
        else
        {
			//Left and right characters
			int rowindex = 0;
			// Each neighbour value has the form id;label. Index 1 becomes the button text, and the
			// click handlers load index 0. A value without a semicolon gives empty text and hides
			// the button.
			String strColumn = m_KanaLessonData.get_sPrevKanaAtRow();
			if(strColumn.length() > 0) {
				String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");
				if(strValues.length > 1)
					strColumn = strValues[1];
				else
					strColumn = "";
			}		
			btnLeft.setText(strColumn);
		    if(strColumn.length() > 0)
				btnLeft.setVisibility(View.VISIBLE);
		    else
		    	btnLeft.setVisibility(View.INVISIBLE);
		    
		    strColumn = m_KanaLessonData.get_sNextKanaAtRow();
		    if(strColumn.length() > 0) {
			    String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");
			    if(strValues.length > 1)
			    	strColumn = strValues[1];
			    else
			    	strColumn = "";
		    }		    
			btnRight.setText(strColumn);
		    if(strColumn.length() > 0) {
				btnRight.setVisibility(View.VISIBLE);
		    	btnNextRow.setVisibility(View.INVISIBLE);
		    }
		    else{
		    	// At the end of a row, the next-row button appears only if column 0 of the
		    	// following row exists for this kana type.
		    	btnRight.setVisibility(View.INVISIBLE);
		    	
		    	// See if there are kana after the current row, if so then make btnNextRow visible
		    	rowindex = m_KanaLessonData.get_iRowIndex();
		    	String letter = kanaObj.getKanaByRowAndColumnIndex(rowindex+1, 0, m_KanaLessonData.get_iKanaType());
		    	if(letter.length() > 0)
		    		btnNextRow.setVisibility(View.VISIBLE);
		    	else
		    		btnNextRow.setVisibility(View.INVISIBLE);
		    }
		    
		    //up and down characters
			strColumn = m_KanaLessonData.get_sPrevKanaAtColumn();
			if(strColumn.length() > 0){ 
				String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");
				if(strValues.length > 1)
					strColumn = strValues[1];
				else
					strColumn = "";				
			}   
		    btnUp.setText(strColumn);
			if(strColumn.length() > 0)
				btnUp.setVisibility(View.VISIBLE);
		    else
		    	btnUp.setVisibility(View.INVISIBLE);
		    
			strColumn = m_KanaLessonData.get_sNextKanaAtColumn();
			if(strColumn.length() > 0){ 
				String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");
				if(strValues.length > 1)
					strColumn = strValues[1];
				else
					strColumn = "";
			}
			btnDown.setText(strColumn);
		    if(strColumn.length() > 0)
				btnDown.setVisibility(View.VISIBLE);
		    else
		    	btnDown.setVisibility(View.INVISIBLE);
          
			title = String.format("%s - %s,  %s", 
								getResources().getString(R.string.KanaPracticeKey),
								m_KanaLessonData.get_sKana(),
								m_KanaLessonData.get_sPinyin());
			
			labelTitle.setText(title);	
        }		
		
		
		String historyText = " ";
		if(m_KanaLessonData.get_sHistory().length() > 0) {
			// History is split on spaces and formatted from its first four fields. For example, "a
			// b c d" becomes the history label followed by ": a b, c d".
			String[] historyData = OtekLib.OtekStringSplit(m_KanaLessonData.get_sHistory(), " ");
			// History is split on spaces and needs at least four fields. A non-empty string with
			// fewer fields hides the label, as an empty one does.
			if(historyData.length >= 4) {
				historyText = String.format("%s: %s %s, %s %s",
														getResources().getString(R.string.CharacterHistoryKey),
														historyData[0], historyData[1],
														historyData[2], historyData[3]);
				
				labelKanaHistory.setText(historyText);
				labelKanaHistory.setVisibility(View.VISIBLE);
			}
			else
				labelKanaHistory.setVisibility(View.INVISIBLE);
		}
		else
		{
			labelKanaHistory.setVisibility(View.INVISIBLE);
		}
		
		UserDataAccess udata = new UserDataAccess(saveActivity);
		int kana_index = udata.ifItemInBookmark(m_KanaLessonData.get_sKanaID());
		// The bookmark icon and m_bKanaInBookmark are rebuilt from stored data on every load, so
		// clickBookmark always toggles from the saved state.
		if(kana_index > 0)
		{
			m_bKanaInBookmark = true;
			btnBookmark.setBackgroundResource(R.drawable.in_bookmark);
		}
		else
		{
			m_bKanaInBookmark = false;
			btnBookmark.setBackgroundResource(R.drawable.not_in_bookmark);
		}
		
		mDelayedSeekToEndHandler = new Handler();
		// The seek-to-end task runs after the video is loaded at 500 ms.
		mDelayedSeekToEndHandler.postDelayed(delayedSeekToEnd, 600);
	}
	
	/**
	 * Toggles playback: if audio is playing it is paused, otherwise the no-op completion listener
	 * is set and the current voice file plays.
	 */
	private void performRead() {
		if(KanaUtilities.IsPlayingAudio()) {
			KanaUtilities.pauseAudio();
		} else {
            KanaUtilities.setAudioCompletionListener(finishPlaying);
			KanaUtilities.playAudio();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// STYLE_NORMAL with Theme_Black makes the dialog use a plain black full-window theme
		// rather than a floating box.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
	} 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept for use in onCreateView, loadKanaContent and onStop, which all need a Context.
		saveActivity = activity;
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

	@Override
	public void onClick(View v) {
		// Buttons created in code get their ids from setId in onCreateView, so these comparisons
		// cover both layout and code-built buttons.
		int id = v.getId();
		if (id == R.id.btnCounterPartKana) {
			clickCounterPartKana();
		} else if (id == R.id.btnBack) {
			clickBack();
		} else if (id == R.id.btnRead) {
			clickRead();
		} else if (id == R.id.btnBookmark) {
			clickBookmark();
		} else if (id == R.id.btnWord) {
			clickWord();
		} else if (id == R.id.btnPlay) {
			clickPlay();
		} else if (id == R.id.btnClear) {
			clickClear();
		} else if (id == R.id.btnUp) {
			clickUp();
		} else if (id == R.id.btnDown) {
			clickDown();
		} else if (id == R.id.btnLeft) {
			clickLeft();
		} else if (id == R.id.btnRight) {
			clickRight();
		} else if (id == R.id.btnNextRow) {
			clickNextRow();
		} else if (id == R.id.btnPrev) {
			clickPrevItem();
		} else if (id == R.id.btnNext) {
			clickNextItem();
		}
	}
	
	/**
	 * Switches to the same kana in the other script by shifting the numeric id. With sound type 1,
	 * hiragana id 5 becomes 51 and katakana id 51 becomes 5. Otherwise dakuon hiragana 3 becomes
	 * 28. A non-numeric id makes parseInt throw NumberFormatException.
	 */
	private void clickCounterPartKana(){

        stopAllAudioActions();

        // Non-full versions stop here with a toast; audio has already been stopped.
        if(!KanaUtilities.m_bIsFullVersion){ // Need full version to display
            Toast.makeText(saveActivity,	getString(R.string.ProVersionOnlyKey), Toast.LENGTH_LONG).show();
            return;
        }

        int kanaid = Integer.parseInt(m_KanaLessonData.get_sKanaID());

        if(m_iSoundType == 1) {
            if (m_KanaLessonData.get_iKanaType() == kanaConstants.kHiraganaType) {
                kanaid += 46;
            } else {
                kanaid -= 46;
            }
        }
        else {
            if (m_KanaLessonData.get_iKanaType() == kanaConstants.kDakuonHiraganaType) {
                kanaid += 25;
            } else {
                kanaid -= 25;
            }
        }

		String newid = String.format("%d", kanaid);
		loadKanaContent(newid);

        // After the load, the label is recomputed from the new kana type, so it keeps naming the
        // script the user is not viewing.
        clickRead();

        int kanaType = m_KanaLessonData.get_iKanaType();
        String str = "";
        if(kanaType == kanaConstants.kHiraganaType || kanaType == kanaConstants.kDakuonHiraganaType)
            str = getResources().getString(R.string.KatakanaKey);
        else
            str = getResources().getString(R.string.HiraganaKey);

        btnCounterPartKana.setText(str);
	}
	
	private void clickBack(){
		getDialog().dismiss();
	}	
	/**
	 * Cancels any pending read and stops audio, then writes and registers the current voice file.
	 * The play is delayed 50 ms through delayedRead, which stopAllAudioActions can still cancel.
	 */
	private void clickRead(){

        stopAllAudioActions();


        readAndSetVoiceFile(m_KanaLessonData.get_sAudioID());

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, 50);
	}	
	private void clickBookmark(){
		// Do the add/remove to/from bookmark logic
		UserDataAccess udata = new UserDataAccess(saveActivity);
		String title = "";

		if(m_bKanaInBookmark)
		{
			udata.removeItemFromBookmark(m_KanaLessonData.get_sKanaID());
			m_bKanaInBookmark = false;
			btnBookmark.setBackgroundResource(R.drawable.not_in_bookmark);
			// User message displayed
			Toast.makeText(saveActivity, getString(R.string.RemovedFromBookmarkKey), Toast.LENGTH_SHORT).show();
		}
		else
		{
            // The bookmark title is stored as kana;;pinyin, e.g. "あ;;a", alongside the id and kana
            // type.
            title = String.format("%s;;%s", m_KanaLessonData.get_sKana(), m_KanaLessonData.get_sPinyin());
            udata.addItemToBookmark(title, m_KanaLessonData.get_sKanaID(), m_KanaLessonData.get_iKanaType());
			m_bKanaInBookmark = true;
			btnBookmark.setBackgroundResource(R.drawable.in_bookmark);
			// User message displayed
			Toast.makeText(saveActivity, getString(R.string.AddedToBookmarkKey), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the word dialog for this kana's word id, passed as sTags, as a separate fragment under
	 * the tag "dialog"; this dialog stays underneath.
	 */
	private void clickWord(){

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		kanaWordDialogFragment dialogFragment = kanaWordDialogFragment.newInstance();
		
		Bundle args = new Bundle();
		args.putString("sTags", m_KanaLessonData.get_sWordID());
	
		dialogFragment.setArguments(args);
		dialogFragment.show(ft, "dialog");
	}	

	/**
	 * Writes the kana's video file, then stops and resets the player so that it can take a new
	 * source. The play button stays disabled until onPreparedMediaPlayer runs. If setDataSource or
	 * prepare throws, the error is printed and the button remains disabled.
	 */
	private void setVideoToPlayer(String strVideoID) {

		if (mediaPlayer == null)
			return;
							
		videoPath = readAndSetVideoFile(strVideoID);
		
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
		    btnPlay.setEnabled(false);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setOnPreparedListener(onPreparedMediaPlayer);
			mediaPlayer.setOnCompletionListener(finishPlayingVideo);
			mediaPlayer.prepare();

			// After a synchronous prepare the player is placed at the start; delayedSeekToEnd
			// later moves it to the end.
			mediaPlayer.seekTo(0);

	    } catch (IllegalArgumentException e) {
		e.printStackTrace();
	    } catch (IllegalStateException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	
	private void clickPlay(){
		if( mediaPlayer == null) return;

		// The display is attached on every play, in case surfaceCreated ran before the player
		// existed.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.start();
	}	
	/**
	 * Clears strokes by replacing the drawing view with a fresh one. It uses the same size and
	 * margins as in onCreateView and the current word image as background.
	 */
	private void clickClear(){    	
	    
		int frame_thickness = OtekLib.convDpToPx(saveActivity, kPlayerViewPadding);
	    rl.removeView(dv);
		
	    dv = new DrawingView(getActivity(), mPaint);
	    dv.setId(R.id.paintview);
	    RelativeLayout.LayoutParams paramsdsView = new RelativeLayout.LayoutParams(drawingview_width-frame_thickness*2, drawingview_height-frame_thickness*2);
	    paramsdsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    paramsdsView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    paramsdsView.bottomMargin = playerViewTopMargin + frame_thickness;
	    dv.setBackground(BitmapDrawable.createFromPath(wordImagePath));
	    rl.addView(dv, paramsdsView);
	}	
	
	private void clickPrevItem()
	{
		// The same bounds as the enable checks in loadKanaContent guard against stepping outside
		// the bookmark list.
		if(m_iBookmarkItemIndex <= 0)
			return;
		m_iBookmarkItemIndex -= 1;
		
		String tag = m_arrayBookmarkItem.get(m_iBookmarkItemIndex).sKanaID;
		loadKanaContent(tag);

        clickRead();
	}
	
	private void clickNextItem()
	{
		if(m_iBookmarkItemIndex >= m_arrayBookmarkItem.size()-1)
			return;
		m_iBookmarkItemIndex += 1;
		
		String tag = m_arrayBookmarkItem.get(m_iBookmarkItemIndex).sKanaID;
		loadKanaContent(tag);

        clickRead();
	}
	
	private void clickUp(){    	
		
		// An empty neighbour means the chart edge, so nothing loads; otherwise the id before the
		// semicolon is loaded.
		String strColumn = m_KanaLessonData.get_sPrevKanaAtColumn();
		if(strColumn.length() <= 0) return;
		
		String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");		
		strColumn = strValues[0]; 
		loadKanaContent(strColumn);

        clickRead();
	}	
	private void clickDown(){   	
		String strColumn = m_KanaLessonData.get_sNextKanaAtColumn();
		if(strColumn.length() <= 0) return;
		
		String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");		
		strColumn = strValues[0]; 
		loadKanaContent(strColumn);

        clickRead();
	}
	private void clickLeft(){    	
		String strColumn = m_KanaLessonData.get_sPrevKanaAtRow();
		if(strColumn.length() <= 0) return; 
		String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");		
		strColumn = strValues[0]; 
		loadKanaContent(strColumn);

        clickRead();
	}	
	private void clickRight(){  	
		
		String strColumn = m_KanaLessonData.get_sNextKanaAtRow();
		if(strColumn.length() <= 0) return;
		
		String[] strValues = OtekLib.OtekStringSplit(strColumn, ";");		
		strColumn = strValues[0]; 
		loadKanaContent(strColumn);

        clickRead();
	}
	
	private void clickNextRow(){
		
		kanaDataAccess kanaObj = new kanaDataAccess(saveActivity);
		// Loads column 0 of the next row. The button is hidden afterwards either way, and
		// loadKanaContent has already set its visibility for the new kana.
		String letter = kanaObj.getKanaByRowAndColumnIndex(m_KanaLessonData.get_iRowIndex()+1, 0, m_KanaLessonData.get_iKanaType());
		if(letter.length() > 0){
			loadKanaContent(letter) ;

            clickRead();
		}
		btnNextRow.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Writes the image for this id to one fixed file name, so each call overwrites the previous
	 * kana's image and returns that same path.
	 */
	private String readAndSetImageFile(String strIndex){
			
		kanaDataAccess kanaObj = new kanaDataAccess(saveActivity); 
		kanaObj.getWritingImage(strIndex, 1);			
		return KanaUtilities.FILE_PATH + "WritingImages.png";
	}
	
	/**
	 * The video, like the image and voice, goes to a single fixed file, so only the current kana's
	 * video is kept.
	 */
	private String readAndSetVideoFile(String strIndex) {
		kanaDataAccess kanaObj = new kanaDataAccess(getActivity());
		kanaObj.getVoiceData(strIndex, 3, "word_vedio_file.mp4");
		return KanaUtilities.FILE_PATH + "word_vedio_file.mp4";
    }
	private String readAndSetVoiceFile(String strIndex){
		kanaDataAccess kanaObj = new kanaDataAccess(saveActivity);
		kanaObj.getVoiceData(strIndex, 2, "audio_file.m4a");
		// Registers the written file with KanaUtilities, whose play, pause and stop calls in
		// performRead and stopAllAudioActions then act on it.
		KanaUtilities.setVoiceFile(saveActivity, "audio_file.m4a");
		return KanaUtilities.FILE_PATH + "audio_file.m4a";
	}
	
	//Utility Methods
	class SetVideoToPlayerRunnable implements Runnable {
		 private String sVideoID;
		 
		 public SetVideoToPlayerRunnable(String strVideoID) {
		  sVideoID = strVideoID;
		 }
		 
		 @Override
		 public void run() {
		  setVideoToPlayer(sVideoID);
		 }
		}

	private MediaPlayer.OnPreparedListener onPreparedMediaPlayer = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
		    // Enables play only once the player is prepared, undoing the disable in
		    // setVideoToPlayer.
		    btnPlay.setEnabled(true);
		}		
	};
	
	/**
	 * Nothing happens at the end of the video; the player simply stops on its last frame.
	 */
	private MediaPlayer.OnCompletionListener finishPlayingVideo = new MediaPlayer.OnCompletionListener() {

		 @Override
		 public void onCompletion(MediaPlayer mp) {
		 }
	};
	
    //////////////  Audio Controller
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    };

    private void stopAllAudioActions() {

        // When the fragment is not attached or has no window, this returns before cancelling the
        // pending read or stopping audio.
        if (getActivity() == null)
            return;

        if (getActivity().getWindow() == null)
            return;

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        KanaUtilities.stopAudio();
    }

	/**
	 * The holder's buffer size was fixed with setFixedSize, so size changes need no handling.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface can be created after the player exists or before it; clickPlay sets the
		// display again, so either order works.
		if( this.mediaPlayer != null ) {
			this.mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
