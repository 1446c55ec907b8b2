/*
 * Shows a dialog listing wrongly answered kana or words, given in the arguments as a number string
 * and a data type. Type 1 reads the kana, marks which are bookmarked, and offers buttons to
 * bookmark all or remove all. Type 2 reads words with translations in the app's translation
 * language and hides the button bar. Both bookmark buttons act through UserDataAccess and then
 * rebuild the list. A row tap writes that entry's audio to a file and plays it, and audio is
 * stopped on each tap and when the dialog stops.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.data.KanaData;
import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.japanesekanalibrary.list.DontKnowDetailListAdapter;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DontKnowDetailFragment extends DialogFragment implements View.OnClickListener {

    boolean m_bShowWaiting = false;

    int m_iSaveVolumeLevel;
    /**
     * Kana IDs or word numbers from the "WordNumbers" argument, passed unchanged to the
     * data-access reads; an empty string leaves the list unbuilt.
     */
    String m_sWordNumbers;
    /**
     * 1 for kana and 2 for words. It picks the title, the row layout, the adapter mode and the
     * audio language flag, and it is 1 until the arguments are read.
     */
    int m_iDataType = 1;
    int m_iTableViewWidth = 0;

    Button btnBack = null;
    Button btnAllBookmark = null;
    Button btnRemoveBookmark = null;

    RelativeLayout layoutButtonBar = null;

    ListView myListView;
    /**
     * Row maps shared with the adapter. In kana mode, entry i describes m_arrayWrongKana entry i,
     * and the bookmark buttons rely on that index match to pair a row's stored ID with its kana.
     */
    final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

    /**
     * Filled by kanaDataAccess in setListContent; row taps index into whichever of the two lists
     * matches m_iDataType.
     */
    List<KanaData> m_arrayWrongKana = new ArrayList<KanaData>();
    List<WordData> m_arrayWrongWord = new ArrayList<WordData>();

    private DontKnowDetailListAdapter listItemAdapter = null;

    Activity saveActivity = null;

    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment fragment = new DontKnowDetailFragment();

        return fragment;
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    /**
     * Adds each listed kana that is not already bookmarked, using the row's stored ID and type.
     * The title is the kana and its pinyin joined by ";;", so "か" and "ka" give "か;;ka".
     * Afterwards the list is rebuilt so the bookmark markers refresh.
     */
    private View.OnClickListener clickAllBookmark = new View.OnClickListener() {
        public void onClick(View v) {

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            KanaData kana;
            Boolean contains;
            for ( int i = 0; i < m_arrayWrongKana.size(); i++) {
                kana = m_arrayWrongKana.get(i);

                // The row's ID and type: on tablets a katakana row holds the hiragana form.
                String sKanaID = (String) listItems.get(i).get("ID");
                contains = userDataAccess.ifItemInBookmark(sKanaID) > 0;
                if (!contains) {
                    String sTitle = kana.get_sKana() + ";;" + kana.get_sPinyin();
                    userDataAccess.addItemToBookmark(sTitle, sKanaID, Integer.parseInt((String) listItems.get(i).get("KanaType")));
                }
            }

            setListContent(m_iDataType, m_sWordNumbers);
        }
    };

    /**
     * Removes every listed kana that is currently bookmarked, looked up by the same row ID, then
     * rebuilds the list.
     */
    private View.OnClickListener clickRemoveBookmark = new View.OnClickListener() {
        public void onClick(View v) {

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            KanaData kana;
            Boolean contains;
            for ( int i = 0; i < m_arrayWrongKana.size(); i++) {
                kana = m_arrayWrongKana.get(i);

                String sKanaID = (String) listItems.get(i).get("ID");
                contains = userDataAccess.ifItemInBookmark(sKanaID) > 0;
                if (contains) {
                    userDataAccess.removeItemFromBookmark(sKanaID);
                }
            }

            setListContent(m_iDataType, m_sWordNumbers);
        }
    };

    /**
     * Stops any playing audio, then writes the tapped entry's voice data to the shared audio file.
     * It uses flag 2 for kana and 1 for words, plays the file and highlights the row.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {

            KanaUtilities.stopAudio();

            String sAudioID = "";
            if ( m_iDataType == 1) {

                sAudioID = m_arrayWrongKana.get(position).get_sAudioID();
                readAndSetDictVoiceData(sAudioID, 2);

            } else {
                sAudioID = m_arrayWrongWord.get(position).get_sAudioID();
                readAndSetDictVoiceData(sAudioID, 1);
            }

            KanaUtilities.playAudio();

            listItemAdapter.setSelectedPosition(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dontknow_detail, container, false);

        // The no-title feature must be requested before content is set, so it is done before the
        // view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor (
                    ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        m_iTableViewWidth = screenSize.x;

        OtekLib otekLib = new OtekLib(getActivity());

        LinearLayout layoutBackground = (LinearLayout)rootView.findViewById(R.id.layoutBackground);

        // The arguments are read before the title and the list are built, because both depend on
        // the data type and the numbers.
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_sWordNumbers = bundle.getString("WordNumbers");
            m_iDataType = bundle.getInt("DataType");
        }

        TextView txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(m_iDataType == 1 ? getString(R.string.WrongAnswerKanaKey) : getString(R.string.WrongAnswerWordKey));

        btnBack = (Button)rootView.findViewById(R.id.btnBack);
        btnAllBookmark = (Button)rootView.findViewById(R.id.btnAllBookmark);
        btnRemoveBookmark = (Button)rootView.findViewById(R.id.btnRemoveBookmark);

        layoutButtonBar = (RelativeLayout)rootView.findViewById(R.id.layoutButtonBar);

        myListView = (ListView)rootView.findViewById(R.id.myListView);

        myListView.setOnItemClickListener(didSelectRowAtIndexPath);

        // Word lists have no bookmark buttons.
        if ( m_iDataType == 2) {
            layoutButtonBar.setVisibility(View.GONE);
        }
        setListeners();

        setListContent(m_iDataType, m_sWordNumbers);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get a full-screen black theme; tablets are sized in setDialogSize.
        if (!KanaUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.saveActivity = activity;
    }

    private void setListeners() {
        btnBack.setOnClickListener(clickBack);
        btnAllBookmark.setOnClickListener(clickAllBookmark);
        btnRemoveBookmark.setOnClickListener(clickRemoveBookmark);
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    public void onStop() {

        // Stops playback before the fragment stops, so audio does not outlast the dialog.
        KanaUtilities.stopAudio();

        super.onStop();
    }

    /**
     * On tablets the window is 560 dp wide and the screen height in dp less 40, capped at 640. For
     * example, a 700 dp screen gives 640 and a 500 dp screen gives 460.
     */
    private void setDialogSize() {
        if ( KanaUtilities.isPad) {
            WindowManager wm = (WindowManager) this.saveActivity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);

            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
            Window w = getDialog().getWindow();
            if (w != null) {
                int iDialogHeight = screenSize.y;
                iDialogHeight -= 40;
                iDialogHeight = iDialogHeight > 640 ? 640 : iDialogHeight;
                w.setLayout(OtekLib.convDpToPx(saveActivity, 560.0f), OtekLib.convDpToPx(saveActivity, iDialogHeight));

                w.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Run both on resume and on configuration change, so rotation recomputes the height.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Rebuilds the rows and a new adapter from a fresh read. The two bookmark buttons call it
     * again so the bookmark state shown is current.
     */
    private void setListContent(int dataType, String wordNumbers) {
        if (wordNumbers.length() <= 0)
            return;

        OtekLib otekLib = new OtekLib(saveActivity);

        // Cleared so that repeated calls start again from no rows.
        listItems.clear();

        kanaDataAccess dataAccess = new kanaDataAccess(getActivity());

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        int iTableWidth = m_iTableViewWidth;

        if (dataType == 1) {
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            dataAccess.readKanasByKanaIDs(wordNumbers, m_arrayWrongKana);

            for( int i = 0; i < m_arrayWrongKana.size(); i++) {
                KanaData kana = m_arrayWrongKana.get(i);

                String sKanaID = kana.get_sID();
                int iKanaType = kana.get_iKanaType();

                // On tablets a type-2 kana is checked and stored under an ID 46 lower with type 1;
                // for example, ID 50 becomes "4". BookmarkDialogFragment adds 46 back to fetch the
                // counterpart.
                if (KanaUtilities.isPad && kana.get_iKanaType() == 2 ) {
                    sKanaID = String.valueOf(Integer.parseInt(sKanaID) - 46);
                    iKanaType = 1;
                }

                // 1 when bookmarked, otherwise 0, for the adapter's bookmark marker.
                int bookMarked = userDataAccess.ifItemInBookmark(sKanaID) > 0 ? 1 : 0;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Title", kana.get_sKana());
                map.put("btnBookmark", bookMarked);
                map.put("ID", sKanaID);
                map.put("Pinyin", kana.get_sPinyin());
                map.put("KanaType", String.valueOf(iKanaType));

                listItems.add(map);
            }

            String[] from = {"Title", "", "btnBookmark"};
            int[] to = {R.id.kanaTitle, 0 , R.id.btnBookmark};

            int iListItemID = R.layout.dontknow_list_kana;
            // Rows are 52 units high, scaled by the background image height divided by 52; for
            // example, a 104-pixel image gives 2.0. The last adapter argument is 1 here for kana
            // and 2 in the word branch.
            int iMaxSelRows = 52;

            int tempHei = otekLib.getImageSize(saveActivity , R.drawable.dontknowword_rowbkground).y;
            float multiple = (float) tempHei / iMaxSelRows ;

            listItemAdapter = new DontKnowDetailListAdapter(saveActivity,
                    listItems,
                    iListItemID,
                    from,
                    to,
                    iTableWidth,
                    iMaxSelRows,
                    R.drawable.dontknowword_rowbkground,
                    R.drawable.dontknowword_rowbkground_selected,
                    multiple,
                    1);

            myListView.setAdapter(listItemAdapter);
            myListView.setDividerHeight(0);

        } else {

            // Word rows carry only the title and the translation, read for the language that
            // KanaUtilities returns.
            dataAccess.readWordsByWordNumbers(wordNumbers, KanaUtilities.getTransLanguage(saveActivity), m_arrayWrongWord);
            for( int i = 0; i < m_arrayWrongWord.size(); i++) {
                WordData word = m_arrayWrongWord.get(i);

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Title", word.get_sWord());
                map.put("Translation", word.get_sTranslation());
                listItems.add(map);
            }

            String[] from = {"Title", "Translation"};
            int[] to = {R.id.Title, R.id.Translation};

            int iListItemID = R.layout.dontknow_list_word;
            int iMaxSelRows = 52;

            int tempHei = otekLib.getImageSize(saveActivity , R.drawable.dontknowword_rowbkground).y;
            float multiple = (float) tempHei / iMaxSelRows ;

            listItemAdapter = new DontKnowDetailListAdapter(saveActivity,
                    listItems,
                    iListItemID,
                    from,
                    to,
                    iTableWidth,
                    iMaxSelRows,
                    R.drawable.dontknowword_rowbkground,
                    R.drawable.dontknowword_rowbkground_selected,
                    multiple,
                    2);

            myListView.setAdapter(listItemAdapter);
            myListView.setDividerHeight(0);
        }
    }

    /**
     * Has kanaDataAccess write the entry's voice data under "audio_file.m4a", then sets that file
     * as KanaUtilities' voice file. It returns 1 on success and 0 otherwise. Every call uses the
     * same file name.
     */
    private int readAndSetDictVoiceData(String sWordID, int iLanguFlag) {

        kanaDataAccess dataAccess = new kanaDataAccess(saveActivity);
        String destFileName = "audio_file.m4a";

        dataAccess.getVoiceData(sWordID, iLanguFlag, destFileName);

        boolean bSuccess = KanaUtilities.setVoiceFile(saveActivity, destFileName);
        if (bSuccess) {
            return 1;
        }
        return 0;
    }
}
