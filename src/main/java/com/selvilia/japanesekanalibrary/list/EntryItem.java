/*
 * Holds one list row's section index, position and text, and reports itself as a non-section Item
 * so adapters can group it by section_index.
 */
package com.selvilia.japanesekanalibrary.list;

public class EntryItem implements Item{
    public final int section_index;
    public final int item_index;
    public final String title;
    public final String subtitle;

    public EntryItem(int sIndex, int iIndex, String title, String subtitle){
        super();
        this.section_index = sIndex;
        this.item_index = iIndex;
        this.title = title;
        this.subtitle = subtitle;
    }

    // implement Item interface
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int get_section_index() {
        return section_index;
    }
}
