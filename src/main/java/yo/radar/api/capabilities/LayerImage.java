/*
 * Holds one capabilities layer: its id and a Times range, which validate() checks and list()
 * expands into every image time from first to last.
 */
package yo.radar.api.capabilities;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of the radar server's capabilities document: its id and the times it has images for.
 */
public class LayerImage {
    public final int id;
    public final Times times;

    public LayerImage(int id, Times times) {
        this.id = id;
        this.times = times;
    }

    /**
     * Image times from first to last, step milliseconds apart.
     */
    public static class Times {
        public final long first;
        public final long last;
        public final long step;

        public Times(long first, long last, long step) {
            this.first = first;
            this.last = last;
            this.step = step;
        }

        /**
         * True when the range holds at least one time.
         */
        public boolean validate() {
            // Also false when first is zero or negative, and when first lies after last.
            return step > 0 && first > 0 && first <= last;
        }

        public List<Long> list() {
            List<Long> result = new ArrayList<>();
            // last is included: first 1000, last 4000 and step 1000 give 1000, 2000, 3000 and
            // 4000. The loop relies on a positive step, which validate checks.
            for (long t = first; t <= last; t += step) {
                result.add(t);
            }
            return result;
        }
    }
}
