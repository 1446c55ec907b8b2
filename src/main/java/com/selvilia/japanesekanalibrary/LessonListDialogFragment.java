/*
 * Shows a narrow side dialog listing every kana lesson from the shared group data in
 * KanaUtilities, with the first main group under a Hiragana header and every later group under a
 * Katakana header. newInstance stores mode, category and selected row in the arguments, onCreate
 * reads them back, and onCreateView sizes the window, fills the list through setLessonList and
 * then highlights the saved row. Tapping a lesson either asks the host to offer the full version
 * for a locked lesson, or records the chosen group and sub-group in KanaUtilities, sends message 1
 * to the detail handler and dismisses the dialog.
 */
package com.selvilia.japanesekanalibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selvilia.japanesekanalibrary.data.SubGroupData;
import com.selvilia.japanesekanalibrary.data.kanaConstants;
import com.selvilia.japanesekanalibrary.list.CourseListAdapter;
import com.selvilia.japanesekanalibrary.list.EntryItem;
import com.selvilia.japanesekanalibrary.list.Item;
import com.selvilia.japanesekanalibrary.list.SectionItem;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

import com.selvilia.japanesekanalibrary.list.ExpandableStickyListHeadersListView;

public class LessonListDialogFragment extends DialogFragment 
{
	LinearLayout	layoutDialog;
	ExpandableStickyListHeadersListView lessonListView;
	FragmentTransaction	transaction;
	FragmentManager fragmentManager;
	int 			m_iShowLessonList = 0;
	int 			m_iGroupType = 0;
	int 			m_iPhonetType = 0;
	int 			m_currCategoryType = 0;
	int				m_iMode = 0;
	/**
	 * Row to highlight on open; a negative value skips highlighting, and the delayed runnables
	 * read this field when they fire rather than when they are posted.
	 */
	int				m_iCurSelectedRow = 0;
	CourseListAdapter listItemAdapter;
	/**
	 * One EntryItem per lesson, across all groups; a row's index here is the position the click
	 * listener and the selection code use.
	 */
	final ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * One SectionItem per main group, added in group order.
	 */
	ArrayList<Item> headers = new ArrayList<Item>();

	/**
	 * Values that must survive recreation go into the arguments bundle, which onCreate reads back.
	 */
	static LessonListDialogFragment newInstance(int iMode, int _currCategoryType, int _currRow, Handler detailHandler)
	{
		LessonListDialogFragment frag = new LessonListDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("iMode", iMode);
		bundle.putInt("PhonetCategory", _currCategoryType);
		bundle.putInt("SelectedRow", _currRow);
		frag.setArguments(bundle);
		// The handler is held only in a field, not in the arguments bundle; a dialog the system
		// recreates takes it from its target fragment instead.
		frag.detailHandler = detailHandler;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_iMode = getArguments().getInt("iMode");
		m_currCategoryType = getArguments().getInt("PhonetCategory");
		m_iCurSelectedRow = getArguments().getInt("SelectedRow");

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		 View view = inflater.inflate(R.layout.lesson_list_relative3, container, false);
		 
		 // Narrow, left-aligned, non-modal dialog that closes on outside touch
		 WindowManager.LayoutParams layoutParams = this.getDialog().getWindow().getAttributes();
		 layoutParams.gravity =  Gravity.LEFT;
		 layoutParams.width = 150;
		 getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		 getDialog().getWindow().setAttributes(layoutParams);
		 getDialog().setCanceledOnTouchOutside(true);

		 lessonListView = (ExpandableStickyListHeadersListView )view.findViewById(R.id.LessonList); 
		 lessonListView.setOnItemClickListener(lessonItemClicked);
		 layoutDialog = (LinearLayout ) view.findViewById(R.id.LessonListPanel);

		 // The list must be filled before the selection step, which depends on the adapter and the
		 // visible positions.
		 setLessonList();

		if(m_iCurSelectedRow >= 0)
		{
			setLessonListSelection(m_iCurSelectedRow);
		}

		return view;
	}

