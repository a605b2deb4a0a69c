/*
 * Reads stationList through the owner's activity only when run, then checks the given row and
 * scrolls it into view; any negative index returns early, not only -1.
 */
package yo.host.ui.location.properties;

/**
 * Marks the station in use once the list is laid out; -1 leaves the list unchecked.
 */
class CheckItemRunnable implements Runnable {
	final private StationsLoadListener owner;
	final private int index;

	CheckItemRunnable(StationsLoadListener owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void run() {
		if (index < 0) {
			return;
		}
		owner.activity.stationList.setItemChecked(index, true);
		owner.activity.stationList.setSelection(index);
	}
}
