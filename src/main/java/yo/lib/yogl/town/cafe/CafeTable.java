/*
 * Groups the chairs around one table to count the men seated there and to pass a toast to them.
 * Cafe.attach looks up the table's clip by this name.
 */
package yo.lib.yogl.town.cafe;

import java.util.ArrayList;

import yo.lib.yogl.town.man.Man;

public class CafeTable {
	public ArrayList<CafeChairLocation> chairs = new ArrayList<CafeChairLocation>();
	public String name;

	public CafeTable(String name) {
		this.name = name;
	}

	public int findMenCount() {
		int n = chairs.size();
		int count = 0;
		for (int i=0; i<n; i++) {
			Man man = chairs.get(i).man;
			if (man != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Asks every seated man except the requestor to toast.
	 */
	public void requestToast(Man requestor) {
		int n = chairs.size();
		for (int i=0; i<n; i++) {
			Man man = chairs.get(i).man;
			if (man != null && man != requestor) {
				man.requestToast();
			}
		}
	}
}
