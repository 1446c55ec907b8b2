/*
 * Common type for list entries and sections, exposing a section index.
 */
package com.selvilia.japanesekanalibrary.list;

public interface Item {
    public boolean isSection();
    public int get_section_index();
}
