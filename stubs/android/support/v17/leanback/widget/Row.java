// Stand-in for the leanback library (android.support.v17.leanback, not served): one row of a list, with its header.
package android.support.v17.leanback.widget;

public class Row {
	private HeaderItem headerItem;

	public Row(HeaderItem headerItem) {
		this.headerItem = headerItem;
	}

	public final HeaderItem getHeaderItem() {
		return headerItem;
	}
}
