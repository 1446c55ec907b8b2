/*
 * Runs the tablet word-lesson screen: a list of lessons, a web view that shows the chosen lesson's
 * words in table rows, and two control bars, a normal reading bar and a shadowing bar for playing,
 * recording and replaying. Picking a lesson from the list, a portrait dialog, a swipe or a link
 * calls Transfer2Detail or the prev/next methods, which call loadLessonContent; that in turn calls
 * showWebContent, which writes the HTML and refills arrayReadIndex. Every playback path then looks
 * up words by position in arrayReadIndex through m_iCurSentIndex or m_nNextReadIndex. The lesson
 * position, group indices, player, recorder and background music service are shared through static
 * KanaUtilities state. The finishPlaying completion listener chains each next step. Which control
 * bar is active is read from shadowingModeView's visibility instead of a separate flag.
 */
package com.selvilia.japanesekanalibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvilia.japanesekanalibrary.data.SubGroupData;
import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.japanesekanalibrary.data.kanaConstants;
import com.selvilia.japanesekanalibrary.list.CourseListAdapter;
import com.selvilia.japanesekanalibrary.list.EntryItem;
import com.selvilia.japanesekanalibrary.list.Item;
import com.selvilia.japanesekanalibrary.list.SectionItem;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.selvilia.japanesekanalibrary.list.ExpandableStickyListHeadersListView;

/**
 * Also acts as a DataPassListener, so passData receives calls from whatever is handed this
 * fragment, such as the music service in doReadAll.
 */
public class wordsTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {

    int m_currDisplayNumber;
    int m_iGroupType;
    int m_currCategoryType;
    String m_currLetter;
    String m_currPhonet;
    String m_currLessonID;
    String sTitle;
    String m_sTags;

    /**
     * Normal-mode play state: 0 is idle, 1 is one word playing (clickReadCurSentence), 2 is
     * reading all (doReadAll). The Read and Read All buttons use it as a toggle, so pressing the
     * same button while its state is active stops playback.
     */
    int m_iNormalModeReadAudioType;
    /**
     * Shadow-mode playback state: 1 is original audio playing, 2 is the recording playing, and 0
     * is set by stopAllShadowAudioActions. clickPlayOriginal and clickPlayRecorded check it to
     * decide between stop and play.
     */
    int m_iShadowModePlayAudioType;
    boolean m_bPlayingMyVoice;
    boolean m_bReadingAll;
    /**
     * Read by the dialog click listeners and CustomDialog to look up their views and to dismiss
     * the dialog.
     */
    private CustomDialog settingDialog;
    /**
     * Passed to LessonListDialogFragment; a message with what == 1 carries the picked lesson
     * position in arg1, and handling it loads that lesson and updates the list selection.
     */
    public Handler detailHandler;
    FragmentTransaction transaction;
    FragmentManager fragmentManager;
    DialogFragment newFragment;
    final List<Map<String, Object>> itemsDoc = new ArrayList<Map<String, Object>>();
    /**
     * items holds one EntryItem per lesson in display order, so a list position, m_currLessonIndex
     * and an items index all mean the same lesson. headers holds one SectionItem per main group.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayList<Item> headers = new ArrayList<Item>();
    LinearLayout LessonListPanel;
    /**
     * Landscape panel toggle as used by showLessonList: 0 means the panel is shown and the next
     * call hides it, 1 means hidden and the next call shows it.
     */
    int m_iShowLessonList = 0;
    Button btnLessonList;
    ExpandableStickyListHeadersListView lessonListView;
    GestureWebView myWebView;
    TextView labelTitle;
    TextView labelPrompt;
    RelativeLayout normalModeView;
    RelativeLayout shadowingModeView;
    Button btnRead, btnReadPrev, btnReadNext, btnReadAll, btnPlayLoop;
    Button btnChangeMode, btnPlayOriginal, btnPlayRecord, btnRecord, btnRecordPrev, btnRecordNext, btnChangeMode2;
    Button btnSetting;

    /**
     * Words of the current lesson, filled by readWordsByTags and sorted before showWebContent lays
     * them out three per row.
     */
    final List<WordData> m_arrayWord = new ArrayList<WordData>();
    List<String> arrayReadIndex = new ArrayList<String>(); // contain: voice_ID^^word_ID^^table_index

    /**
     * -1 while no read-all sequence is running. Otherwise it is the arrayReadIndex position of the
     * word now playing, and finishPlaying advances it one word per completion.
     */
    int m_nNextReadIndex = -1;
    /**
     * Only read when playback ends (finishPlaying, doReadAll), so toggling it affects the next
     * completion and not audio already playing.
     */
    boolean m_bPlayLoop = false;
    boolean m_bShowStopIconOnPlayLoopButton = false;
    /**
     * Cached translation language, compared after the settings dialog closes so the lesson is
     * reloaded only when the language actually changed.
     */
    int m_iTransLanguage = -1;

    CourseListAdapter listItemAdapter;
    /**
     * Position in items of the shown lesson. It is also the lesson number minus one shown in the
     * title, and prev/next move it by one along with the static group indices.
     */
    int m_currLessonIndex = 0;
    /**
     * Set in onAttach, which runs before onCreateView, so the view and list setup can use it for
     * resources and preferences.
     */
    Activity saveActivity = null;
    /**
     * Minimum prompt label width in dp; showPrompt never makes the label narrower than this.
     */
    final int kMinimumPromptLabelWidth = 220;

    /**
     * Seconds shown in the prompt timer. Each play or record start resets it to 0, and
     * updateTimerThread adds one per second.
     */
    int m_iRecordTime = 0;
    /**
     * arrayReadIndex position of the current word. Single reads, prev/next and shadow mode all
     * start from it, and each user reset clamps it back to 0 when out of range.
     */
    int m_iCurSentIndex = 0;
    int m_iUpdateTimerType = 0; // type: 1. PlayOriginal, 2. PlayRecord, 3. RecordingAudio
    SubGroupData m_subGroup = null;

    private int m_SubGroup_iID;
    private int m_SubGroup_iSoundType;
    private int m_SubGroup_iProVersion;
    private String m_SubGroup_sTags;

    /**
     * Shadow cycle step, read by finishPlaying when audio ends. 2 means original playing, next
     * record; 4 means recording playing, next original with nFrom 4; 5 means original replaying,
     * next the recording. 0, 6 and 7 end the chain. Example: entering shadow mode plays the
     * original (2); it ends, so recording starts. Pressing Record again plays the recording (4).
     * It ends, so the original plays (5). It ends, so the recording plays (4 again), and this
     * repeats until the user stops it.
     */
    int m_iShadowModeStatus;

    public wordsTabletFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Flags are reset on every view creation because the fragment's fields outlive its view,
        // while the buttons they describe are new.
        View v = inflater.inflate(R.layout.word_tablet, container, false);

        m_bReadingAll = false;
        m_bPlayLoop = false;
        m_iTransLanguage = KanaUtilities.getTransLanguage(saveActivity);

        labelTitle = (TextView) v.findViewById(R.id.txtTitle);
        btnLessonList = (Button) v.findViewById(R.id.BtnLessonList);
        btnLessonList.setOnClickListener(this);

        normalModeView = (RelativeLayout) v.findViewById(R.id.normalModeView);
        shadowingModeView = (RelativeLayout) v.findViewById(R.id.shadowingModeView);
        // Shadow mode starts hidden. This view's visibility is the mode flag that onPause,
        // finishPlaying, the web client and stopNormalAndShadowAudioFunction all test.
        shadowingModeView.setVisibility(View.INVISIBLE);

        labelPrompt = (TextView) v.findViewById(R.id.labelPrompt);

        btnRead = (Button) v.findViewById(R.id.btnRead);
        btnRead.setOnClickListener(this);
        btnReadPrev = (Button) v.findViewById(R.id.btnReadPrev);
        btnReadPrev.setOnClickListener(this);
        btnReadNext = (Button) v.findViewById(R.id.btnReadNext);
        btnReadNext.setOnClickListener(this);
        btnReadAll = (Button) v.findViewById(R.id.btnReadAll);
        btnReadAll.setOnClickListener(this);
        btnPlayLoop = (Button) v.findViewById(R.id.btnPlayLoop);
        btnPlayLoop.setOnClickListener(this);

