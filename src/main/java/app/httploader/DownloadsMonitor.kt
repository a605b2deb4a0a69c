/*
 * Keeps a one-minute history of download starts and enforces a per-URL request limit. notifyStart
 * is the only entry point: it strips the no_cache parameter from the URL, wraps the call in an
 * Event, and dispatches it to recorder subscribers. It then drops expired entries from the shared
 * events list and counts earlier non-manual requests to the same URL. If that count is over the
 * limit it throws; otherwise the new event is appended. The class is used through the process-wide
 * sharedInstance.
 */
package app.httploader

import app.runtime.AppLog
import app.runtime.event.Signal
import rs.lib.util.GeneralUtils
import java.util.Date

class DownloadsMonitor() {
    val recorder: Signal = Signal()
    /**
     * Kept in arrival order, so the oldest entry is always at index 0 and trimming only needs to
     * look at the head.
     */
    private val events = java.util.ArrayList<Event>()
    fun notifyStart(inUrl: String, stack: Exception, tag: String, manual: Boolean) {
        AppLog.debug("DownloadsMonitor.notifyStart(), url=" + inUrl + ", manual=" + manual)
        val url = stripNoCacheParam(inUrl)
        val event = Event(url)
        val now = Date()
        event.timestamp = now
        event.manual = manual
        event.tag = tag
        event.stack = stack
        // Subscribers receive the event before the limit check, so they see it even when this call
        // goes on to throw.
        recorder.dispatch(event)

        // Clear old events
        var k = 0
        // Drops head entries that are more than 60 s old, or whose timestamp is ahead of now. The
        // loop is capped at 1000 removals per call.
        while (k < 1000) {
            if (events.size == 0) break
            val e = events[0]
            val dif = now.getTime() - e.timestamp!!.getTime()
            if (dif <= 60 * 1000 && dif >= 0) break
            events.removeAt(0)
            k++
        }
        // Reaching exactly 1000 removals is reported as a crash, but the method carries on.
        if (k == 1000) AppLog.recordCrash("Too many iterations", "")
        if (!manual) {
            // Count the recent non-manual requests to the same url
            var c = 0
            val n = events.size
            var i = 0
            while (i < n) {
                val e = events[i]
                if (e.manual) {
                    i++
                    continue
                }
                // The current event is not in the list yet, so c counts only earlier requests. The
                // 12th non-manual request to one URL within a minute gives c = 11 > 10 and throws.
                if (GeneralUtils.equalsNullSafe(e.url, event.url)) c++
                i++
            }
            if (c > maxRequestsPerMinute) {
                throw IllegalStateException(
                    "more than " + maxRequestsPerMinute + " requests per minute\nuri=" + event.url
                            + "\n" + "last stack...\n" + GeneralUtils.stackTraceToString(event.stack) + "\n"
                            + "log...\n" + AppLog.trace
                )
            }
        }
        // Not reached when the limit throws, so a rejected request does not count toward later
        // checks.
        events.add(event)
    }

    /**
     * Removes the 'no_cache' param from the url
     */
    private fun stripNoCacheParam(url: String): String {
        var url = url
        // Only the first "&no_cache=" is matched. The value runs up to the next '&'. For
        // "a?x=1&no_cache=9&y=2", s is "9&y=2", j is 1, and the result is "a?x=1&y=2".
        val i = url.indexOf("&no_cache=")
        if (i == -1) return url
        val s = url.substring(i + 10)
        val j = s.indexOf("&")
        url =
            if (j != -1) url.substring(0, i) + s.substring(j) else url.substring(0, i)
        return url
    }

    /**
     * The url is fixed at construction. notifyStart fills the other fields right after creating
     * the event.
     */
    class Event(url: String) : app.runtime.event.Event(null) {
        var timestamp: Date? = null
        var manual: Boolean = false
        var stack: Exception? = null
        var tag: String? = null
        val url: String
        init {
            this.url = url
        }
    }

    companion object {
        private val instance: DownloadsMonitor = DownloadsMonitor()
        /**
         * The limit is shared by every caller through the single instance.
         */
        private var maxRequestsPerMinute = 10
        @JvmStatic
        val sharedInstance: DownloadsMonitor
            get() = instance
    }
}
