/*
 * Shows the settings for auto-play of the next item, background play and translation language,
 * plus purchase buttons. onCreateView caps the panel at 410 dp, sizes each group's background
 * drawable and fills the controls from KanaUtilities. Done writes the values back through the
 * KanaUtilities setters and static fields, then reports "DONE_SETTING" with "1" to the host
 * activity. Cancel and Back report "0" and write nothing. The purchase buttons only pass request
 * codes on. Every click casts saveActivity, which is set in onAttach, to DataPassListener, so the
 * host must implement that interface.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

public class settingFragment extends Fragment {

	SwitchCompat switchAutoPlayNext;
	SwitchCompat switchBackgroundPlay;
	SegmentedRadioGroup segmentTransLanguage;
	int m_iSelectedDisplay;
	Button btnDone;
	Button btnCancel;
	private int m_iLastFuncIndex = 0;
	/**
	 * Holds the panel width in dp: the screen width, or 410 on wider screens.
	 */
	private int m_iMainLayoutWidth = 0;
	Button btnPurchase;
	Button btnRestorePurchase;
	RelativeLayout layoutPurchase;
	RelativeLayout layoutRestorePurchase;

	public settingFragment() {

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.settings, container, false);
		// The root must be focusable and hold the focus, or it receives no key events and the Back
		// handler below never runs.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {				
				// Acting only on ACTION_UP reports one cancel per press instead of one on key down
				// and another on key up.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// Back, on its release, clears the whole back stack and reports a cancel
					// without saving any switch or language change.
					getFragmentManager().popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					((DataPassListener) saveActivity).passData("SettingFragment", "", "DONE_SETTING", "0", null);
	        		
					return true;
				} else {
					return false;
				}
			}
		});
		
		OtekLib otekLib = new OtekLib(saveActivity);
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		float density = saveActivity.getResources().getDisplayMetrics().density;
		
		
		m_iMainLayoutWidth = screenSize.x;
		LinearLayout linLayoutSetting = (LinearLayout) v.findViewById(R.id.layoutBackground);
		LinearLayout.LayoutParams linLayoutParams = (LinearLayout.LayoutParams) linLayoutSetting.getLayoutParams();
		
		// A screen 480 dp wide gets a 410 dp panel, converted to pixels. A 360 dp screen keeps the
		// panel's layout width, and m_iMainLayoutWidth becomes 360.
		if (screenSize.x > 410) {
			linLayoutParams.width = OtekLib.convDpToPx(saveActivity, 410f);
			m_iMainLayoutWidth = 410;
		}
		linLayoutSetting.setLayoutParams(linLayoutParams);
		
		// The padding dimension is in pixels, so it is divided by density to keep innerLayoutWidth
		// in dp. For example, 48 px at density 3 gives 16, so the inner width is 410 − 32 = 378.
		int lr_padding = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding) / density);

		int innerLayoutWidth = m_iMainLayoutWidth - (lr_padding * 2);
		
		// all group backgrounds share the width of the first group
		RelativeLayout autoPlayBkground = (RelativeLayout) v.findViewById(R.id.layoutAutoPlayNext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(autoPlayBkground.getLayoutParams());
		// A MATCH_PARENT (-1) or WRAP_CONTENT (-2) width divided by density truncates to 0, so the
		// check below falls back to innerLayoutWidth.
		int iLayoutX = (int) (params.width / density);
		iLayoutX = iLayoutX <= 0 ? innerLayoutWidth : iLayoutX;
		int iLayoutY = (int) (params.height / density);
		autoPlayBkground.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutX, iLayoutY, 2f));

		RelativeLayout autoPlayMenuBkground = (RelativeLayout) v.findViewById(R.id.layoutBackgroundPlay);
		RelativeLayout.LayoutParams aMenuParams = new RelativeLayout.LayoutParams(autoPlayMenuBkground.getLayoutParams());
		iLayoutY = (int) (aMenuParams.height / density);
		autoPlayMenuBkground.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutX, iLayoutY, 2f));

		RelativeLayout transLanguageBkground = (RelativeLayout) v.findViewById(R.id.layoutTransLanguage);
		RelativeLayout.LayoutParams tlparams = new RelativeLayout.LayoutParams(transLanguageBkground.getLayoutParams());
		iLayoutY = (int) (tlparams.height / density);
		transLanguageBkground.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutX, iLayoutY, 2f));

		RelativeLayout purchaseBkground = (RelativeLayout) v.findViewById(R.id.layoutPurchase);
		RelativeLayout.LayoutParams pparams = new RelativeLayout.LayoutParams(purchaseBkground.getLayoutParams());
		iLayoutY = (int) (pparams.height / density);
		purchaseBkground.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutX, iLayoutY, 2f));

		RelativeLayout restorPurchaseBkground = (RelativeLayout) v.findViewById(R.id.layoutRestorePurchase);
		RelativeLayout.LayoutParams rpparams = new RelativeLayout.LayoutParams(restorPurchaseBkground.getLayoutParams());
		iLayoutY = (int) (rpparams.height / density);
		restorPurchaseBkground.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutX, iLayoutY, 2f));		

		// Must run before the listeners and setChecked calls below, because they use the fields
		// that findViews assigns.
		findViews(v);
		setButtonListeners();

		// Shown again, the tab would restore its views' old state over these values (e.g. after Cancel).
		linLayoutSetting.setSaveFromParentEnabled(false);
		// Auto-play is read through a getter that takes the activity, while background play and
		// language come from static fields in KanaUtilities.
		Boolean bAutoPlayState = KanaUtilities.getAutoPlayNext(saveActivity);
		switchAutoPlayNext.setChecked(bAutoPlayState);
		switchBackgroundPlay.setChecked(KanaUtilities.m_bBackgroundPlay);

		segmentTransLanguage = (SegmentedRadioGroup) v.findViewById(R.id.segmentTransLanguage);
		// The listener is attached before check(), so the check calls below also invoke it; its
		// body is empty.
		segmentTransLanguage.setOnCheckedChangeListener(answerDisplaySegmentChange);
		// Any value other than 3 or 2, including 1, selects English.
		if (KanaUtilities.m_iTransLanguage == 3)
			segmentTransLanguage.check(R.id.btnSimplifiedChinese);
		else if (KanaUtilities.m_iTransLanguage == 2)
			segmentTransLanguage.check(R.id.btnTraditionalChinese);
		else
			segmentTransLanguage.check(R.id.btnEnglish);

		final SharedPreferences mCustomerPrefs = getActivity().getSharedPreferences(
				"AppPrefsFile", Context.MODE_PRIVATE);  
		m_iLastFuncIndex = mCustomerPrefs.getInt("LastFuncIndex", 0);
		
		// The full version hides both purchase groups. Without in-app purchase support, only the
		// restore group is hidden and the purchase group stays visible.
		if (KanaUtilities.m_bIsFullVersion) {
			layoutPurchase.setVisibility(View.GONE);
			layoutRestorePurchase.setVisibility(View.GONE);
		} else if (!KanaUtilities.m_bSupportInAppPurchase) {
			layoutRestorePurchase.setVisibility(View.GONE);
		}
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// save the host activity
		saveActivity = activity;
	}

	Activity saveActivity = null;

	private void findViews(View v) {
		btnDone = (Button) v.findViewById(R.id.btnDone);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		switchAutoPlayNext = (SwitchCompat) v.findViewById(R.id.switchAutoPlayNext);
		switchBackgroundPlay = (SwitchCompat) v.findViewById(R.id.switchBackgroundPlay);
		btnPurchase = (Button) v.findViewById(R.id.btnPurchase);
		btnRestorePurchase = (Button) v.findViewById(R.id.btnRestorePurchase);
		layoutPurchase = (RelativeLayout) v.findViewById(R.id.layoutPurchase);
		layoutRestorePurchase = (RelativeLayout) v.findViewById(R.id.layoutRestorePurchase);
	}

	private void setButtonListeners() {
		btnDone.setOnClickListener(clickDone);
		btnCancel.setOnClickListener(clickCancel);
		switchBackgroundPlay.setOnCheckedChangeListener(changeBackgroundPlay);
		btnPurchase.setOnClickListener(clickPurchase);
		btnRestorePurchase.setOnClickListener(clickRestorePurchase);
	}

	private RadioGroup.OnCheckedChangeListener answerDisplaySegmentChange = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup radioGroup, int onCheckedId) {
		}
	};

	private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};
	// //////////////////////////////////////////////
	// SetDone on Click listener
	// //////////////////////////////////////////////
	private View.OnClickListener clickDone = new View.OnClickListener() {
		public void onClick(View v) {
			// Values come from the controls at the moment of the click, not from the values loaded
			// in onCreateView.
			Boolean switchState = switchAutoPlayNext.isChecked();
			Boolean backgroundPlay = switchBackgroundPlay.isChecked();
			KanaUtilities.setAutoPlayNext(saveActivity, switchState);
			KanaUtilities.setBackgroundPlay(saveActivity, backgroundPlay);

			int selectedId = segmentTransLanguage.getCheckedRadioButtonId();

			// 3 = simplified Chinese, 2 = traditional Chinese, 1 = English
			int iLanguageId = 1;
			if (selectedId == R.id.btnSimplifiedChinese) {
				iLanguageId = 3;
			} else if (selectedId == R.id.btnTraditionalChinese) {
				iLanguageId = 2;
			} else {
				iLanguageId = 1;
			}

			// Besides persisting the values, Done updates the static copies in KanaUtilities,
			// which onCreateView reads the next time it fills the controls.
			KanaUtilities.setTransLanguage(saveActivity, iLanguageId);
			KanaUtilities.m_iTransLanguage = iLanguageId;
			KanaUtilities.m_bBackgroundPlay = backgroundPlay;
			KanaUtilities.m_bAutoPlayNext = switchState; 
			
			((DataPassListener) saveActivity).passData("SettingFragment", "", "DONE_SETTING", "1", null);
		}
	};

	// //////////////////////////////////////////////
	// Cancel on Click listener
	// //////////////////////////////////////////////
	private View.OnClickListener clickCancel = new View.OnClickListener() {
		// Nothing is written here, and because saving from the parent is disabled, reopening the
		// screen shows the stored values again.
		public void onClick(View v) {
			((DataPassListener) saveActivity).passData("SettingFragment", "", "DONE_SETTING", "0", null);
		}
	};
	
	/**
	 * The host receives "BUY_PRO_VERSION" with "1", while restore sends "RESTORE_PURCHASE" with
	 * "0"; this fragment does no purchase work itself.
	 */
	private View.OnClickListener clickPurchase = new View.OnClickListener() {
		public void onClick(View v) {
			((DataPassListener) saveActivity).passData("SettingFragment", "", "BUY_PRO_VERSION", "1", null);
		}
	};
	
	private View.OnClickListener clickRestorePurchase = new View.OnClickListener() {
		public void onClick(View v) {
			((DataPassListener) saveActivity).passData("SettingFragment", "", "RESTORE_PURCHASE", "0", null);
		}
	};


}
