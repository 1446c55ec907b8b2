/*
 * Binds rows of string-keyed maps to a list, showing a title plus either a translation or a
 * bookmark toggle button, depending on the data type given to the constructor. keyString names the
 * map keys and valueViewID the matching view ids: index 0 is the title, 1 the translation and 2
 * the bookmark flag or button. A button click calls toggleBookmark, which saves the change through
 * KanaUtilities, flips the row's flag in the map and redraws so the button image follows.
 * Selection is tracked by m_iSelectedIndex and shown with one of two prepared backgrounds.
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
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.KanaUtilities;
import com.selvilia.japanesekanalibrary.R;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.Map;

public class DontKnowDetailListAdapter extends BaseAdapter {
    public ArrayList<Map<String, Object>> mItemList;
    private LayoutInflater mInflater;
    private Context mContext;
    public boolean bDataChanged = false;
    private String[] keyString;
    private int[] valueViewID;
    private int m_iResId;
    /**
     * Holder of the last bound row, reassigned on every getView call.
     */
    private viewHolder holder;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int m_iRowWidth;
    private int m_iRowHeight;
    /**
     * -1 means no row is selected; toggleBookmark also moves the selection to the toggled row.
     */
    private int m_iSelectedIndex = -1;
    /**
     * A value of 2 means translation rows; any other value means bookmark rows.
     */
    private int m_iDataType;

    private class viewHolder{
        TextView titleView;
        TextView translation;
        Button btnBookmark;
    }

    public DontKnowDetailListAdapter(Context c, ArrayList<Map<String, Object>> appList, int resId,
                                     String[] from, int[] to,int iRowWidthPix, int iRowHeightPix,
                                     int iUnselectedBGResId, int iSelectedBGResId, float fScale, int iDataType
                                     )
    {
        mItemList = appList;
        mContext = c;
        m_iResId = resId;
        m_iRowWidth = iRowWidthPix;
        m_iRowHeight = iRowHeightPix;
        m_iDataType = iDataType;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyString = new String[from.length];
        valueViewID = new int[to.length];
        System.arraycopy(from,0,keyString,0,from.length);
        System.arraycopy(to,0,valueViewID,0,to.length);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        OtekLib mlib = new OtekLib(mContext);
        m_normalBackgroundDrawable = mlib.getTailoredDrawable(mContext,iUnselectedBGResId,iRowWidthPix,
                iRowHeightPix,fScale);

        m_selectedBackgroundDrawable = mlib.getTailoredDrawable(mContext,iSelectedBGResId,iRowWidthPix,
                iRowHeightPix,fScale);
        // Scales both backgrounds by the ratio of row height to the normal drawable's intrinsic
        // height; for example, 96 px over 48 px gives 2.0.
        float fScalX = iRowHeightPix/ (float)m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = mlib.scaleImage(m_normalBackgroundDrawable,fScalX);
        m_selectedBackgroundDrawable = mlib.scaleImage(m_selectedBackgroundDrawable, fScalX);
    }	//constructor

    public int getCount() {
        return mItemList.size();
    }

    public Object getItem(int position) {
        return mItemList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){

        if (convertView != null) {
            holder = (viewHolder) convertView.getTag();
        } else {
            holder = new viewHolder();

            convertView = mInflater.inflate(m_iResId, null);

            holder.titleView = (TextView)convertView.findViewById(valueViewID[0]);
            // Only the views the chosen data type uses are looked up. The other holder field stays
            // null and is never read, since m_iDataType is fixed after construction.
            if(m_iDataType == 2) {
                holder.translation = (TextView) convertView.findViewById(valueViewID[1]);
            }else{
                holder.btnBookmark = (Button) convertView.findViewById(valueViewID[2]);
            }
            convertView.setTag(holder);
        }


        Map<String, Object> mitem = mItemList.get(position);

        if (mitem != null) {
            String title = (String)mitem.get(keyString[0]);
            holder.titleView.setText(title);
            if(m_iDataType == 2) {
                String translation = (String) mitem.get(keyString[1]);
                holder.translation.setText(translation);
            }else {
                // The flag must be a non-null Integer. A value of 1 means bookmarked, and any
                // other value shows the not-bookmarked image.
                int inBookmark = (Integer)mitem.get(keyString[2]);
                if(inBookmark == 1) {
                    holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.practice_detail_in_bookmark));
                    // The listener captures both the position and the status shown now, so
                    // toggleBookmark receives the status the user saw.
                    holder.btnBookmark.setOnClickListener(new lvButtonListener(position,inBookmark));
                }else{
                    holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.practice_detail_not_in_bookmark));
                    holder.btnBookmark.setOnClickListener(new lvButtonListener(position,inBookmark));
                }
            }
        }
        // Checked on every bind so that reused views lose an earlier selection.
        if(position == m_iSelectedIndex){
            convertView.setBackground(m_selectedBackgroundDrawable);
        }else{
            convertView.setBackground(m_normalBackgroundDrawable);
        }

        return convertView;
    }	//get view

    public void setSelectedPosition(int position){
        m_iSelectedIndex = position;
        notifyDataSetChanged();
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;
        private int inbookmark;

        lvButtonListener(int pos, int ibm) {
            position = pos;
            inbookmark = ibm;
        }

        @Override
        public void onClick(View v) {
            toggleBookmark(position,inbookmark);
        }
    }	//class lvButtonListener


    /**
     * Reads the fixed keys ID, Title, Pinyin and KanaType regardless of keyString, so bookmark
     * rows must hold all four. KanaType is parsed as an int from its string form.
     */
    public void toggleBookmark(int position, int iCurrentBookmarkStatus){
        // update the bookmark in the database, flip the item's bookmark flag and refresh the view
        KanaUtilities kUtility = new KanaUtilities();

        Map<String, Object> item = mItemList.get(position);
        String sKanaID = item.get("ID").toString();
        String sKana = item.get("Title").toString();
        String sPinyin = item.get("Pinyin").toString();
        int iKanaType = Integer.parseInt(item.get("KanaType").toString());

        // Receives the status from before the flip below.
        kUtility.setBookmark(mContext, sKanaID,sKana,sPinyin,iKanaType,iCurrentBookmarkStatus);

        // For example, status 1 stores 0, while 0 or any other value stores 1, so the next bind
        // shows the other image.
        if(iCurrentBookmarkStatus == 1){
            item.put(keyString[2],0);
        }else{
            item.put(keyString[2],1);
        }
        // Selecting the toggled row and notifying makes getView rebind with the new flag and a new
        // listener that carries it.
        m_iSelectedIndex = position;
        DontKnowDetailListAdapter.this.notifyDataSetChanged();
    }

}
