/*
 * Binds a list of BookmarkItem rows to an Android list view, showing each item's kana text, a
 * second text part, a kana type label and an optional delete button. The constructor prepares two
 * background drawables. getView inflates a row or reuses one, fills it from mAppList, and picks
 * the selected or normal background from m_iSelectedRow. A delete click runs lvButtonListener,
 * which removes the bookmark through UserDataAccess and, when that succeeds, drops the row through
 * removeItem. Callers can read bDataChanged to learn whether rows were removed after construction.
 */
package com.selvilia.japanesekanalibrary.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.R;
import com.selvilia.japanesekanalibrary.UserDataAccess;
import com.selvilia.japanesekanalibrary.data.BookmarkItem;
import com.selvilia.japanesekanalibrary.data.kanaConstants;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseAdapter {
    /**
     * Held by reference, so removals made here also change the list the caller passed in.
     */
    public ArrayList<BookmarkItem> mAppList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set to true by removeItem and removeAll and never reset in this class.
     */
    public boolean bDataChanged = false;
    /**
     * Copy of the view ids passed in. Indexes 0 to 3 are the kana label, second label, delete
     * button and kana type label, so the array needs at least four entries.
     */
    private int[] valueViewID;
    public int m_iResId;
    /**
     * Holder of the most recently bound row; getView overwrites it on every call, and the click
     * listener reads the delete button id from it.
     */
    private buttonViewHolder holder;
    private boolean m_bDeleteMode = false;
    private boolean m_bShowKanaType = true;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    /**
     * -1 means no row is selected.
     */
    private int m_iSelectedRow = -1;

    private class buttonViewHolder{
        TextView labelKana;
        TextView labelPinyin;
        ImageButton btnDelete;
        TextView labelKanaType;
    }

    public BookmarkListAdapter(Context c, ArrayList<BookmarkItem> appList, int resId,
                               int[] txtViewId,Boolean bDeleteMode, int iRowWidthPix, int iRowHeightPix,
                               int iUnselectedBGResId, int iSelectedBGResId, float fScale, boolean bShowKanaType
    )
    {
        mAppList = appList;
        mContext = c;
        m_iResId = resId;
        m_bDeleteMode = bDeleteMode;
        m_bShowKanaType = bShowKanaType;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        valueViewID = new int[txtViewId.length];
        System.arraycopy(txtViewId,0, valueViewID,0, txtViewId.length);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        OtekLib mlib = new OtekLib(mContext);
        m_normalBackgroundDrawable = mlib.getTailoredDrawable(mContext, iUnselectedBGResId, iRowWidthPix,
                iRowHeightPix, fScale);

        m_selectedBackgroundDrawable = mlib.getTailoredDrawable(mContext, iSelectedBGResId, iRowWidthPix,
                iRowHeightPix, fScale);
        // Factor that makes the normal drawable's intrinsic height equal the row height; for
        // example, a 120 px row over a 60 px intrinsic height gives 2.0. The same factor is
        // applied to the selected drawable so both stay the same size.
        float fScalX = iRowHeightPix/ (float)m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = mlib.scaleImage(m_normalBackgroundDrawable,fScalX);
        m_selectedBackgroundDrawable = mlib.scaleImage(m_selectedBackgroundDrawable, fScalX);
    }	//constructor

    public int getCount() {
        return mAppList.size();
    }

    public Object getItem(int position) {
        return mAppList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void removeItem(int position){
        mAppList.remove(position);
        this.notifyDataSetChanged();
        bDataChanged = true;
    }

    public void removeAll(){
        mAppList.clear();
        this.notifyDataSetChanged();
        bDataChanged = true;
    }

    public void setSelectedPosition(int position){
        // Positions at or past the end are ignored, while -1 passes the check and clears the
        // selection.
        if(position < mAppList.size()){
            m_iSelectedRow = position;
            this.notifyDataSetChanged();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent){

        // A recycled row already carries its holder as the tag, so the view lookups and visibility
        // setup below run only once per inflated view.
        if (convertView != null) {
            holder = (buttonViewHolder) convertView.getTag();
        } else {
            holder = new buttonViewHolder();

            convertView = mInflater.inflate(m_iResId, null);

            holder.labelKana = (TextView)convertView.findViewById(valueViewID[0]);
            holder.labelPinyin = (TextView)convertView.findViewById(valueViewID[1]);
            holder.btnDelete = (ImageButton)convertView.findViewById(valueViewID[2]);
            holder.labelKanaType = (TextView)convertView.findViewById(valueViewID[3]);
            // Visibility depends only on flags fixed in the constructor, so setting it at
            // inflation stays correct when the view is reused for another row.
            if(m_bDeleteMode) {
                holder.btnDelete.setVisibility(View.VISIBLE);
            }else{
                holder.btnDelete.setVisibility(View.GONE);
            }

            if(m_bShowKanaType) {
                holder.labelKanaType.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the label's space in the layout, unlike the GONE used for the
                // delete button.
                holder.labelKanaType.setVisibility(View.INVISIBLE);
            }

            convertView.setTag(holder);
        }


        BookmarkItem app = mAppList.get(position);

        if (app != null) {
            // sKana holds parts separated by ';;'. Part 0 is the kana and part 1 goes to the
            // second label, so the split must yield at least two parts.
            String[] sKanaArray = OtekLib.OtekStringSplit(app.sKana, ";;");
            String sDisplayString = null;
            // With a counterpart the label reads 'X, Y' through the format '%s, %s'; otherwise it
            // shows part 0 alone.
            if(app.sCounterpartKana.length() > 0) {
                sDisplayString = String.format("%s, %s", sKanaArray[0], app.sCounterpartKana);
            }else{
                sDisplayString = sKanaArray[0];
            }
            holder.labelKana.setText(sDisplayString);
            holder.labelPinyin.setText(sKanaArray[1]);

            // A new listener is made on each bind so that the captured position matches the row
            // now shown.
            holder.btnDelete.setOnClickListener(new lvButtonListener(position));
            if(app.iKanaType == kanaConstants.kKatakanaType) {
                holder.labelKanaType.setText(mContext.getString(R.string.KatakanaKey));
            }else{
                holder.labelKanaType.setText(mContext.getString(R.string.HiraganaKey));
            }
        }
        // The background is set on every bind because a reused view may still show another row's
        // selection.
        if(position == m_iSelectedRow){
            convertView.setBackground(m_selectedBackgroundDrawable);
        }else{
            convertView.setBackground(m_normalBackgroundDrawable);
        }

        return convertView;
    }	//get view

    class lvButtonListener implements View.OnClickListener {
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Every row inflates the same layout and uses valueViewID[2], so this id matches the
            // delete button of any row.
            if (vid == holder.btnDelete.getId()) {
                BookmarkItem app = mAppList.get(position);
                UserDataAccess userDB = new UserDataAccess(mContext);
                if(userDB.removeItemFromBookmark(app.sKanaID) == 0){
                    // remove from the list only if the database removal succeeded
                    removeItem(position);
                }
                // The selection is reset and the list redrawn even when the database call returns
                // nonzero and the row stays.
                m_iSelectedRow = -1;
                BookmarkListAdapter.this.notifyDataSetChanged();
            }
        }
    }
    
}	//BookmarkListAdapter class
