/*
 * A bookmark record with public fields; the constructor starts the three strings empty, not null,
 * and the type at 0.
 */
package com.selvilia.japanesekanalibrary.data;

public class BookmarkItem {
	public String sKana;
	public String sKanaID;
	public String sCounterpartKana;
	public int iKanaType;

	public BookmarkItem() {
		super();
		this.sKana = "";
		this.sKanaID = "";
		this.sCounterpartKana = "";
		this.iKanaType = 0;
	}
}
