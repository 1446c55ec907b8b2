package com.selvilia.japanesekanalibrary.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The sticky-header lesson list, with a way to mark a row as tapped without running the
 * item-click listener (which would open the lesson again).
 */
public class ExpandableStickyListHeadersListView extends se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView {
    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListItemClick(int position) {
        ListView list = getWrappedList();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row != null)
            row.setSelected(true);
    }
}
