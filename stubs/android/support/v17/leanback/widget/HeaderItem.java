// Stand-in for the leanback library (android.support.v17.leanback, not served): the title of a row.
package android.support.v17.leanback.widget;

public class HeaderItem {
	private final String name;

	public HeaderItem(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
