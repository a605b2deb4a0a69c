/*
 * Value of the collection's change event: for each landscape id, the list of deltas its info
 * applied, in order.
 */
package yo.lib.yogl.stage.landscape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The deltas of the infos applied since the last collection apply, by landscape id.
 */
public class LandscapeInfoCollectionDelta {
	public Map<String, ArrayList<LandscapeInfoDelta>> map = new HashMap<>();
}
