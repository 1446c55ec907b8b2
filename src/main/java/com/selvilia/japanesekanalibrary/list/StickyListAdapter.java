/*
 * Supplies entry rows and sticky section headers to a StickyListHeaders list: items holds
 * EntryItem rows, each naming a section index, and headers holds one SectionItem per index.
 * getView shows an entry title, and getHeaderView shows the title of the row's section unchanged.
 * getHeaderId returns that same index, so rows sharing a section share one header.
 */
package com.selvilia.japanesekanalibrary.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilia.japanesekanalibrary.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Every element must be an EntryItem, as getView casts to it.
     */
    private ArrayList<Item> items;
    /**
     * Looked up by section index, so it needs an entry for every index used in items.
     */
    private ArrayList<Item> headers;
    private LayoutInflater inflater;
    private int iListItemEntryResId;
    private int iListItemSectionResId;

    public StickyListAdapter(Context context, ArrayList<Item> items, ArrayList<Item> headers, int iListItemEntryResourceId, int iListItemSectionResourceId){
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.headers = headers;
        iListItemEntryResId = iListItemEntryResourceId;
        iListItemSectionResId = iListItemSectionResourceId;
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

        // A view is inflated only when no recycled view is offered, and the holder kept in the tag
        // saves repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(iListItemEntryResId, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntryItem item = (EntryItem) items.get(position);
        holder.text.setText(item.title);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(iListItemSectionResId, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.list_item_section_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The row's section index selects the header, so every row in a section shows the same
        // title.
        int section = items.get(position).get_section_index();
        SectionItem item = (SectionItem)headers.get(section);
        holder.text.setText(item.getTitle());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with equal ids are placed under one header.
        return items.get(position).get_section_index();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
