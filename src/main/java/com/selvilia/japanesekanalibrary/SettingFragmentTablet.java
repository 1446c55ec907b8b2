/*
 * A settings dialog for tablets that shows the current translation language, auto-play-next and
 * background-play settings, and lets the user save them, cancel, or start a purchase or
 * restore-purchase flow. onAttach stores the host activity before onCreateView uses it to size the
 * layout and build the row backgrounds. onCreateView must run findViews before it fills the
 * controls from KanaUtilities and shared preferences and attaches the listeners. Each button
 * reports back through an optional ResultReceiver taken from the fragment arguments, with code 1
 * for Done, 3 for Purchase and 4 for Restore. onResume and onConfigurationChanged set the window
 * size.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

public class SettingFragmentTablet extends DialogFragment {
	/**
	 * Loaded in onCreateView from the "LastFuncIndex" preference, falling back to 0 when the key
	 * is absent.
	 */
	private int m_iLastFuncIndex = 0;
	/**
	 * Taken from the arguments under "Receiver"; when there are no arguments it stays null and
	 * every result send is skipped.
	 */
	ResultReceiver resultReceiver;
	/**
	 * Content width in dp: the screen width, capped at 410 when the screen is wider.
	 */
	private int m_iMainLayoutWidth = 0;
	/**
	 * When true, onStop sends result code 2 to the receiver.
	 */
	private boolean m_bTemporaryFileCleared = false;

	RelativeLayout layoutPurchase;
	RelativeLayout layoutRestorePurchase;
	SegmentedRadioGroup segmentTransLanguage;
	SwitchCompat switchAutoPlayNext;
	SwitchCompat switchBackgroundPlay;
	Button btnDone;
	Button btnCancel;
	Button btnPurchase;
	Button btnRestorePurchase;
	/**
	 * Set in onAttach; onCreateView and setDialogSize rely on it being non-null.
	 */
	Activity saveActivity = null;

	/**
	 * Creates the dialog with no arguments; to receive results, the caller sets arguments holding
	 * a ResultReceiver under "Receiver".
	 */
	public static SettingFragmentTablet newInstance() {
		return new SettingFragmentTablet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_dialog, container, false);

		// Removes the title bar; a window feature has to be requested before the dialog's content
		// is installed, so it is done here rather than later.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Bundle b = this.getArguments();
		if (b != null) {
			resultReceiver = (ResultReceiver) b.getParcelable("Receiver");
		}

		findViews(view);
		OtekLib otek = new OtekLib(saveActivity);
		Point screenSizeInDp = OtekLib.getScreenSizeInDp(saveActivity);
		DisplayMetrics metrics = saveActivity.getResources()
				.getDisplayMetrics();
		float density = metrics.density;
		m_iMainLayoutWidth = screenSizeInDp.x;
		int iDefaultWidth = 410;

		// Cap the dialog content width at the default width (in dp).
		LinearLayout layoutBackground = (LinearLayout) view
				.findViewById(R.id.layoutBackground);
		LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) layoutBackground
				.getLayoutParams();
		// Example: a 600 dp wide screen gets a 410 dp background, converted to pixels. A 360 dp
		// screen keeps the XML width, and m_iMainLayoutWidth stays 360.
		if (screenSizeInDp.x > iDefaultWidth) {
			vlp.width = OtekLib.convDpToPx(saveActivity, iDefaultWidth);
			m_iMainLayoutWidth = iDefaultWidth;
		}
		layoutBackground.setLayoutParams(vlp);

		// The dimension comes back in pixels and is divided by density to get dp; for example, 32
		// px at density 2 gives 16 dp.
		int iHorizontalPadding = (int) (saveActivity.getResources()
				.getDimensionPixelSize(
						R.dimen.setting_mainlayout_horizontal_padding) / density);
		int iImageScale = 2;

		RelativeLayout layoutAutoPlayNext = (RelativeLayout) view
				.findViewById(R.id.layoutAutoPlayNext);
		RelativeLayout.LayoutParams lpAPN;
		lpAPN = new RelativeLayout.LayoutParams(layoutAutoPlayNext
				.getLayoutParams());
		// Pixel width converted to dp. MATCH_PARENT or WRAP_CONTENT gives a value of 0 or less, so
		// the width falls back to the main width minus padding on both sides, e.g. 410 - 2*16 =
		// 378.
		int iAPNWidth = (int) (lpAPN.width / density);
		if (iAPNWidth <= 0)
			iAPNWidth = m_iMainLayoutWidth - iHorizontalPadding * 2;

		// Every group row reuses this width but passes its own height, in dp, to build a
		// background drawable matched to the row size.
		Drawable settingBkGround = otek.getTailoredDrawable(saveActivity,
				R.drawable.setting_group_bkground, iAPNWidth,
				(int) (lpAPN.height / density), iImageScale);
		layoutAutoPlayNext.setBackground(settingBkGround);

		RelativeLayout layoutBackgroundPlay = (RelativeLayout) view
				.findViewById(R.id.layoutBackgroundPlay);
		RelativeLayout.LayoutParams lpBP = new RelativeLayout.LayoutParams(
				layoutBackgroundPlay.getLayoutParams());
		settingBkGround = otek.getTailoredDrawable(saveActivity,
				R.drawable.setting_group_bkground, iAPNWidth,
				(int) (lpBP.height / density), iImageScale);
		layoutBackgroundPlay.setBackground(settingBkGround);

		RelativeLayout layoutTransLanguage = (RelativeLayout) view
				.findViewById(R.id.layoutTransLanguage);
		RelativeLayout.LayoutParams lpTL = new RelativeLayout.LayoutParams(
				layoutTransLanguage.getLayoutParams());
		settingBkGround = otek.getTailoredDrawable(saveActivity,
				R.drawable.setting_group_bkground, iAPNWidth,
				(int) (lpTL.height / density), iImageScale);
		layoutTransLanguage.setBackground(settingBkGround);

		// This local variable has the same name as the field that findViews set, and both are
		// looked up from the same id in the same view.
		RelativeLayout layoutPurchase = (RelativeLayout) view
				.findViewById(R.id.layoutPurchase);
		RelativeLayout.LayoutParams lpOP = new RelativeLayout.LayoutParams(
				layoutPurchase.getLayoutParams());
		settingBkGround = otek.getTailoredDrawable(saveActivity,
				R.drawable.setting_group_bkground, iAPNWidth,
				(int) (lpOP.height / density), iImageScale);
		layoutPurchase.setBackground(settingBkGround);

		RelativeLayout layoutRestorePurchase = (RelativeLayout) view
				.findViewById(R.id.layoutRestorePurchase);
		RelativeLayout.LayoutParams lpRP = new RelativeLayout.LayoutParams(
				layoutRestorePurchase.getLayoutParams());
		settingBkGround = otek.getTailoredDrawable(saveActivity,
				R.drawable.setting_group_bkground, iAPNWidth,
				(int) (lpRP.height / density), iImageScale);
		layoutRestorePurchase.setBackground(settingBkGround);

		// Values 3 and 2 select the two Chinese options; any other value, including 1, selects
		// English.
		if (KanaUtilities.m_iTransLanguage == 3)
			segmentTransLanguage.check(R.id.btnSimplifiedChinese);
		else if (KanaUtilities.m_iTransLanguage == 2)
			segmentTransLanguage.check(R.id.btnTraditionalChinese);
		else
			segmentTransLanguage.check(R.id.btnEnglish);
		// Auto-play is read through a KanaUtilities getter, while background play comes straight
		// from a static field.
		Boolean bAutoPlay = KanaUtilities.getAutoPlayNext(saveActivity);
		switchAutoPlayNext.setChecked(bAutoPlay);
		switchBackgroundPlay.setChecked(KanaUtilities.m_bBackgroundPlay);
		SharedPreferences appPrefs = this.getActivity()
				.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		m_iLastFuncIndex = appPrefs.getInt("LastFuncIndex", 0);

		setListeners();
		// Full version: both purchase rows are hidden.
		if (KanaUtilities.m_bIsFullVersion) {
			layoutPurchase.setVisibility(View.GONE);
			layoutRestorePurchase.setVisibility(View.GONE);
		} else {
			// 非Full版本时, 如果不支持内购, 则只隐藏"RestorePurchase".对于非Full版本,
			// 此按钮默认是不隐藏的.
			if (!KanaUtilities.m_bSupportInAppPurchase)
				layoutRestorePurchase.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;
	}

	protected void findViews(View view) {
		switchBackgroundPlay = (SwitchCompat) view
				.findViewById(R.id.switchBackgroundPlay);
		layoutPurchase = (RelativeLayout) view
				.findViewById(R.id.layoutPurchase);
		layoutRestorePurchase = (RelativeLayout) view
				.findViewById(R.id.layoutRestorePurchase);
		segmentTransLanguage = (SegmentedRadioGroup) view
				.findViewById(R.id.segmentTransLanguage);
		switchAutoPlayNext = (SwitchCompat) view
				.findViewById(R.id.switchAutoPlayNext);

		btnDone = (Button) view.findViewById(R.id.btnDone);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnPurchase = (Button) view.findViewById(R.id.btnPurchase);
		btnRestorePurchase = (Button) view
				.findViewById(R.id.btnRestorePurchase);
	}

	/**
	 * Does nothing, so toggling the switch has no effect until Done is pressed.
	 */
	private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		}
	};

	/**
	 * Reads the controls, saves them, updates the KanaUtilities statics, signals code 1 and
	 * closes.
	 */
	private View.OnClickListener clickDone = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean bAutoPlayNext;
			boolean bBackgroundPlay;

			SharedPreferences sharedpreferences = getActivity()
					.getSharedPreferences("AppPrefsFile",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();

			// 1 = English, 2 = Traditional Chinese, 3 = Simplified Chinese
			int iTransLanguage = 1;
			// If no segment is checked, the id matches none of the branches and the language stays
			// 1 (English).
			int id = segmentTransLanguage.getCheckedRadioButtonId();
			if (id == R.id.btnEnglish)
				iTransLanguage = 1;
			else if (id == R.id.btnTraditionalChinese)
				iTransLanguage = 2;
			else if (id == R.id.btnSimplifiedChinese)
				iTransLanguage = 3;

			bAutoPlayNext = switchAutoPlayNext.isChecked();
			bBackgroundPlay = switchBackgroundPlay.isChecked();

			KanaUtilities.setAutoPlayNext(saveActivity, bAutoPlayNext);
			KanaUtilities.setBackgroundPlay(saveActivity, bBackgroundPlay);
			editor.putInt("TransLanguage", iTransLanguage);
			// apply() writes in the background; the statics below are set directly so the rest of
			// the app sees the new values at once.
			editor.apply();

			KanaUtilities.m_iTransLanguage = iTransLanguage;
			KanaUtilities.m_bBackgroundPlay = bBackgroundPlay;
			KanaUtilities.m_bAutoPlayNext = bAutoPlayNext;

			// Sent before dismissing, with an empty bundle; the receiver tells the actions apart
			// only by the code.
			if (resultReceiver != null) {
				Bundle b = new Bundle();
				resultReceiver.send(1, b);
			}
			getDialog().dismiss();
		}
	};

	/**
	 * Closes without writing anything, so the next open shows the previous values again.
	 */
	private View.OnClickListener clickCancel = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			getDialog().dismiss();
		}
	};

	/**
	 * Asks the host to start a purchase (code 3), then closes.
	 */
	private View.OnClickListener clickPurchase = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (resultReceiver != null) {
				Bundle b = new Bundle();
				resultReceiver.send(3, b);
			}
			getDialog().dismiss();
		}
	};

	/**
	 * Asks the host to restore purchases (code 4), then closes.
	 */
	private View.OnClickListener clickRestorePurchase = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (resultReceiver != null) {
				Bundle b = new Bundle();
				resultReceiver.send(4, b);
			}
			getDialog().dismiss();
		}
	};

	// 装载事件
	private void setListeners() {
		switchBackgroundPlay.setOnCheckedChangeListener(changeBackgroundPlay);
		btnDone.setOnClickListener(clickDone);
		btnCancel.setOnClickListener(clickCancel);
		btnPurchase.setOnClickListener(clickPurchase);
		btnRestorePurchase.setOnClickListener(clickRestorePurchase);

	}

	/**
	 * Height is the screen height in dp minus 40, capped at 600. For example, 800 dp gives 600 and
	 * 500 dp gives 460, converted to pixels. The width comes from a fixed tablet dimension, and
	 * the window is centered.
	 */
	private void setDialogSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) saveActivity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);

		Point outSize = new Point();
		display.getSize(outSize);

		Window window = getDialog().getWindow();
		if (window != null) {
			int iScreenHeight = OtekLib.getScreenSizeInDp(saveActivity).y - 40;
			int iDialogHeight = iScreenHeight > 600 ? 600 : iScreenHeight;
			int dialogHeight = OtekLib.convDpToPx(saveActivity, iDialogHeight);
			int dialogWidth = saveActivity.getResources()
					.getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet);
			window.setLayout(dialogWidth, dialogHeight);
			window.setGravity(Gravity.CENTER);
		}

	}

	@Override
	public void onResume() {
		// The dialog window exists by this point, so its size can be set here and is set again on
		// each resume.
		super.onResume();
		setDialogSize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Applies the size again after a rotation or other configuration change, using the new
		// screen height.
		setDialogSize();

	}

	@Override
	public void onStop() {
		// Sent before super.onStop, only when a receiver exists and the flag has been set.
		if (resultReceiver != null && m_bTemporaryFileCleared) {
			Bundle b = new Bundle();
			resultReceiver.send(2, b);
		}
		super.onStop();
	}

}
