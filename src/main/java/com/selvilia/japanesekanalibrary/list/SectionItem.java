package com.selvilia.japanesekanalibrary.list;

/**
 * A header of a sectioned list; its index is its position among the headers.
 */
public class SectionItem implements Item {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public int get_section_index() {
        return -1;
    }
}
