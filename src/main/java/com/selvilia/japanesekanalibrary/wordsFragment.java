/*
 * Shows the word-lesson index as a sectioned list built from the group data that the database
 * fills into KanaUtilities.m_arrayMainGroup, with one section per group and one numbered row per
 * subgroup. On view creation the list is built, the last chosen row is restored from the
 * "AppPrefsFile" preferences, and the current tab is saved. A tap checks whether the row is locked
 * to the pro version, saves the row, and replaces the tab content with a LessonContentFragment
 * carrying that lesson's details. The host activity must implement DataPassListener, since both
 * the back-stack request and the buy-pro message are sent through it.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selvilia.japanesekanalibrary.data.SubGroupData;
import com.selvilia.japanesekanalibrary.data.kanaConstants;
import com.selvilia.japanesekanalibrary.list.CourseListAdapter;
import com.selvilia.japanesekanalibrary.list.EntryItem;
import com.selvilia.japanesekanalibrary.list.Item;
import com.selvilia.japanesekanalibrary.list.SectionItem;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.selvilia.japanesekanalibrary.list.ExpandableStickyListHeadersListView;

public class wordsFragment extends Fragment {
    FragmentManager fragmentManager;
    FragmentTransaction transaction;

    CourseListAdapter listItemAdapter;
    final List<Map<String, Object>> itemsDoc = new ArrayList<Map<String, Object>>();
    ExpandableStickyListHeadersListView  lessonListView;
    /**
     * Entry rows only; the click listener uses the list position as an index into this list.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    /**
     * One SectionItem per main group, in group order.
     */
    ArrayList<Item> headers = new ArrayList<Item>();
    /**
     * Row index saved under "LastWordLessonIndex"; -1 means nothing is selected.
     */
    int m_iCurSelectedRow;

    /**
     * Set in onAttach, which runs before onCreateView, so it is available for preferences, the tab
     * save and the DataPassListener cast.
     */
    Activity saveActivity = null;

    public wordsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.word_index, container, false);

        lessonListView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.WordList);
        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);

        kanaDataAccess db = new kanaDataAccess(getActivity());
        // Fills the shared static group list that SetListContent and the click listener read.
        db.readGroupList(KanaUtilities.m_arrayMainGroup);

        SetListContent();

        SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        m_iCurSelectedRow = prefs.getInt("LastWordLessonIndex", -1);
        // The saved row is restored only when it still fits the current list, so a stale index
        // from a longer list is ignored.
        if ((m_iCurSelectedRow >= 0) && (m_iCurSelectedRow < items.size())) {
            setLessonListSelection(m_iCurSelectedRow);
        }

        KanaUtilities utility = new KanaUtilities();
        utility.saveCurrentTabIndex(saveActivity);

        return rootView;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;    // Keep Activity as this Fragment's member variable
    }
    /**
     * Rebuilds both lists from the group data, numbers the rows, and creates the adapter; any
     * exception is printed and leaves the list without a new adapter.
     */
    protected void SetListContent() {
        try
        {
            OtekLib util = new OtekLib(getContext());
            items.clear();
            headers.clear();

            String sLetter;
            int iFirstDisabledRow = -1;
            for (int i = 0; i < KanaUtilities.m_arrayMainGroup.size(); i++) {

                // Group 0 is headed with the Hiragana label and every later group with the
                // Katakana label.
                sLetter = (i == 0) ? getResources().getString(R.string.HiraganaWordsKey) : getResources().getString(R.string.KatakanaWordsKey);

                headers.add(new SectionItem(sLetter));
                for (int ii = 0; ii < KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); ii++) {
                    SubGroupData data = KanaUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(ii);
                    String sTitle = data.get_sTitle();
                    int iSoundType = data.get_iSoundType();
                    int iProVersion = data.get_iProVersion();
                    // Example: if rows 0 to 7 are free and the ninth row is pro-only,
                    // iFirstDisabledRow becomes 8.
                    if ((iFirstDisabledRow == -1) && (iProVersion != 0)) {
                        iFirstDisabledRow = items.size();   // Before appending the current item. So the first disabled row index = current item count in the array
                    }
                    String  sSoundType = "";
                    // Sound types 1 to 5 map to string labels; any other non-zero type keeps an
                    // empty label and the title ends in " ()".
                    switch (iSoundType) {
                        case 1:
                            sSoundType = getResources().getString(R.string.DakuonSoundKey);
                            break;
                        case 2:
                            sSoundType = getResources().getString(R.string.HandakuonSoundKey);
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
                    }
                    if (iSoundType != 0) {
                        sTitle = String.format("%s (%s)", sTitle, sSoundType);
                    }
                    // Numbering continues across groups: with 10 Hiragana rows the first Katakana
                    // row is "11. ...".
                    sTitle = String.format("%d. %s", items.size()+1, sTitle);
                    items.add(new EntryItem(i, ii, sTitle, ""));

                }
            }
            Point size = OtekLib.getScreenSizeInDp(saveActivity);
            float density  = getResources().getDisplayMetrics().density;
            final int nTabletCourseListItem_Section_Layout = R.layout.list_item_section;
            final int nTabletCourseListItem_Row_Layout = R.layout.list_item_entry_tablet;
            final  int nContainerWidth = size.x;
            // Pixel dimensions are divided by density to get dp, e.g. 96 px at density 2 gives 48.
            int nHeaderHeight = (int) (getResources().getDimensionPixelSize(R.dimen.WordLessonTableHeaderHeight)/density);
            int nRowHeight = (int) (getResources().getDimensionPixelSize(R.dimen.WordLessonTableRowHeight)/density);

            final int nHeader_bkg_id = R.drawable.wordindex_header_bkground;
            final int nRow_bkg_id = R.drawable.wordindex_rowbkground;
            final int nRow_bkg_id_selected = R.drawable.wordindex_rowbkground_selected;

            // Ratio of the background image's height to the target height, used by the adapter to
            // scale the images.
            float fResizeRatio_header = (float)   util.getImageSize(getContext(), nHeader_bkg_id).y  /nHeaderHeight;
            float fResizeRatio_row = (float)   util.getImageSize(getContext(), nRow_bkg_id).y  /nRowHeight;

            listItemAdapter = new CourseListAdapter(getContext(), items, headers, nTabletCourseListItem_Section_Layout, nTabletCourseListItem_Row_Layout,
                    nContainerWidth, nHeaderHeight, nHeader_bkg_id, fResizeRatio_header, nRowHeight, nRow_bkg_id,nRow_bkg_id_selected, fResizeRatio_row);
            if (!KanaUtilities.m_bIsFullVersion) {
                // In the free version, rows from the first pro-only row onward are marked
                // disabled.
                listItemAdapter.setStartDisabledRow(iFirstDisabledRow);
            }
            lessonListView.setAdapter(listItemAdapter);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Boolean bShowAlert = false;
            // A locked row shows the buy message and stops here, before anything is selected or
            // saved.
            if (id >= 0) {
                EntryItem item = (EntryItem) items.get(position );
                bShowAlert = showAlertIfUnavailableCourse(item.section_index, item.item_index);
                if (bShowAlert) {
                    return;
                }
            }

            view.setSelected(true);
            // Section rows are not opened; only entry rows change the selection and open a lesson.
            if ((id >= 0) && (!items.get(position).isSection())) {
                listItemAdapter.setSelectedPosition(position);
                m_iCurSelectedRow = position;
                EntryItem item = (EntryItem) items.get(position );
                SubGroupData data = KanaUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
                KanaUtilities.m_currGroupIndex = item.section_index;
                KanaUtilities.m_currSubGroupIndex = item.item_index;

                SharedPreferences prefs = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("LastWordLessonIndex", m_iCurSelectedRow);
                // commit writes synchronously, so the row is stored before the next fragment is
                // shown.
                editor.commit();


                Fragment nextFrag= new LessonContentFragment();
                Bundle bundle = new Bundle();
                // phonetType 0 and iCurSelectedRow tell LessonContentFragment which list and row
                // it was opened from.
                bundle.putInt("phonetType", 0);
                bundle.putString("sTitle", data.get_sTitle());
                bundle.putString("sTags", data.get_sTags());
                bundle.putInt("iID", data.get_iID());
                bundle.putInt("iProVersion", data.get_iProVersion());
                bundle.putInt("iSoundType", data.get_iSoundType());
                bundle.putInt("iCurSelectedRow", m_iCurSelectedRow);
                nextFrag.setArguments(bundle);

                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

                // The host activity is told to add the sub-course to the back stack before the
                // replacement is committed.
                transaction.replace(R.id.realtabcontent, nextFrag);
                ((DataPassListener) saveActivity).passData(
                        "wordsFragment",
                        "",
                        "ADD_SUBCOURSE_TO_BACK_STACK",
                        "",
                        null);
                transaction.commit();
            }

        }
    };
    private void    showBuyProVersionMessage() {
        ((DataPassListener) getContext()).passData(
                "kanaIndexFragment",
                "",
                "SHOW_BUY_PRO_VERSION_MESSAGE",
                "0",
                null);
    }

    /**
     * Returns true only in the free version for a pro-only row, and shows the buy message in that
     * case.
     */
    private Boolean    showAlertIfUnavailableCourse(int iSection, int iSubGroupIndex) {
        Boolean bShowAlert = false;
        if (!KanaUtilities.m_bIsFullVersion) {
            bShowAlert = KanaUtilities.m_arrayMainGroup.get(iSection).arraySubGroup.get(iSubGroupIndex).get_iProVersion() != 0;
            if (bShowAlert) {
                showBuyProVersionMessage();
            }
        }
        return bShowAlert;
    }

    /**
     * Three cases: before layout the visible range is empty (last below first), so scrolling and
     * selecting are both delayed; a visible row is selected at once; otherwise the list scrolls
     * first and selects after a delay.
     */
    private void setLessonListSelection(int iSelectRow) {
        int iTopRow = lessonListView.getFirstVisiblePosition();
        int iBottomRow = lessonListView.getLastVisiblePosition();
        m_iCurSelectedRow = iSelectRow;
        if (iBottomRow < iTopRow) {
            new Handler().postDelayed(delayedScrollToItem,	kanaConstants.kScrollToItemDelayTime);
            new Handler().postDelayed(delayedSelectLesson,	kanaConstants.kSelectLessonDelayTime);
        } else if ((iSelectRow >= iTopRow) && (iSelectRow <= iBottomRow)) {
            lessonListView.setListItemClick(iSelectRow);
            listItemAdapter.setSelectedPosition(iSelectRow);
        } else {
            lessonListView.setSelection(iSelectRow);
            new Handler().postDelayed(delayedSelectLesson,	kanaConstants.kSelectLessonDelayTimeAfterScrollToItem);
        }
    }
    /**
     * Reads m_iCurSelectedRow when it runs, not when it was posted, so a later change of the row
     * is used.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                lessonListView.setSelection(m_iCurSelectedRow);
            }
        }
    };
    /**
     * Clicks and highlights the stored row once scrolling has had time to finish; a negative row
     * is ignored.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                lessonListView.setListItemClick(m_iCurSelectedRow);
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };
}
