/*
 * Shows the saved bookmarks in a dialog list and reports the chosen kana back to whoever opened
 * it. onCreateView reads the bookmarks into arrayItem through UserDataAccess. On tablets it also
 * fills each item's counterpart kana from kanaDataAccess, then builds the adapter through
 * setListContent. The delete button toggles bDeleteMode and rebuilds the adapter in the other
 * mode. A row tap records and highlights the row; outside delete mode it then posts an
 * ExitDialogRunnable, which sends the kana ID through the ResultReceiver taken from the arguments
 * and closes the dialog. onAttach has to run before onCreateView, because saveActivity is used
 * there for sizing, colours and data access.
 */
package com.selvilia.japanesekanalibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.data.BookmarkItem;
import com.selvilia.japanesekanalibrary.data.KanaData;
import com.selvilia.japanesekanalibrary.list.BookmarkListAdapter;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the "Receiver" argument in onCreateView; when it is absent, a row tap only closes
     * the dialog and sends nothing.
     */
    ResultReceiver resultReceiver;

    private Button btnCancel = null;
    private Button btnDelete = null;
    private TextView labelEmptyContent = null;

    private BookmarkListAdapter listItemAdapter = null;

    private ListView listView;

    /**
     * Width in dp handed to the list adapter. It is the screen width, reduced to 410 on phones
     * with wider screens; on tablets it stays the full screen width.
     */
    private Integer m_iTableViewWidth;
    private Integer m_ScreenHeight;
    /**
     * Row last tapped; -1 means none, and both delayed runnables do nothing while it is negative.
     */
    private int m_iCurSelectedRow = -1;
    /**
     * When true, the adapter is built in delete mode and row taps no longer close the dialog.
     */
    private Boolean bDeleteMode = false;
    Activity saveActivity = null;

    /**
     * Filled in onCreateView and passed as this same list to each adapter that setListContent
     * builds.
     */
    private ArrayList<BookmarkItem> arrayItem = new ArrayList<BookmarkItem>();
    /**
     * Used only for the delayed exit, so its pending callbacks can be cleared without touching the
     * handlers used for scrolling and highlighting.
     */
    private Handler mExitHandler = new Handler();

    public static BookmarkDialogFragment newInstance() {
        return new BookmarkDialogFragment();
    }

    private View.OnClickListener clickCancel = new View.OnClickListener() {
        public void onClick(View v) {

            if (bDeleteMode) {
                getDialog().dismiss();
            } else {
                getDialog().dismiss();
            }
        }
    };

    /**
     * Flips delete mode and swaps the button image between the delete and exit-delete drawables.
     * It then rebuilds the whole adapter, because the mode is passed to the adapter's constructor.
     */
    private View.OnClickListener clickDelete = new View.OnClickListener() {
        public void onClick(View v) {

            if ( bDeleteMode) {
                bDeleteMode = false;
                btnDelete.setBackground(getResources().getDrawable(R.drawable.delete));
            } else {
                bDeleteMode = true;
                btnDelete.setBackground(getResources().getDrawable(R.drawable.exit_delete));
            }
            setListContent(bDeleteMode);
        }
    };

    /**
     * Posted by setBookmarkListSelection when the list has no laid-out rows yet; it scrolls to the
     * stored row once layout has had time to happen.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if ( m_iCurSelectedRow >= 0) {
                listView.setSelection(m_iCurSelectedRow);
            }
        }
    };

    /**
     * Applies the highlight after a scroll has had time to bring the row on screen.
     */
    private Runnable delayedSelectRow = new Runnable() {
        @Override
        public void run() {

            if (m_iCurSelectedRow >= 0) {
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    /**
     * Carries the tapped kana ID, so the result sent after the delay is the one for that tap. The
     * result goes out with code 1 and the ID under the key "kanaid".
     */
    class ExitDialogRunnable implements Runnable {

        private String sKanaID;

        public ExitDialogRunnable(String kanaID) {
            sKanaID = kanaID;
        }

        @Override
        public void run() {

            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("kanaid", sKanaID);
                resultReceiver.send(1, bundle);
            }

            getDialog().dismiss();
        }
    };

    /**
     * Highlights the tapped row in every mode; only outside delete mode does it go on to schedule
     * the exit.
     */
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {

            setBookmarkListSelection(position);

            if (bDeleteMode ) {
                return;
            }

            BookmarkItem item = arrayItem.get(position);

            ExitDialogRunnable r =new ExitDialogRunnable(item.sKanaID);
            // Closing 200 ms later lets the highlight set above show before the dialog goes away.
            // A second tap in that time replaces the first, so only one result is sent.
            mExitHandler.removeCallbacksAndMessages(null);
            mExitHandler.postDelayed(r, 200);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookmark_dialog, container, false);

        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Colours the status bar on API 21 and later, where the system-bar drawing flag and
        // setStatusBarColor exist.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor (
                    ContextCompat.getColor(this.saveActivity, R.color.top_bar_background));
        }

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        m_iTableViewWidth = screenSize.x;
        m_ScreenHeight = screenSize.y;

        OtekLib otekLib = new OtekLib(getActivity());


        LinearLayout layoutBackground = (LinearLayout)rootView.findViewById(R.id.layoutBackground);

        // On phones the panel is narrowed to 410 dp when the screen is wider. For example, a 480
        // dp screen gives a 410 dp panel and an m_iTableViewWidth of 410, while a 360 dp screen
        // keeps its full width.
        if (!KanaUtilities.isPad) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
            if (screenSize.x > 410) {
                m_iTableViewWidth = 410;
                lp.width = OtekLib.convDpToPx(saveActivity, 410.0f);
            }
            layoutBackground.setLayoutParams(lp);
        }


        Bundle bundle = getArguments();
        if (bundle != null) {
            resultReceiver = bundle.getParcelable("Receiver");
        }

        findViews(rootView);
        setViewListeners();

        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        userDataAccess.readBookmarkItems(arrayItem);

        // On tablets each bookmark ID is shifted by 46 and joined with ';' into one query string;
        // for example, IDs "3" and "10" give "49;56". IDs that do not parse as integers are left
        // out of the string.
        if ( KanaUtilities.isPad ) {

            int idOffset = 46;

            String sKanaIDs = "";
            for ( int i = 0; i < arrayItem.size(); i++ ) {
                BookmarkItem item = arrayItem.get(i);
                try {
                    int kanaID = Integer.parseInt(item.sKanaID) + idOffset;
                    if (sKanaIDs.length() > 0) {
                        sKanaIDs += ";";
                    }
                    sKanaIDs += String.valueOf(kanaID);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // The query results are paired with bookmarks by position; a bookmark beyond the
            // number of returned rows gets an empty counterpart.
            if (sKanaIDs.length() > 0) {

                List<KanaData> arrayKanas = new ArrayList<KanaData>();
                kanaDataAccess dataAccess = new kanaDataAccess(getActivity());
                dataAccess.readKanasByKanaIDs(sKanaIDs, arrayKanas);

                for ( int i = 0; i < arrayItem.size(); i++ ) {

                    BookmarkItem item = arrayItem.get(i);
                    item.sCounterpartKana = i < arrayKanas.size() ? arrayKanas.get(i).get_sKana() : "";
                }
            }

        }

        // Built after the bookmarks are read, so the empty label reflects the loaded list.
        setListContent(bDeleteMode);
        scrollToCurSelectedBookmark();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get a full-screen black theme; tablets keep the default dialog style and are
        // sized in setDialogSize.
        if (!KanaUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * On tablets sets the window to 410 dp wide and to the screen height in dp less 40, capped at
     * 640. For example, an 800 dp screen gives 640 and a 600 dp screen gives 560. On phones
     * nothing is changed here.
     */
    private void setDialogSize() {
        if ( KanaUtilities.isPad) {
            WindowManager wm = (WindowManager) this.saveActivity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            Window w = getDialog().getWindow();
            if (w != null) {

                Point e = OtekLib.getScreenSizeInDp(saveActivity);
                int iDialogHeight = e.y;

                iDialogHeight -= 40; // diff between full screen height and max dialog height
                iDialogHeight = iDialogHeight > 640 ? 640 : iDialogHeight;

                w.setLayout(OtekLib.convDpToPx(saveActivity, 410.0f), OtekLib.convDpToPx(saveActivity, iDialogHeight));
                w.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Run both on resume and on configuration change, so a rotated screen gets a recomputed
        // height.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }
    @Override
    public void onStop() {
        super.onStop();

    }

    private void findViews(View rootView) {
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnDelete = (Button) rootView.findViewById(R.id.btnDelete);

        listView = (ListView) rootView.findViewById(R.id.mylist);

        labelEmptyContent = (TextView) rootView.findViewById(R.id.labelEmptyContent);
    }

    private void setViewListeners() {

        btnCancel.setOnClickListener(clickCancel);
        btnDelete.setOnClickListener(clickDelete);

        listView.setOnItemClickListener(didSelectRowAtIndexPath);
    }
    /**
     * Builds a fresh adapter over arrayItem on each call, which is how delete mode is switched.
     * Rows are 46 units high and scaled by the row background image height divided by 46.
     * bClickable, which is passed to the adapter, is true only on phones.
     */
    private void setListContent(Boolean isDeleteMode) {

        int listItemResID = R.layout.bookmark_item;
        int iWidth = m_iTableViewWidth;
        int iRowHeight = 46;

        boolean bClickable = !KanaUtilities.isPad;

        int[] textViews;
        textViews = new int[] {
            R.id.labelKana, R.id.labelPinyin, R.id.itemBtnDelete, R.id.labelKanaType
        };

        OtekLib otekLib = new OtekLib(this.saveActivity);
        int iRowImageHeight = otekLib.getImageSize(saveActivity , R.drawable.dontknowword_rowbkground).y;
        // For example, a 92-pixel image gives a scale of 2.0.
        float fRowScale = (float) iRowImageHeight / iRowHeight ;

        listItemAdapter = new BookmarkListAdapter(this.saveActivity,
                arrayItem,
                listItemResID,
                textViews,
                isDeleteMode,
                iWidth ,
                iRowHeight,
                R.drawable.bookmark_rowbkground,

                R.drawable.bookmark_rowbkground_selected,
                fRowScale,
                bClickable);
        listItemAdapter.m_iResId = listItemResID;
        listView.setAdapter(listItemAdapter);

        // The empty-content label shows only when there are no bookmarks.
        if (this.arrayItem.size() > 0 ) {
            labelEmptyContent.setVisibility(View.GONE);
        } else {
            labelEmptyContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the row and highlights it: directly when the row is visible, otherwise by scrolling
     * there and highlighting 200 ms later. When the last visible position is below the first, the
     * list has no laid-out rows, so the scroll and the highlight are posted after 800 and 1000 ms
     * instead.
     */
    private void setBookmarkListSelection(int iRow) {

        int iFirst = listView.getFirstVisiblePosition();
        int iLast = listView.getLastVisiblePosition();

        m_iCurSelectedRow = iRow;

        if (iLast < iFirst ) {
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(delayedScrollToItem, 800);

            delayHandler = new Handler();
            delayHandler.postDelayed(delayedSelectRow, 1000);
            return;
        }

        if (iRow >= iFirst && iRow <= iLast) {
            listItemAdapter.setSelectedPosition(iRow);
        } else {
            listView.setSelection(iRow);

            Handler h = new Handler();
            h.postDelayed(delayedSelectRow, 200);
        }
    }

    private void scrollToCurSelectedBookmark() {
    }
}