	private void setLessonList()
	{
		try
		{
			// Used only to measure drawable heights for the row and header scale factors below.
			OtekLib lib = new OtekLib(getContext());
			items.clear();

			// Index in items of the first lesson whose pro flag is nonzero, or -1 if none; for
			// example, with five free Hiragana lessons and a pro first Katakana lesson it becomes
			// 5.
			int firstProVersionItem = -1;
			for(int i=0; i<KanaUtilities.m_arrayMainGroup.size(); i++)
			{
				String header;

				// Only group 0 gets the Hiragana header; any later group is labelled Katakana.
				if(i==0)
					header = getResources().getString(R.string.HiraganaWordsKey);
				else
					header = getResources().getString(R.string.KatakanaWordsKey);

				headers.add(new SectionItem(header));

				for(int j=0; j<KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j++)
				{
					String temp_sTitle;

					temp_sTitle = KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j).get_sTitle();
											
					int iSoundType = KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j).get_iSoundType();
					int iProVersion = KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j).get_iProVersion();
					// Read before the add below, so items.size() is exactly the index the new row
					// will take.
					if(firstProVersionItem == -1 && iProVersion != 0)
						firstProVersionItem = items.size();

					String sSoundType;
					
					// Sound codes 1 to 5 map to string resources; code 0 and unknown codes give an
					// empty suffix.
					switch (iSoundType) 
					{
					case 0:
						sSoundType = "";
						break;
					case 1:
						sSoundType = getResources().getString(R.string.DakuonSoundKey); 
						break;
					case 2:
						sSoundType = getResources().getString(R.string.HandakuonSoundKey) ; 
						break;
					case 3:
						sSoundType = getResources().getString(R.string.ChouonSoundKey); 
						break;
					case 4:
						sSoundType = getResources().getString(R.string.SokuonSoundKey); 
						break;
					case 5:
						sSoundType = getResources().getString(R.string.YouonSoundKey); 
						break;
					default:
						sSoundType = "";
						break;
					}
					
					if(iSoundType != 0)
						temp_sTitle = String.format("%s (%s)", temp_sTitle, sSoundType); 
					
					// Numbering runs on across groups, so the first Katakana lesson after five
					// Hiragana lessons is shown as "6. title".
					temp_sTitle = String.format("%d. %s", items.size()+1, temp_sTitle); 
					// Keeps the group and sub-group indices so a click can find the matching
					// SubGroupData again.
					items.add(new EntryItem(i, j, temp_sTitle, ""));

				}
			}

			float scale = getResources().getDisplayMetrics().density;
			int sectionLayoutResID = R.layout.list_item_section;
			int entryLayoutResID = R.layout.list_item_entry_tablet;
			// Pixel size divided by density gives a dp value; for example, 96 px at density 2.0
			// gives 48.
			int header_height = (int )(getResources().getDimensionPixelSize(R.dimen.WordLessonTableHeaderHeight) / scale);
			int row_height = (int )(getResources().getDimensionPixelSize(R.dimen.WordLessonTableRowHeight) / scale);
			int headerResID = R.drawable.wordindex_header_bkground;
			int rowResID = R.drawable.wordindex_rowbkground;
			int rowSelectedResID = R.drawable.wordindex_rowbkground_selected;
			// Ratio of the drawable's height to the header height; a 96-pixel-tall image over a
			// header height of 48 gives 2.0.
			float headerScale = (float) lib.getImageSize(getContext(), headerResID).y / header_height;
			float rowScale = (float) lib.getImageSize(getContext(), rowResID).y / row_height;

			listItemAdapter = new CourseListAdapter(getContext(), items, headers,
					sectionLayoutResID, entryLayoutResID, 330, header_height,
					headerResID, headerScale, row_height,
					rowResID, rowSelectedResID, rowScale);

			// In the free version the adapter is told where the pro lessons begin, which may be -1
			// when none exist.
			if(!KanaUtilities.m_bIsFullVersion)
				listItemAdapter.setStartDisabledRow(firstProVersionItem);

			lessonListView.setAdapter(listItemAdapter); 
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Handles a tap in two stages: a lock check that may stop early, then selection, dispatch and
	 * dismissal.
	 */
	AdapterView.OnItemClickListener lessonItemClicked = new AdapterView.OnItemClickListener() 
	{	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{	// show alert of not available lesson
			// Clicks with a negative id skip both the lock check and the lesson handling below.
			if(id >= 0) {
				// The cast holds because setLessonList only adds EntryItem objects to items.
				EntryItem clickItem = (EntryItem )items.get(position);
				Boolean showingAlert = showAlertIfUnavailableCourse(clickItem.section_index, clickItem.item_index);
				if(showingAlert) {
					return;
				}
			}

			view.setSelected(true);	
			if(id >= 0)		{
				if(items.get(position).isSection() == false) {
                    listItemAdapter.setSelectedPosition(position);

                    EntryItem _entry = (EntryItem )items.get(position);

					// display word lesson	
                    SubGroupData _subGroup = KanaUtilities.m_arrayMainGroup.get(_entry.section_index).arraySubGroup.get(_entry.item_index);
                    // Stored in shared static state so other screens can read which lesson is
                    // current.
                    KanaUtilities.m_currGroupIndex = _entry.section_index;
                    KanaUtilities.m_currSubGroupIndex = _entry.item_index;

                    // what 1 carries the flat row position in arg1 and the category from the
                    // arguments in arg2.
                    Message displayDetail = new Message();
                    displayDetail.what = 1;
                    displayDetail.arg1 = position;
                    displayDetail.arg2 = m_currCategoryType;
                    // When the field is null, as after the system recreates the dialog, the
                    // handler comes from the target fragment, which must be a wordsTabletFragment.
                    if(detailHandler == null)
                        detailHandler = ((wordsTabletFragment) getTargetFragment()).detailHandler;
                    detailHandler.sendMessage(displayDetail);
                }

				// Runs for any click with a non-negative id, including section rows.
				LessonListDialogFragment.this.dismiss();
			}
		}
	};
	
	private void showBuyProVersionMessage() {
        // The hosting context must implement DataPassListener or this cast throws.
        DataPassListener passListener = (DataPassListener )getContext();
        passListener.passData("kanaIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE",
                "0", null);
	}

    /**
     * Scrolls to the saved row once the list has had time to lay out.
     */
    private Runnable delayedScrollToItem = new Runnable() {
		@Override
		public void run() {
			if(m_iCurSelectedRow >= 0) {
				lessonListView.setSelection(m_iCurSelectedRow);
			}
		}
	};

	/**
	 * Marks the saved row as clicked and selected after the delay, so it runs after the scroll
	 * posted alongside it.
	 */
	private Runnable delayedSelectLesson = new Runnable() {
		@Override
		public void run() {
			if(m_iCurSelectedRow >= 0) {
				lessonListView.setListItemClick(m_iCurSelectedRow);
				listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
			}
		}
	};

	/**
	 * Picks one of three paths: before layout, scroll and select later; row on screen, select now;
	 * row off screen, scroll now and select later. For example, with rows 0 to 9 visible, row 15
	 * takes the third path.
	 */
	private void setLessonListSelection(int curSelectedRow) {
		int visiblePosition = lessonListView.getFirstVisiblePosition();
		int lastVisiblePosition = lessonListView.getLastVisiblePosition();

		m_iCurSelectedRow = curSelectedRow;
		// List not laid out yet: scroll and select after a delay
		if(lastVisiblePosition < visiblePosition) {
			Handler mDelayedScrollToItem = new Handler();
			mDelayedScrollToItem.postDelayed(delayedScrollToItem, kanaConstants.kScrollToItemDelayTime);

			Handler mDelayedSelectLesson = new Handler();
			mDelayedSelectLesson.postDelayed(delayedSelectLesson, kanaConstants.kSelectLessonDelayTime);
		}
		else if(curSelectedRow >= visiblePosition && curSelectedRow <= lastVisiblePosition) {
			lessonListView.setListItemClick(curSelectedRow);
			listItemAdapter.setSelectedPosition(curSelectedRow);
		}
		else {
			lessonListView.setSelection(curSelectedRow);
			Handler mDelayedSelectLesson = new Handler();
			mDelayedSelectLesson.postDelayed(delayedSelectLesson, kanaConstants.kSelectLessonDelayTimeAfterScrollToItem);
		}
	}

	/**
	 * Returns true only in the free version for a lesson whose pro flag is nonzero, and shows the
	 * purchase message in that case.
	 */
	private Boolean showAlertIfUnavailableCourse(int i, int j) {
		Boolean isNotAvailable = false;

		if(!KanaUtilities.m_bIsFullVersion) {
			isNotAvailable = (KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j).get_iProVersion() != 0);
			if(isNotAvailable) {
				showBuyProVersionMessage();
			}
		}

		return isNotAvailable;
	}

	private Handler mDelayedSetSelection = null;
	/**
	 * Set by newInstance, or filled in from the target fragment on the first click that needs it.
	 */
	Handler detailHandler;
}
