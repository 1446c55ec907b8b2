/*
 * Supplies entry rows and sticky section headers to a StickyListHeaders list from two lists of
 * Item: items holds the rows, each naming a section index, and headers holds one SectionItem per
 * section. getView draws an entry title, greys rows from a start index onward and picks the
 * selected or normal background. getHeaderView and getHeaderId look up the section of a row, so
 * rows sharing a section share one header. Only the longest constructor builds the header and row
 * background drawables; with the other two constructors those drawables stay null.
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
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.R;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CourseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Every element must be an EntryItem, since getView casts to it.
     */
    private ArrayList<Item> items;
    /**
     * Indexed by section index, and its elements must be SectionItem.
     */
    private ArrayList<Item> headers;
    private LayoutInflater inflater;
    private int iListItemEntryResId;
    private int iListItemSectionResId;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private Drawable m_headerBackgroundDrawable;
    private int m_iSelectedRow = -1;
    /**
     * -1 leaves text colors untouched; otherwise rows at or past this index are greyed.
     */
    private int m_iStartDisabledRowIndex = -1;
    /**
     * Text color of the entry layout, read from the last inflated row and restored on rows before
     * the disabled index.
     */
    private int m_iDefaultTextColor = 0;

    public CourseListAdapter(Context context, ArrayList<Item> items, ArrayList<Item> headers,
                             int iListItemEntryResourceId, int iListItemSectionResourceId){
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.headers = headers;
        iListItemEntryResId = iListItemEntryResourceId;
        iListItemSectionResId = iListItemSectionResourceId;
    }

    public CourseListAdapter(Context context, ArrayList<Item> items, ArrayList<Item> headers,
                             int iListItemEntryResourceId, int iListItemSectionResourceId,
                             int startDisabledRowIndex){
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.headers = headers;
        iListItemEntryResId = iListItemEntryResourceId;
        iListItemSectionResId = iListItemSectionResourceId;
        m_iStartDisabledRowIndex = startDisabledRowIndex;
    }

    /**
     * Takes the section layout id before the entry layout id, the reverse of the order used by the
     * other two constructors.
     */
    public CourseListAdapter(Context context, ArrayList<Item> items, ArrayList<Item> headers,
                             int iListItemSectionResourceId, int iListItemEntryResourceId,
                             int iRowWidthPix, int iHeaderHeightPix, int iHeaderResId, float fHeaderScale,
                             int iRowHeightPix, int iUnselectedBGResId, int iSelectedBGResId, float fRowScale)
    {
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.headers = headers;
        iListItemEntryResId = iListItemEntryResourceId;
        iListItemSectionResId = iListItemSectionResourceId;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        OtekLib mlib = new OtekLib(context);
        m_headerBackgroundDrawable = mlib.getTailoredDrawable(context, iHeaderResId, iRowWidthPix,
                iHeaderHeightPix, fHeaderScale);
        // The header drawable is scaled so that its intrinsic height matches iHeaderHeightPix; for
        // example, 80 px over 40 px gives 2.0.
        float fHeaderHeightScale = iHeaderHeightPix/ (float)m_headerBackgroundDrawable.getIntrinsicHeight();
        m_headerBackgroundDrawable = mlib.scaleImage(m_headerBackgroundDrawable,fHeaderHeightScale);

        m_normalBackgroundDrawable = mlib.getTailoredDrawable(context, iUnselectedBGResId, iRowWidthPix,
                iRowHeightPix, fRowScale);

        m_selectedBackgroundDrawable = mlib.getTailoredDrawable(context, iSelectedBGResId, iRowWidthPix,
                iRowHeightPix, fRowScale);
        // One factor, taken from the normal drawable, is used for both row drawables so they stay
        // the same size.
        float fRowHeightScale = iRowHeightPix/ (float)m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = mlib.scaleImage(m_normalBackgroundDrawable,fRowHeightScale);
        m_selectedBackgroundDrawable = mlib.scaleImage(m_selectedBackgroundDrawable, fRowHeightScale);
    }

    /**
     * Takes effect on the next redraw, because this method does not call notifyDataSetChanged.
     */
    public void setStartDisabledRow(int rowIndex){
        m_iStartDisabledRowIndex = rowIndex;
    }

    class ViewHolder {
        TextView text;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(iListItemEntryResId, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
            convertView.setTag(holder);
            // Read before any color is set on this view, so it holds the layout's own color.
            m_iDefaultTextColor = holder.text.getCurrentTextColor();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntryItem item = (EntryItem) items.get(position);
        holder.text.setText(item.title);
        // With index 3, rows 0 to 2 get the default color and rows from 3 on get opaque grey
        // 0xFF909090. Both branches set a color because a recycled view keeps the last one it was
        // given.
        if(m_iStartDisabledRowIndex >= 0) {
            if (position < m_iStartDisabledRowIndex) {
                holder.text.setTextColor(m_iDefaultTextColor);
            } else {
                holder.text.setTextColor(0xFF909090);
            }
        }

        // Set on every bind so that a recycled view drops a previous row's selection.
        if(position == m_iSelectedRow){
            convertView.setBackground(m_selectedBackgroundDrawable);
        }else{
            convertView.setBackground(m_normalBackgroundDrawable);
        }

        return convertView;
    }

    public void setSelectedPosition(int position){
        // There is no range check, and -1 or any position with no row leaves no row highlighted.
        m_iSelectedRow = position;
        this.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(iListItemSectionResId, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.list_item_section_text);
            // The header background is the same for every section, so it is set only when the view
            // is inflated.
            convertView.setBackground(m_headerBackgroundDrawable);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        int section = items.get(position).get_section_index();
        SectionItem item = (SectionItem)headers.get(section);
        String sTitle = item.getTitle();
        // Each ';;' separator in the title is shown as two spaces.
        String sDisplayTitle = sTitle.replace(";;","  ");
        holder.text.setText(sDisplayTitle);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same section index return the same id, which is how the sticky
        // header list groups them under one header.
        return items.get(position).get_section_index();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