        btnChangeMode = (Button) v.findViewById(R.id.btnChangeMode);
        btnChangeMode.setOnClickListener(this);
        btnPlayOriginal = (Button) v.findViewById(R.id.btnPlayOriginal);
        btnPlayOriginal.setOnClickListener(this);
        btnPlayRecord = (Button) v.findViewById(R.id.btnPlayRecord);
        btnPlayRecord.setOnClickListener(this);
        btnRecord = (Button) v.findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
        btnRecordPrev = (Button) v.findViewById(R.id.btnRecordPrev);
        btnRecordPrev.setOnClickListener(this);
        btnRecordNext = (Button) v.findViewById(R.id.btnRecordNext);
        btnRecordNext.setOnClickListener(this);
        btnChangeMode2 = (Button) v.findViewById(R.id.btnChangeMode2);
        btnChangeMode2.setOnClickListener(this);

        btnSetting = (Button) v.findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);

        LessonListPanel = (LinearLayout) v.findViewById(R.id.LessonListPanel);
        lessonListView = (ExpandableStickyListHeadersListView) v.findViewById(R.id.WordList);
        lessonListView.setOnItemClickListener(lessonItemClicked);

        myWebView = (GestureWebView) v.findViewById(R.id.LessonDetail);
        // JavaScript is needed because highlighting and scrolling are done by loading javascript:
        // URLs (ClearFocus, SetSentColor, scrollToTable) into the page.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Screen density goes to the web view together with swipeHandler, which turns swipe
        // messages into lesson changes.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        myWebView.setSwipeHandler(swipeHandler, outMetrics.density);

        // The panel starts hidden; resetLessonList below shows it in landscape.
        LessonListPanel.setVisibility(View.GONE);

        // Fills the static KanaUtilities.m_arrayMainGroup first, because SetListContent,
        // Transfer2Detail and the prev/next navigation all index into it.
        kanaDataAccess kDA = new kanaDataAccess(getActivity());
        kDA.readGroupList(KanaUtilities.m_arrayMainGroup);
        SetListContent();

        detailHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Only message 1 is handled; arg1 is the lesson position in items, so it can be
                // passed straight to Transfer2Detail.
                if (msg.what == 1) {
                    int nCategory = msg.arg2;
                    m_currLessonIndex = msg.arg1;
                    Transfer2Detail(msg.arg1);
                    setLessonListSelection(m_currLessonIndex);
                }
            }
        };
        // The list layout is fixed before a lesson loads. Transfer2Detail then loads
        // m_currLessonIndex, which is 0 on first creation or the last shown lesson if the view is
        // recreated.
        resetLessonList();

        Transfer2Detail(m_currLessonIndex);
        setLessonListSelection(m_currLessonIndex);
        KanaUtilities kanaUtilities = new KanaUtilities();
        kanaUtilities.saveCurrentTabIndex(saveActivity);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        saveActivity = activity;
    }

    /**
     * Sends a request to the host activity through DataPassListener, so the host must implement
     * that interface or the cast fails.
     */
    private void showBuyProVersionMessage() {
        DataPassListener listener = (DataPassListener) saveActivity;
        Bundle bundle = null;
        listener.passData("kanaIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", bundle);
    }

    /**
     * Returns true, after showing the purchase message, only when the app is not the full version
     * and the subgroup at nSection/nRow has a non-zero pro flag. Example: free version with
     * get_iProVersion() == 1 returns true; full version returns false without reading the flag.
     */
    private Boolean showAlertIfUnavailableCourse(int nSection, int nRow) {
        Boolean bForbid = false;

        if (KanaUtilities.m_bIsFullVersion == false) {
            int nProVersion = KanaUtilities.m_arrayMainGroup.get(nSection).arraySubGroup.get(nRow).get_iProVersion();
            if (nProVersion != 0) {
                bForbid = true;
            }
            if (bForbid) {
                showBuyProVersionMessage();
            }
        }
        return bForbid;
    }

    /**
     * Rebuilds items and headers from m_arrayMainGroup and binds a new adapter. Lessons are
     * numbered across sections: if the first section has 3 lessons, the second section's first
     * lesson is listed as "4. title". Any exception is printed and leaves the list without an
     * adapter.
     */
    protected void SetListContent() {
        try {
            OtekLib otekLib = new OtekLib(saveActivity);

            items.clear();
            headers.clear();
            String sTitle = "";
            String sCount = "";
            int iSoundType;
            String sSoundKey;
            // items index of the first lesson with a non-zero pro flag, or -1 if none; in the free
            // version the adapter treats rows from there on as disabled.
            int nStartDisabledRow = -1;

            for (int m = 0; m < KanaUtilities.m_arrayMainGroup.size(); m++) {
                // The first main group gets the HiraganaWordsKey title and every later group gets
                // KatakanaWordsKey.
                if (m == 0) {
                    sTitle = getResources().getString(R.string.HiraganaWordsKey);
                } else {
                    sTitle = getResources().getString(R.string.KatakanaWordsKey);
                }
                SectionItem sec_item = new SectionItem(sTitle);
                headers.add(sec_item);

                for (int n = 0; n < KanaUtilities.m_arrayMainGroup.get(m).arraySubGroup.size(); n++) {
                    SubGroupData subGrp = KanaUtilities.m_arrayMainGroup.get(m).arraySubGroup.get(n);
                    sTitle = subGrp.get_sTitle();
                    iSoundType = subGrp.get_iSoundType();
                    int nProVersion = subGrp.get_iProVersion();
                    if ((nStartDisabledRow == -1) && (nProVersion != 0)) {
                        nStartDisabledRow = items.size();
                    }
                    sSoundKey = "";
                    switch (iSoundType) {
                        case 1:
                            sSoundKey = getResources().getString(R.string.DakuonSoundKey);
                            break;
                        case 2:
                            sSoundKey = getResources().getString(R.string.HandakuonSoundKey);
                            break;
                        case 3:
                            sSoundKey = getResources().getString(R.string.ChouonSoundKey);
                            break;
                        case 4:
                            sSoundKey = getResources().getString(R.string.SokuonSoundKey);
                            break;
                        case 5:
                            sSoundKey = getResources().getString(R.string.YouonSoundKey);
                            break;
                    }
                    // Sound type 0 leaves the title unchanged; types 1 to 5 append their key in
                    // parentheses, e.g. "title (dakuon text)". Any other non-zero type appends
                    // empty parentheses because sSoundKey stays "".
                    if (iSoundType != 0) {
                        sTitle = String.format("%s (%s)", sTitle, sSoundKey);
                    }

                    sCount = String.format("%d. %s", (items.size() + 1), sTitle);
                    EntryItem itm = new EntryItem(m, n, sCount, "");
                    items.add(itm);
                }
            }

            // Pixel dimensions are divided by density to get dp. Example: a 96 px row at density
            // 2.0 is 48 dp.
            float deviceDensity = saveActivity.getResources().getDisplayMetrics().density;
            int list_item_section_layout = R.layout.list_item_section;
            int list_item_entry_layout = R.layout.list_item_entry_tablet;
            int list_item_layout_height = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordLessonTableHeaderHeight);
            int list_item_layout_height_dp = (int)(list_item_layout_height / deviceDensity);
            int third_column_width = 320;

            int item_height = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordLessonTableRowHeight);
            int item_height_dp = (int)(item_height / deviceDensity);
            int drawableHeaderCategory = R.drawable.wordindex_header_bkground;

            int drawableRowCategory = R.drawable.wordindex_rowbkground;
            int drawableRowCategory_Selected = R.drawable.wordindex_rowbkground_selected;
            Point header_bk_group_size = otekLib.getImageSize(saveActivity, drawableHeaderCategory);
            float header_bk_image_height = header_bk_group_size.y;
            // Ratio of the background image's pixel height to the header height in dp, passed to
            // the adapter. Example: a 144 px image for a 48 dp header gives 3.0.
            float header_bk_density = header_bk_image_height / list_item_layout_height_dp;

            Point row_bk_group_size = otekLib.getImageSize(saveActivity, drawableRowCategory);
            float row_bk_image_height = row_bk_group_size.y;
            float row_bk_density = row_bk_image_height / item_height_dp;

            listItemAdapter = new CourseListAdapter(saveActivity, items, headers, list_item_section_layout, list_item_entry_layout, third_column_width,
                    list_item_layout_height_dp, drawableHeaderCategory, header_bk_density, item_height_dp, drawableRowCategory, drawableRowCategory_Selected,
                    row_bk_density);
            if (KanaUtilities.m_bIsFullVersion == false) {
                listItemAdapter.setStartDisabledRow(nStartDisabledRow);
            }
            lessonListView.setAdapter(listItemAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In landscape it toggles the side panel. In portrait it shows the lesson list as a dialog,
     * first removing any fragment already tagged "dialog" and adding to the back stack so Back
     * closes it. The dialog gets detailHandler so a pick comes back as message 1.
     */
    private void showLessonList() {

        if (KanaUtilities.IsLANDSCAPE == true) {
            if (m_iShowLessonList == 0) {
                LessonListPanel.setVisibility(View.GONE);
                LessonListPanel.requestLayout();
                m_iShowLessonList = 1;
            } else {
                LessonListPanel.setVisibility(View.VISIBLE);
                LessonListPanel.requestLayout();
                m_iShowLessonList = 0;
            }
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);

            newFragment = LessonListDialogFragment.newInstance(2, m_currCategoryType, m_currLessonIndex, detailHandler);
            newFragment.setTargetFragment(this, 0);
            newFragment.show(transaction, "dialog");
        }
    }

    /**
     * Public and may run before onCreateView, hence the null check on btnLessonList. In landscape
     * it closes any portrait dialog, hides the list button and forces the panel visible by setting
     * the flag to 1 before showLessonList flips it. In portrait it shows the button and hides the
     * panel if it was shown.
     */
    public void resetLessonList() {
        if (btnLessonList == null) {
            return;
        }
        if (KanaUtilities.IsLANDSCAPE == true) {
            if (newFragment != null) {
                newFragment.dismiss();
            }
            btnLessonList.setVisibility(View.GONE);
            m_iShowLessonList = 1;
            showLessonList();
        } else {
            btnLessonList.setVisibility(View.VISIBLE);
            if (m_iShowLessonList == 0) {
                LessonListPanel.setVisibility(View.GONE);
                LessonListPanel.requestLayout();
                m_iShowLessonList = 1;
            }
        }
    }

    /***** Button *****/
    @Override
    public void onClick(View v) {
        // Routes every button in both control bars, the settings button and the lesson-list button
        // by view id.
        int id = v.getId();
        if (id == R.id.btnChangeMode) {
            clickChangeMode();
        } else if (id == R.id.btnRead) {
            clickReadCurSentence();
        } else if (id == R.id.btnReadPrev) {
            clickReadPrev();
        } else if (id == R.id.btnReadNext) {
            clickReadNext();
        } else if (id == R.id.btnReadAll) {
            clickReadAll();
        } else if (id == R.id.btnPlayLoop) {
            clickPlayLoop();
        } else if (id == R.id.btnPlayOriginal) {
            clickPlayOriginal();
        } else if (id == R.id.btnPlayRecord) {
            clickPlayRecorded();
        } else if (id == R.id.btnRecord) {
            clickRecord();
        } else if (id == R.id.btnRecordPrev) {
            clickRecordPrev();
        } else if (id == R.id.btnRecordNext) {
            clickRecordNext();
        } else if (id == R.id.btnChangeMode2) {
            clickChangeMode2();
        } else if (id == R.id.btnSetting) {
            clickSetting();
        } else if (id == R.id.BtnLessonList) {
            showLessonList();
        }
    }

    @Override
    public void onPause() {
        // In shadow mode, pausing stops everything and returns to normal mode. In normal mode, if
        // background play is on and the music service is playing, nothing is stopped. Otherwise
        // local audio and recording stop, with false so the service is left alone.
        boolean bPlayingService = false;
        if (shadowingModeView.getVisibility() == View.VISIBLE) {
            stopNormalAndShadowAudioFunction();
        } else {
            if (KanaUtilities.m_bBackgroundPlay == true) {
                if (KanaUtilities.playMusicService != null) {
                    if (KanaUtilities.playMusicService.isPlaying() == true) {
                        bPlayingService = true;
                    }
                }
            }
            if (bPlayingService == false) {
                stopAllAudioActions(false);
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops playback and timers so no delayed runnable or completion callback acts on a dead
        // view.
        stopNormalAndShadowAudioFunction();
        super.onDestroy();
    }

    /**
     * Sends a Back key down and up to the activity, the same as pressing Back.
     */
    private void clickBack() {
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Rows with a negative id are not treated as lessons. A lesson locked in the free version
     * shows the purchase message and returns before the row is selected or loaded.
     */
    AdapterView.OnItemClickListener lessonItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (id >= 0) {
                EntryItem itm = (EntryItem) items.get(position);
                if (showAlertIfUnavailableCourse(itm.section_index, itm.item_index)) {
                    return;
                }
            }
            view.setSelected(true);
            if ((id >= 0) && (!items.get(position).isSection())) {
                EntryItem itm = (EntryItem) items.get(position);
                // The static group indices are updated here so prev/next navigation starts from
                // the clicked lesson.
                KanaUtilities.m_currGroupIndex = itm.section_index;
                KanaUtilities.m_currSubGroupIndex = itm.item_index;
                listItemAdapter.setSelectedPosition(position);
                m_currLessonIndex = position;
                Transfer2Detail(position);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
        // arg1 1 moves to the next lesson and 2 to the previous; any other value is ignored.
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                goNextLesson();
            } else if (msg.arg1 == 2) {
                goPrevLesson();
            }
        }
    };

    /**
     * The completion listener is attached just before playing, so every finished word reaches
     * finishPlaying. Callers load the voice file first with readAndSetVoiceFile.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();
        }
    };

    private Handler mDelayedReadHandler = null;

    /**
     * Starts reading the whole newly loaded lesson after an automatic move to the next lesson.
     */
    private Runnable delayedReadAll = new Runnable() {
        public void run() {
            wordsTabletFragment.this.clickReadAll();
        }
    };

    private Handler mDelayedReadAllHandler = null;

    /**
     * Runs after the shadow-mode entry delay; nFrom 1 sets status 2, so when the original ends
     * recording starts.
     */
    private Runnable delayedEnterShadowMode = new Runnable() {
        public void run() {
            wordsTabletFragment.this.doPlayOriginal(1);
        }
    };

    private Handler mDelayedEnterShadowModeHandler = null;

    private Handler updateTimerHandler = null;

    /**
     * Ticks once per second and reposts itself; it stops only when its callbacks are removed from
     * updateTimerHandler. Example: at m_iRecordTime 75 the prompt shows "label 1:15", using the
     * label for the current m_iUpdateTimerType.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            m_iRecordTime ++;
            String sPromptString = "";
            if (m_iUpdateTimerType == 1) {
                sPromptString = getResources().getString(R.string.PlayOriginalAudioKey);
            } else if (m_iUpdateTimerType == 3) {
                sPromptString = getResources().getString(R.string.RecordingAudioKey);
            } else if (m_iUpdateTimerType == 2) {
                sPromptString = getResources().getString(R.string.PlayRecordAudioKey);
            }
            String timerString = String.format("%s %d:%02d", sPromptString, m_iRecordTime / 60, m_iRecordTime % 60);
            showPrompt(timerString);
            updateTimerHandler.postDelayed(this, 1000L);
        }
    };

    private Handler mDelayedHidePromptHandler = null;

    /**
     * Hides the prompt label; posted 2 s after the shadow-mode enter and exit prompts.
     */
    private Runnable delayedHidePrompt = new Runnable() {
        public void run() {
            labelPrompt.setVisibility(View.INVISIBLE);
        }
    };

    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // bStop stays true unless some branch schedules further playback; then
            // stopAllAudioActions resets the normal-mode state.
            boolean bStop = true;
            if (shadowingModeView.getVisibility() == View.INVISIBLE) {
                // A read-all sequence is running. Move to the next word. Example: with 5 words,
                // finishing index 3 reads index 4, while finishing index 4 gives 5, which is out
                // of range, so the loop or auto-next branch runs.
                if (m_nNextReadIndex != -1) {
                    m_nNextReadIndex++;
                    if (m_nNextReadIndex < arrayReadIndex.size()) {
                        String sCurString = arrayReadIndex.get(m_nNextReadIndex);
                        String[] sSplit = OtekLib.OtekStringSplit(sCurString, "^^");
                        String sRow = "";
                        String sWord = "";
                        String sVoiceTemp = sSplit[0];
                        if (sSplit.length > 1) {
                            sWord = sSplit[1];
                        }
                        if (sSplit.length > 2) {
                            sRow = sSplit[2];
                        }

                        if (sWord.length() > 0) {
                            String strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                            myWebView.loadUrl(strJS);
                            strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWord, "#0000FF");
                            myWebView.loadUrl(strJS);
                        }
                        if (sRow.length() > 0) {
                            scrollToTable(sRow, 0);
                        }
                        readAndSetVoiceFile(sVoiceTemp);
                        m_iCurSentIndex = m_nNextReadIndex;
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, kanaConstants.kTimeDurationForReadAll);
                        bStop = false;
                    } else {
                        // Loop is on and the lesson has ended: scroll to the top and restart at
                        // word 0 after the between-loop pause.
                        if (m_bPlayLoop == true) {
                            myWebView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                            m_nNextReadIndex = 0;
                            String sCurString = arrayReadIndex.get(m_nNextReadIndex);
                            String[] sSplit = OtekLib.OtekStringSplit(sCurString, "^^");
                            String sRow = "";
                            String sWord = "";
                            String sVoiceTemp = sSplit[0];
                            if (sSplit.length > 1) {
                                sWord = sSplit[1];
                            }
                            if (sSplit.length > 2) {
                                sRow = sSplit[2];
                            }

                            if (sWord.length() > 0) {
                                String strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                                myWebView.loadUrl(strJS);
                                strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWord, "#0000FF");
                                myWebView.loadUrl(strJS);
                            }
                            if (sRow.length() > 0) {
                                scrollToTable(sRow, 0);
                            }
                            readAndSetVoiceFile(sVoiceTemp);
                            m_iCurSentIndex = m_nNextReadIndex;
                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, kanaConstants.kTimeDurationBetweenLoop);
                            bStop = false;
                        } else {
                            // No loop: with auto-play-next on, move to the next lesson and read it
                            // all after 1500 ms. If doGoNextLesson returns -1 or -2, bStop stays
                            // true and everything stops.
                            if (KanaUtilities.getAutoPlayNext(saveActivity)) {
                                stopAllAudioActions(true);
                                if (doGoNextLesson() == 0) {
                                    if (mDelayedReadAllHandler != null) {
                                        mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                        mDelayedReadAllHandler = null;
                                    }   
                                    mDelayedReadAllHandler = new Handler();
                                    mDelayedReadAllHandler.postDelayed(delayedReadAll, 1500);
                                    bStop = false;
                                }
                            } else {
                                m_nNextReadIndex = -1;
                            }
                        }
                    }
                }
                if (bStop == true) {
                    // Reached for a single-word read (m_nNextReadIndex -1) with loop on. The voice
                    // file is not reloaded, so the same word plays again after the read-all delay.
                    if (m_bPlayLoop == true) {
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, kanaConstants.kTimeDurationForReadAll);
                        bStop = false;
                    }
                    if (bStop == true) {
                        stopAllAudioActions(true);
                    }
                }
            } else {
                // Shadow mode: stop the timer and audio first, but keep m_iShadowModeStatus, which
                // picks the next step of the cycle.
                stopAllShadowAudioActions();
                if (m_iShadowModeStatus == 2) { // PlayOriginal is stopped
                    clickRecord();
                } else if (m_iShadowModeStatus == 4) { // PlayRecord is stopped
                    doPlayOriginal(4);
                } else if (m_iShadowModeStatus == 5) { // PlayOriginal is finished
                    doPlayRecorded(5);
                }
            }
        }
    };

    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the text between the first and second colon is kept in sTemp. A word link looks
            // like "vid:voice;wordID;readIndex", and readIndex is that word's arrayReadIndex
            // position written by showWebContent.
            String[] sSplit = url.split(":");
            String sTemp = "";
            int countS = sSplit.length;
            if (countS > 1) {
                sTemp = sSplit[1];
            }
            if (url.startsWith("vid:")) {
                // This stop resets m_iNormalModeReadAudioType to 0, so clickReadCurSentence below
                // plays the tapped word instead of treating the tap as a stop.
                stopAllAudioActions(true);
                sSplit = sTemp.split(";");
                if (sSplit.length > 2) {
                    m_iCurSentIndex = Integer.parseInt(sSplit[2]);
                    if (shadowingModeView.getVisibility() == View.INVISIBLE) {
                        clickReadCurSentence();
                    } else {
                        stopAllShadowAudioActions();
                        // In shadow mode a tapped word plays its original once. Status 0 means
                        // finishPlaying only stops afterwards and does not start recording.
                        m_iShadowModeStatus = 0;
                        String sCurString = arrayReadIndex.get(m_iCurSentIndex);
                        String[] sSplit2 = OtekLib.OtekStringSplit(sCurString, "^^");
                        String sRow = "";
                        String sWord = "";
                        String sVoiceTemp = sSplit2[0];
                        if (sSplit2.length > 1) {
                            sWord = sSplit2[1];
                        }
                        if (sSplit2.length > 2) {
                            sRow = sSplit2[2];
                        }

                        if (sWord.length() > 0) {
                            String strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
                            myWebView.loadUrl(strJS);
                            strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWord, "#0000FF");
                            myWebView.loadUrl(strJS);
                        }
                        if (sRow.length() > 0) {
                            scrollToTable(sRow, 0);
                        }
                        readAndSetVoiceFile(sVoiceTemp);
                        KanaUtilities.setAudioCompletionListener(finishPlaying);
                        KanaUtilities.playAudio();
                    }
                }
                return true;
            } else if (url.startsWith("go:prevlesson")) {
                goPrevLesson();
                return true;
            } else if (url.startsWith("go:nextlesson")) {
                goNextLesson();
                return true;
            }
            // Any other URL is loaded inside the web view itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page load is scrolled to the top, including reloads after a lesson
            // change or rotation.
            view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
        }
    };

    /**
     * Used when the list has no laid-out rows yet; scrolls to the current lesson after a delay.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_currLessonIndex >= 0) {
                lessonListView.setSelection(m_currLessonIndex);
            }
        }
    };

    /**
     * Marks the current lesson as clicked and selected once the list has had time to lay out or
     * scroll.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_currLessonIndex >= 0) {
                lessonListView.setListItemClick(m_currLessonIndex);
                listItemAdapter.setSelectedPosition(m_currLessonIndex);
            }
        }
    };

    /**
     * Measures the prompt text in pixels, converts it to dp, raises it to at least
     * kMinimumPromptLabelWidth and converts back with OtekLib.convDpToPx. Example: 300 px of text
     * at density 2.0 is 150 dp, so the label is set to 220 dp.
     */
    private void showPrompt(String sPrompt) {
        labelPrompt.setText(sPrompt);
        Rect bounds = new Rect();
        Paint textPaint = labelPrompt.getPaint();
        textPaint.getTextBounds(labelPrompt.getText().toString(), 0, labelPrompt.getText().length(), bounds);
        int width_dp = (int) (bounds.width() / saveActivity.getResources().getDisplayMetrics().density);

        if (width_dp < kMinimumPromptLabelWidth) {
            width_dp = kMinimumPromptLabelWidth;
        }

        int width_px = OtekLib.convDpToPx(saveActivity, width_dp);
        labelPrompt.setWidth(width_px);
        labelPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * Starts sequential reading from m_iCurSentIndex, clamped to 0 when out of range. With
     * background play on, the music service gets a copy of the list, the start index, the loop
     * flag and this fragment for callbacks. Otherwise the first word plays after 700 ms and
     * finishPlaying continues. The screen is kept on until stopAllAudioActions clears the flag.
     */
    private void doReadAll() {
        if (arrayReadIndex.size() <= 0) {
            return;
        }
        if ((m_iCurSentIndex < 0) || (m_iCurSentIndex >= arrayReadIndex.size())) {
            m_iCurSentIndex = 0;
        }
        m_nNextReadIndex = m_iCurSentIndex;

        String sCurString = arrayReadIndex.get(m_nNextReadIndex);
        String[] sSplit = OtekLib.OtekStringSplit(sCurString, "^^");
        String sRow = "";
        String sWord = "";
        String sVoiceTemp = sSplit[0];
        if (sSplit.length > 1) {
            sWord = sSplit[1];
        }
        if (sSplit.length > 2) {
            sRow = sSplit[2];
        }

        if (sWord.length() > 0) {
            String strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
            myWebView.loadUrl(strJS);
            strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWord, "#0000FF");
            myWebView.loadUrl(strJS);
        }
        if (sRow.length() > 0) {
            scrollToTable(sRow, 0);
        }

        if (KanaUtilities.m_bBackgroundPlay == true) {
            KanaUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 0, m_iCurSentIndex, m_bPlayLoop, 1, this);
        } else {
            readAndSetVoiceFile(sVoiceTemp);
            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 700);
        }
        btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        m_iNormalModeReadAudioType = 2;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Toggles read-all. When the current word is the last one or beyond, reading restarts from
     * word 0. Example: with 6 words and index 5, reading starts at 0, while index 2 starts at 2.
     * With an empty list the index becomes 0 and doReadAll returns at once.
     */
    private void clickReadAll() {
        if (m_iNormalModeReadAudioType == 2) {
            stopAllAudioActions(true);
            return;
        }
        stopAllAudioActions(true);

        if (m_iCurSentIndex >= (arrayReadIndex.size() - 1)) {
            m_iCurSentIndex = 0;
        }
        doReadAll();
    }

    /**
     * Steps back one word, but not below 0, and continues as read-all from there instead of
     * playing only that word.
     */
    private void clickReadPrev() {
        stopAllAudioActions(true);

        if (arrayReadIndex.size() <= 0) {
            return;
        }
        if (m_iCurSentIndex > 0) {
            m_iCurSentIndex--;
        }
        doReadAll();
    }

    /**
     * Steps forward one word, staying on the last one at the end, and continues as read-all from
     * there.
     */
    private void clickReadNext() {
        stopAllAudioActions(true);

        if (arrayReadIndex.size() <= 0) {
            return;
        }
        if (m_iCurSentIndex < (arrayReadIndex.size() - 1)) {
            m_iCurSentIndex++;
        }
        doReadAll();
    }

    /**
     * Stops shadow-mode audio, recording and every shadow timer and delayed runnable, and resets
     * the three shadow buttons. It leaves m_iShadowModeStatus unchanged, because finishPlaying
     * calls it and then reads the status, so callers that mean a manual stop set the status to 0
     * themselves.
     */
    private void stopAllShadowAudioActions() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getWindow() == null) {
            return;
        }
        if (mDelayedHidePromptHandler != null) {
            mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
            mDelayedHidePromptHandler = null;
        }
        if (updateTimerHandler != null) {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        if (mDelayedEnterShadowModeHandler != null) {
            mDelayedEnterShadowModeHandler.removeCallbacks(delayedEnterShadowMode);
            mDelayedEnterShadowModeHandler = null;
        }
        KanaUtilities.stopAudio();
        KanaUtilities.StopRecord();

        labelPrompt.setVisibility(View.INVISIBLE);
        btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_original_ipad));
        btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_record_ipad));
        btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_record_ipad));
        m_iShadowModePlayAudioType = 0;
    }

    /**
     * Resets all normal-mode playback state. With bStopMusicService true it also stops the
     * background service; false leaves the service alone. The btnRead null check covers calls made
     * before the view exists.
     */
    private void stopAllAudioActions(boolean bStopMusicService) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getWindow() == null) {
            return;
        }
        saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (mDelayedReadAllHandler != null) {
            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
            mDelayedReadAllHandler = null;
        }
        if (bStopMusicService == true) {
            if (KanaUtilities.playMusicService != null) {
                KanaUtilities.playMusicService.stopAllAudioActions();
            }
        }
        KanaUtilities.stopAudio();
        KanaUtilities.StopRecord();
        m_bPlayingMyVoice = false;
        m_bReadingAll = false;
        m_iNormalModeReadAudioType = 0;
        m_nNextReadIndex = -1;
        if (btnRead != null) {
            btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_ipad));
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_all_ipad));
        }
    }

    /**
     * Stops whichever mode is active. From shadow mode it also switches the screen back to the
     * normal bar, so a lesson change always starts in normal mode.
     */
    private void stopNormalAndShadowAudioFunction() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getWindow() == null) {
            return;
        }
        if (shadowingModeView == null) {
            return;
        }
        if (shadowingModeView.getVisibility() != View.VISIBLE) {
            stopAllAudioActions(true);
        } else {
            stopAllShadowAudioActions();
            normalModeView.setVisibility(View.VISIBLE);
            shadowingModeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Highlights and scrolls to the current word, plays its original audio and starts a timer
     * prompt from 0:00; the first tick comes 1 s later. nFrom records where the call came from so
     * finishPlaying can continue the cycle. An empty word list returns without playing.
     */
    private void doPlayOriginal(int nFrom) {
        if (arrayReadIndex.size() <= 0) {
            return;
        }
        if ((m_iCurSentIndex < 0) || (m_iCurSentIndex >= arrayReadIndex.size())) {
            m_iCurSentIndex = 0;
        }

        String sCurString = arrayReadIndex.get(m_iCurSentIndex);
        String[] sSplit = OtekLib.OtekStringSplit(sCurString, "^^");
        String sRow = "";
        String sWord = "";
        String sVoiceTemp = sSplit[0];
        if (sSplit.length > 1) {
            sWord = sSplit[1];
        }
        if (sSplit.length > 2) {
            sRow = sSplit[2];
        }

        if (sWord.length() > 0) {
            String strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
            myWebView.loadUrl(strJS);
            strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWord, "#0000FF");
            myWebView.loadUrl(strJS);
        }
        if (sRow.length() > 0) {
            scrollToTable(sRow, 0);
        }

        readAndSetVoiceFile(sVoiceTemp);
        KanaUtilities.setAudioCompletionListener(finishPlaying);
        KanaUtilities.playAudio();
        btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        m_iShadowModePlayAudioType = 1;

        m_iRecordTime = 0;
        String sPrompt = String.format("%s %d:%02d", getResources().getString(R.string.PlayOriginalAudioKey), m_iRecordTime / 60, m_iRecordTime % 60);
        showPrompt(sPrompt);
        if (updateTimerHandler != null) {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        m_iUpdateTimerType = 1;  // play original audio
        updateTimerHandler = new Handler();
        updateTimerHandler.postDelayed(updateTimerThread, 1000L);
        if (nFrom == 1) {
            m_iShadowModeStatus = 2;     // it is from enterShadowMode
        } else if (nFrom == 4) {
            m_iShadowModeStatus = 5;     // it is from PlayRecord stopped
        } else { // manually clicking PlayOriginal
            m_iShadowModeStatus = 6;     // click PlayOriginal
        }
    }

    /**
     * Plays the recording saved by clickRecord under the same file name. If setVoiceFile reports
     * no file, only a toast is shown and the shadow state is unchanged.
     */
    private void doPlayRecorded(int nFrom) {
        boolean bSetFile = KanaUtilities.setVoiceFile(getActivity(), "recorded_word_file.caf");
        if (bSetFile) {
            KanaUtilities.setAudioCompletionListener(finishPlaying);
            KanaUtilities.playAudio();
            m_iShadowModePlayAudioType = 2;
            btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));

            m_iRecordTime = 0;
            String sPrompt = String.format("%s %d:%02d", getResources().getString(R.string.PlayRecordAudioKey), m_iRecordTime / 60, m_iRecordTime % 60);
            showPrompt(sPrompt);
            if (updateTimerHandler != null) {
                updateTimerHandler.removeCallbacks(updateTimerThread);
                updateTimerHandler = null;
            }
            m_iUpdateTimerType = 2;  // play recorded audio
            updateTimerHandler = new Handler();
            updateTimerHandler.postDelayed(updateTimerThread, 1000L);
            if (nFrom == 3) {
                m_iShadowModeStatus = 4;     // it is from RecordingAudio stopped
            } else if (nFrom == 5) {
                m_iShadowModeStatus = 4;     // it is from PlayOriginal finished
            } else { // manually clicking PlayRecord
                m_iShadowModeStatus = 7;     // click PlayRecord
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches to the shadow bar, shows the enter prompt for 2 s, and starts the original audio of
     * the current word after 3 s through delayedEnterShadowMode.
     */
    private void doEnterShadowMode() {
        normalModeView.setVisibility(View.INVISIBLE);
        shadowingModeView.setVisibility(View.VISIBLE);

        showPrompt(getResources().getString(R.string.OpenShadowModeKey));
        if (mDelayedHidePromptHandler != null) {
            mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
            mDelayedHidePromptHandler = null;
        }   
        mDelayedHidePromptHandler = new Handler();
        mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2000);

        mDelayedEnterShadowModeHandler = new Handler();
        mDelayedEnterShadowModeHandler.postDelayed(delayedEnterShadowMode, 3000);
    }

    /**
     * Pressing the button while the original plays stops it, and status 0 keeps finishPlaying from
     * starting another step; otherwise other shadow audio stops and a manual play begins with
     * status 6.
     */
    private void clickPlayOriginal() {
        if (m_iShadowModePlayAudioType == 1) { // is playing play original audio
            m_iShadowModeStatus = 0;
            stopAllShadowAudioActions();
            return;
        }
        stopAllShadowAudioActions();
        doPlayOriginal(0);
    }

    /**
     * Same toggle as clickPlayOriginal for the recording; a manual play sets status 7, so its end
     * starts nothing further.
     */
    private void clickPlayRecorded() {
        if (m_iShadowModePlayAudioType == 2) { // is playing recorded audio
            m_iShadowModeStatus = 0;
            stopAllShadowAudioActions();
            return;
        }
        stopAllShadowAudioActions();
        doPlayRecorded(0);
    }

    /**
     * Moves one word back and restarts the cycle with nFrom 1, so recording follows once the
     * original ends.
     */
    private void clickRecordPrev() {
        stopAllShadowAudioActions();

        if (m_iCurSentIndex > 0) {
            m_iCurSentIndex--;
        }
        doPlayOriginal(1);
    }

    /**
     * Moves one word forward, but not past the last, and restarts the cycle with nFrom 1.
     */
    private void clickRecordNext() {
        stopAllShadowAudioActions();

        if (m_iCurSentIndex < (arrayReadIndex.size() - 1)) {
            m_iCurSentIndex++;
        }
        doPlayOriginal(1);
    }

    /**
     * Shadow mode is entered only when the lesson has words; normal audio is stopped in either
     * case.
     */
    private void doChangeMode() {
        stopAllAudioActions(true);
        if (arrayReadIndex.size() <= 0) {
            return;
        }
        doEnterShadowMode();
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so the user must choose OK or Cancel.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
        .setMessage(message)
        .setPositiveButton(R.string.OkKey, okListener)
        .setNegativeButton(R.string.CancelKey, cancelListener)
        .setCancelable(false)
        .create()
        .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 222 matches clickChangeMode. A grant enters shadow mode; a denial returns
        // without changing anything.
        if (requestCode == 222) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                doChangeMode();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shadow mode records, so RECORD_AUDIO must be granted first, and request code 222 must match
     * onRequestPermissionsResult. After an earlier denial, an explanation dialog asks first;
     * Cancel leaves the mode unchanged.
     */
    private void clickChangeMode() {
        int hasRecordAudioPermission = ContextCompat.checkSelfPermission(saveActivity, android.Manifest.permission.RECORD_AUDIO);
        if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, android.Manifest.permission.RECORD_AUDIO)) {
                showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[] {android.Manifest.permission.RECORD_AUDIO}, 222);
                    }
                },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                return;
            }
            // Reached on the first request and, as with the standard Android rationale check, also
            // after the user chose not to be asked again.
            requestPermissions(new String[] {android.Manifest.permission.RECORD_AUDIO},
                    222);
            return;
        }
        doChangeMode();
    }

    /**
     * Leaves shadow mode: stops shadow audio, shows the exit prompt for 2 s, and switches back to
     * the normal bar.
     */
    private void clickChangeMode2() {
        stopAllShadowAudioActions();
        showPrompt(getResources().getString(R.string.ExitShadowModeKey));
        if (mDelayedHidePromptHandler != null) {
            mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
            mDelayedHidePromptHandler = null;
        }   
        mDelayedHidePromptHandler = new Handler();
        mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2000);

        normalModeView.setVisibility(View.VISIBLE);
        shadowingModeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Plays one word 700 ms after loading its voice file. m_nNextReadIndex stays -1 from
     * stopAllAudioActions, so finishPlaying does not move on to the next word. Pressing again
     * while it plays stops it.
     */
    private void clickReadCurSentence() {
        if (m_iNormalModeReadAudioType == 1) {
            stopAllAudioActions(true);
            return;
        }
        if (arrayReadIndex.size() <= 0) {
            return;
        }
        stopAllAudioActions(true);

        if ((m_iCurSentIndex < 0) || (m_iCurSentIndex >= arrayReadIndex.size())) {
            m_iCurSentIndex = 0;
        }

        String sCurString = arrayReadIndex.get(m_iCurSentIndex);
        String[] sSplit = OtekLib.OtekStringSplit(sCurString, "^^");
        String sRow = "";
        String sWord = "";
        String sVoiceTemp = sSplit[0];
        if (sSplit.length > 1) {
            sWord = sSplit[1];
        }
        if (sSplit.length > 2) {
            sRow = sSplit[2];
        }

        if (sWord.length() > 0) {
            String strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
            myWebView.loadUrl(strJS);
            strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sWord, "#0000FF");
            myWebView.loadUrl(strJS);
        }
        if (sRow.length() > 0) {
            scrollToTable(sRow, 0);
        }

        readAndSetVoiceFile(sVoiceTemp);
        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, 700);
        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        m_iNormalModeReadAudioType = 1;
    }

    /**
     * Toggles recording using KanaUtilities.isRecording. Stopping a recording plays it back at
     * once with nFrom 3, which sets status 4 and continues the cycle. Starting records to the file
     * name that doPlayRecorded reads and runs the timer as type 3. The old timer is removed first
     * in both cases so only one keeps ticking.
     */
    private void clickRecord() {
        int nBtnRecordImageID = 0;
        if (updateTimerHandler != null) {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        if (KanaUtilities.isRecording == true) {
            KanaUtilities.StopRecord();
            labelPrompt.setVisibility(View.INVISIBLE);
            nBtnRecordImageID = R.drawable.shadow_record_ipad;
            doPlayRecorded(3);
        } else {
            stopAllShadowAudioActions();
            nBtnRecordImageID = R.drawable.shadow_stop_record_ipad;
           
            KanaUtilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");
            m_iRecordTime = 0;
            String sPrompt = String.format("%s %d:%02d", getResources().getString(R.string.RecordingAudioKey), m_iRecordTime / 60, m_iRecordTime % 60);
            showPrompt(sPrompt);
            if (updateTimerHandler != null) {
                updateTimerHandler.removeCallbacks(updateTimerThread);
                updateTimerHandler = null;
            }
            m_iUpdateTimerType = 3;  // recording audio
            updateTimerHandler = new Handler();
            updateTimerHandler.postDelayed(updateTimerThread, 1000L);
        }
        btnRecord.setBackground(saveActivity.getResources().getDrawable(nBtnRecordImageID));
    }

    /**
     * Flips the loop flag and the button image only; audio already playing is unchanged until its
     * completion.
     */
    private void clickPlayLoop() {
        if (m_bPlayLoop == true) {
            m_bPlayLoop = false;
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_unloop_status_ipad));
        } else {
            m_bPlayLoop = true;
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_loop_status_ipad));
        }
    }

    /**
     * Passes the same row id as both the table and sub-table arguments of the page's scrollToTable
     * function.
     */
    private void scrollToTable(String sTable, int nOffset) {
        String strJS = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTable, sTable, nOffset);
        myWebView.loadUrl(strJS);
    }

    /**
     * Takes the table and sub id separately and quotes them with single quotes, unlike the
     * overload above.
     */
    private void scrollToTable(String sTable, String sSub, int nOffset) {
        String strJS = "javascript:scrollToTable('" + sTable + "', '" + sSub + "', " + nOffset + ");";
        myWebView.loadUrl(strJS);
    }

    /**
     * Stops audio before the words and arrayReadIndex are rebuilt, so no pending callback reads
     * the new list with an old index. The title uses m_subGroup, so callers must set it first.
     * Example: m_currLessonIndex 2 shows "3. title".
     */
    private void loadLessonContent(String sTags) {
        stopNormalAndShadowAudioFunction();

        kanaDataAccess kd = new kanaDataAccess(getActivity());
        kd.readWordsByTags(sTags, m_arrayWord, KanaUtilities.getTransLanguage(getActivity()));

        Collections.sort(m_arrayWord);
        showWebContent();

        m_iCurSentIndex = 0;

        String sTitle = String.format("%d. %s", m_currLessonIndex + 1, m_subGroup.get_sTitle());
        labelTitle.setText(sTitle);
    }

    /**
     * Builds the lesson page: the head template sized in dp, then one row template per three
     * words, then the bottom template. It clears and refills arrayReadIndex in the same order the
     * words appear on the page.
     */
    private void showWebContent() {
        String sHTMLContent = "";

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();
        display.getSize(size);
        // Screen size in pixels divided by density gives dp. Example: 2048 px wide at density 2.0
        // gives 1024.
        int nWidth = size.x, nHeight = size.y;
        nWidth = (int) (nWidth / metrics.density);
        nHeight = (int) (nHeight / metrics.density);

        String sCSSTemplate = "ipad-lessonstyle";
        String strTmpl = KanaUtilities.CreateHtmlHead(getActivity(), nWidth, nHeight, 0, 0, 0, "", sCSSTemplate, "header-template.htm");
        sHTMLContent += strTmpl.trim();
        strTmpl = "";
        kanaDataAccess kDA = new kanaDataAccess(saveActivity);

        arrayReadIndex.clear();

        int nRowCount = 0;
        int nImgCount = 1;
        for (int nNo = 0; nNo < m_arrayWord.size(); nNo++) {
            int nColCount = 0;
            // A three-column row is used while three or more words remain, then a two- or
            // one-column row for the rest. Example: 7 words give rows of 3, 3 and 1; 8 words give
            // 3, 3 and 2.
            if (m_arrayWord.size() - nNo >= 3) {
                nColCount = 3;
                strTmpl = KanaUtilities.getTextFromFileInResource("lesson-template-3-ipad.htm", getActivity());
            } else if (m_arrayWord.size() - nNo >= 2) {
                nColCount = 2;
                strTmpl = KanaUtilities.getTextFromFileInResource("lesson-template-2-ipad.htm", getActivity());
            } else {
                nColCount = 1;
                strTmpl = KanaUtilities.getTextFromFileInResource("lesson-template-1-ipad.htm", getActivity());
            }
            strTmpl = strTmpl.replace("%word_table_class", "word_table");

            // nRowCount counts rows, not words. All words in one row share the same table id, and
            // scrollToTable brings the whole row into view.
            String sTmp = String.format("%d", nRowCount);
            strTmpl = strTmpl.replace("%tableindex", sTmp);
            WordData wrdata = m_arrayWord.get(nNo);
            strTmpl = strTmpl.replace("%wordnum1", wrdata.get_sID());
            sTmp = "";
            if (wrdata.m_sPictureID.length() > 0) {
                // Images get a page-wide running number starting at 1, so each picture is read
                // into its own numbered temporary file.
                sTmp = kDA.readImageToLocalTemporaryFile(wrdata.m_sPictureID, nImgCount);
                nImgCount++;
            }
            strTmpl = strTmpl.replace("%pic1", sTmp);
            strTmpl = strTmpl.replace("%word1", wrdata.get_sWord());
            strTmpl = strTmpl.replace("%trans1", wrdata.get_sTranslation());
            sTmp = KanaUtilities.decodeVoiceID(wrdata.get_sAudioID(), wrdata.get_iAudioEncodeType());
            // The index in the link is arrayReadIndex.size() before the add below, so it equals
            // the position this word's entry gets. Example: the second word of row 0 links index 1
            // and stores "voice^^id^^table0".
            strTmpl = strTmpl.replace("%vid1", String.format("%s;%s;%d", sTmp, wrdata.get_sID(), arrayReadIndex.size()));
            String sTableID = String.format("table%d", nRowCount);
            String sTmpCaf = String.format("%s^^%s^^%s", sTmp, wrdata.get_sID(), sTableID);
            arrayReadIndex.add(sTmpCaf);
            if (nColCount >= 2) {
                wrdata = m_arrayWord.get(nNo + 1);
                strTmpl = strTmpl.replace("%wordnum2", wrdata.get_sID());
                sTmp = "";
                if (wrdata.m_sPictureID.length() > 0) {
                    sTmp = kDA.readImageToLocalTemporaryFile(wrdata.m_sPictureID, nImgCount);
                    nImgCount++;
                }
                strTmpl = strTmpl.replace("%pic2", sTmp);
                strTmpl = strTmpl.replace("%word2", wrdata.get_sWord());
                strTmpl = strTmpl.replace("%trans2", wrdata.get_sTranslation());
                sTmp = KanaUtilities.decodeVoiceID(wrdata.get_sAudioID(), wrdata.get_iAudioEncodeType());
                strTmpl = strTmpl.replace("%vid2", String.format("%s;%s;%d", sTmp, wrdata.get_sID(), arrayReadIndex.size()));

                sTableID = String.format("table%d", nRowCount);
                sTmpCaf = String.format("%s^^%s^^%s", sTmp, wrdata.get_sID(), sTableID);
                arrayReadIndex.add(sTmpCaf);
        
                // The extra words in the row are consumed by advancing nNo here, and the loop's
                // own increment then moves past the last of them.
                nNo++;
                if (nColCount >= 3) {
                    wrdata = m_arrayWord.get(nNo + 1);
                    strTmpl = strTmpl.replace("%wordnum3", wrdata.get_sID());
                    sTmp = "";
                    if (wrdata.m_sPictureID.length() > 0) {
                        sTmp = kDA.readImageToLocalTemporaryFile(wrdata.m_sPictureID, nImgCount);
                        nImgCount++;
                    }
                    strTmpl = strTmpl.replace("%pic3", sTmp);
                    strTmpl = strTmpl.replace("%word3", wrdata.get_sWord());
                    strTmpl = strTmpl.replace("%trans3", wrdata.get_sTranslation());
                    sTmp = KanaUtilities.decodeVoiceID(wrdata.get_sAudioID(), wrdata.get_iAudioEncodeType());
                    strTmpl = strTmpl.replace("%vid3", String.format("%s;%s;%d", sTmp, wrdata.get_sID(), arrayReadIndex.size()));
                    sTableID = String.format("table%d", nRowCount);
                    sTmpCaf = String.format("%s^^%s^^%s", sTmp, wrdata.get_sID(), sTableID);
                    arrayReadIndex.add(sTmpCaf);
                    nNo++;
                }
            }
            sHTMLContent += strTmpl.trim();
            strTmpl = "";
            nRowCount++;
        }
        strTmpl = KanaUtilities.getTextFromFileInResource("lesson-bottom-template.htm", getActivity());
        sHTMLContent += "\n" + strTmpl.trim();
        sHTMLContent += "</body></html>";
        // Assets are the base URL, so relative links in the templates load from the app's asset
        // folder.
        myWebView.loadDataWithBaseURL("file:///android_asset/", sHTMLContent, "text/html", "utf-8", null);
    }

    /**
     * Loads the word's voice data into one fixed file name and sets it as the player's source.
     * Every word uses that same file, so only the most recently loaded word can play.
     */
    private String readAndSetVoiceFile(String sVoiceID) {
        kanaDataAccess kDA = new kanaDataAccess(saveActivity);
        kDA.getVoiceData(sVoiceID, 1, "audio_file.m4a");
        KanaUtilities.setVoiceFile(saveActivity, "audio_file.m4a");

        String sVoiceFilePath = KanaUtilities.FILE_PATH + "audio_file.m4a";
        return sVoiceFilePath;
    }

    /**
     * Moves one lesson back; from the first lesson of a group it goes to the last lesson of the
     * previous group. Example: group 1, subgroup 0 becomes group 0, last subgroup.
     * m_currLessonIndex drops by one in step, keeping the list position aligned with the group
     * indices.
     */
    private void goPrevLesson() {
        stopNormalAndShadowAudioFunction();

        int nSubGroupID = -1;

        if (KanaUtilities.m_currSubGroupIndex > 0) {
            KanaUtilities.m_currSubGroupIndex--;
            nSubGroupID = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_iID();
        } else if (KanaUtilities.m_currGroupIndex > 0) {
            KanaUtilities.m_currGroupIndex--;
            KanaUtilities.m_currSubGroupIndex = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.size() - 1;
            nSubGroupID = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_iID();
        }
        // nSubGroupID stays -1 when there is no earlier lesson, which leads to the "first lesson" toast.
        if (nSubGroupID > 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_left);
            myWebView.startAnimation(animation);

            m_subGroup = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex);
            m_SubGroup_sTags = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_sTags();

            m_currLessonIndex--;
            loadLessonContent(m_SubGroup_sTags);
            setLessonListSelection(m_currLessonIndex);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.AlreadyFirstLessonKey), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves one lesson forward and returns 0 on success. It returns -1 when there is no next
     * lesson or the next subgroup id is not positive, and -2 when the free version blocks the next
     * lesson, after the purchase message is shown. Only group 0 continues into group 1; the end of
     * any later group is the last lesson. Example: the last subgroup of group 0 goes to group 1,
     * subgroup 0.
     */
    private int doGoNextLesson() {
        stopAllAudioActions(true);

        int nSubGroupID = -1;
        int nTagsI = KanaUtilities.m_currSubGroupIndex;
        int nTagsG = KanaUtilities.m_currGroupIndex;

        if (KanaUtilities.m_currSubGroupIndex < (KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.size() - 1)) {
            nTagsG = KanaUtilities.m_currGroupIndex;
            nTagsI = KanaUtilities.m_currSubGroupIndex + 1;
        } else if (KanaUtilities.m_currGroupIndex == 0) {
            nTagsG = KanaUtilities.m_currGroupIndex + 1;
            nTagsI = 0;
        } else {
            nTagsG = -1;
        }
        if (nTagsG == -1) {
            return nTagsG;
        }
        // The lock check happens before the static indices change, so a blocked move leaves the
        // current lesson fully in place.
        if (showAlertIfUnavailableCourse(nTagsG, nTagsI)) {
            return -2;
        }
        KanaUtilities.m_currGroupIndex = nTagsG;
        KanaUtilities.m_currSubGroupIndex = nTagsI;
        nSubGroupID = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_iID();
        if (nSubGroupID > 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_right);
            myWebView.startAnimation(animation);

            m_subGroup = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex);
            m_SubGroup_sTags = KanaUtilities.m_arrayMainGroup.get(KanaUtilities.m_currGroupIndex).arraySubGroup.get(KanaUtilities.m_currSubGroupIndex).get_sTags();

            m_currLessonIndex++;
            loadLessonContent(m_SubGroup_sTags);
            setLessonListSelection(m_currLessonIndex);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Shows the last-lesson toast only for -1; -2 has already shown the purchase message.
     */
    private void goNextLesson() {
        if (doGoNextLesson() == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.AlreadyLastLessonKey), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The page is rebuilt for the new screen size. In landscape the list selection is applied
     * again because the panel is shown there.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        showWebContent();

        OtekLib otLib = new OtekLib(getActivity());
        int nOrient = otLib.getOrientation();
        if (nOrient == Configuration.ORIENTATION_LANDSCAPE) {
            if (m_currLessonIndex >= 0) {
                setLessonListSelection(m_currLessonIndex);
            }
        }
    }

    /**
     * When the last visible position is below the first, the list has no laid-out rows, so
     * scrolling and selecting are deferred. A visible row is selected directly. An off-screen row
     * is scrolled to first and selected after a delay.
     */
    private void setLessonListSelection(int nIndex) {
        int first = lessonListView.getFirstVisiblePosition();
        int last = lessonListView.getLastVisiblePosition();
        m_currLessonIndex = nIndex;
        if (last < first) {
            new Handler().postDelayed(delayedScrollToItem, kanaConstants.kScrollToItemDelayTime);
            new Handler().postDelayed(delayedSelectLesson, kanaConstants.kSelectLessonDelayTime);
        } else {
            if ((nIndex >= first) && (nIndex <= last)) {
                lessonListView.setListItemClick(nIndex);
                listItemAdapter.setSelectedPosition(nIndex);
            } else {
                lessonListView.setSelection(nIndex);
                new Handler().postDelayed(delayedSelectLesson, kanaConstants.kSelectLessonDelayTimeAfterScrollToItem);
            }
        }
    }

    /**
     * Position is an items index. The static group indices, m_subGroup and the cached subgroup
     * fields are set before the lesson content loads, because loadLessonContent reads m_subGroup
     * for the title.
     */
    public void Transfer2Detail(int position) {
        EntryItem itm = (EntryItem) items.get(position);
        if (!itm.isSection()) {
            KanaUtilities.m_currGroupIndex = itm.section_index;
            KanaUtilities.m_currSubGroupIndex = itm.item_index;
            m_subGroup = KanaUtilities.m_arrayMainGroup.get(itm.section_index).arraySubGroup.get(itm.item_index);
            m_SubGroup_sTags = m_subGroup.get_sTags();
            m_SubGroup_iID = m_subGroup.get_iID();
            m_SubGroup_iProVersion = m_subGroup.get_iProVersion();
            m_SubGroup_iSoundType = m_subGroup.get_iSoundType();
            loadLessonContent(m_SubGroup_sTags);
        }
    }

    /**
     * Opens the settings dialog with a ResultReceiver bound to a main-thread Handler. Result 1
     * stops audio and reloads the lesson only if KanaUtilities.m_iTransLanguage changed from the
     * value cached here before opening. Results 3 and 4 are forwarded to the activity as purchase
     * and restore requests.
     */
    private void clickSetting() {
        m_iTransLanguage = KanaUtilities.m_iTransLanguage;
        FragmentManager mfragmentManager = getFragmentManager();
        FragmentTransaction transaction = mfragmentManager.beginTransaction();
        SettingFragmentTablet fragment = SettingFragmentTablet.newInstance();
        Bundle bundle = new Bundle();
        ResultReceiver receiver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    stopNormalAndShadowAudioFunction();

                    if (m_iTransLanguage != KanaUtilities.m_iTransLanguage) {
                        m_iTransLanguage = KanaUtilities.m_iTransLanguage;
                        Transfer2Detail(m_currLessonIndex);
                    }
                }
                if (resultCode == 3) {
                    DataPassListener listener1 = (DataPassListener) saveActivity;
                    Bundle bundle1 = null;
                    listener1.passData("LessonFragment", "", "BUY_PRO_VERSION", "0", bundle1);
                }
                if (resultCode == 4) {
                    DataPassListener listener1 = (DataPassListener) saveActivity;
                    Bundle bundle1 = null;
                    listener1.passData("LessonFragment", "", "RESTORE_PURCHASE", "0", bundle1);
                }
            }
        };
        bundle.putParcelable("Receiver", receiver);
        fragment.setArguments(bundle);
        fragment.show(transaction, "dialog");
    }

    private View.OnClickListener clickDialogCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            settingDialog.dismiss();
        }
    };

    /**
     * Saves auto-play-next and the translation language picked in the segmented control:
     * Simplified Chinese is 3, English 1 and any other choice 2. The lesson is reloaded only when
     * that differs from the cached language.
     */
    private View.OnClickListener clickDialogOk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int nSegmentTag = 2;
            Boolean bAutoPlaySwitch = ((ToggleButton) settingDialog.findViewById(R.id.switchAutoPlayNext)).isChecked();
            KanaUtilities.setAutoPlayNext(saveActivity, bAutoPlaySwitch);

            SegmentedRadioGroup segmentedTransLanguage = (SegmentedRadioGroup) settingDialog.findViewById(R.id.answerDisplaySegment);

            if (segmentedTransLanguage.getCheckedRadioButtonId() == R.id.btnChineseSimplified) {
                nSegmentTag = 3;
            } else if (segmentedTransLanguage.getCheckedRadioButtonId() == R.id.btnEnglish) {
                nSegmentTag = 1;
            } else {
                nSegmentTag = 2;
            }

            KanaUtilities.setTransLanguage(saveActivity, nSegmentTag);
            settingDialog.dismiss();

            if (nSegmentTag != m_iTransLanguage) {
                m_iTransLanguage = nSegmentTag;
                Transfer2Detail(m_currLessonIndex);
            }
        }
    };

    /**
     * Clears the previous highlight with the base color, then colors the word whose element id is
     * sID.
     */
    private void highlightSentence(String sID) {
        String strJS = "";
        strJS = String.format("javascript:ClearFocus(\"%s\")", "#3F311F");
        myWebView.loadUrl(strJS);
        strJS = String.format("javascript:SetSentColor(\"%s\", \"%s\")", sID, "#0000FF");
        myWebView.loadUrl(strJS);

    }

    @Override
    public void passData(String tag, String item, String action, String data, Bundle bundle) {
        // The action string must match exactly as spelled. The bundle keys WordID, TableID and
        // ReadIndex drive highlighting and scrolling, and m_iCurSentIndex follows ReadIndex, so a
        // later local read starts from that word.
        if (action.equals("HighlighAndScrollToTable")) {
            String sID = bundle.getString("WordID");
            String sRow = bundle.getString("TableID");
            m_iCurSentIndex = bundle.getInt("ReadIndex");
            int nCountI = data.length();
            if (sID.length() > 0) {
                highlightSentence(sID);
            }
            if (sRow.length() > 0) {
                scrollToTable(sRow, 0);
            }
        }
        // Sequential playback has finished: stop everything, and with auto-play-next set in
        // KanaUtilities move to the next lesson and read it all after 1300 ms.
        if (action.equals("OnCompletionListener")) {
            stopAllAudioActions(true);
            
            if (KanaUtilities.m_bAutoPlayNext == true) {
                if (doGoNextLesson() == 0) {
                    if (mDelayedReadAllHandler != null) {
                        mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                        mDelayedReadAllHandler = null;
                    }   
                    mDelayedReadAllHandler = new Handler();
                    mDelayedReadAllHandler.postDelayed(delayedReadAll, 1300);
                }
            }
        }
    }

    private int getDisplayLessonNumber(int nTags, int nToggleCategory, int nToggleTag) {
        int m_currDisplayNumber = 0;
        return m_currDisplayNumber;
    }

    /**
     * Treats any touch outside the dialog as a press of the settings dialog's Done button, which
     * it looks up through settingDialog. Returning true consumes every touch event sent to this
     * method.
     */
    public class CustomDialog extends Dialog {
        public CustomDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                Button btnClose = (Button) settingDialog.findViewById(R.id.btnDone);
                btnClose.performClick();
            }
            return true;
        }
    }
}
