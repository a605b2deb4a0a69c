/*
 * Shifts the timestamps inside weather JSON documents so that stored data appears to start at a
 * chosen moment. adjustCurrentDomStartTime moves observationTime to the given time and moves
 * downloadTime and updateTime by the same delta. adjustForecastDomStartTime derives one delta from
 * the first interval's start and applies it to every interval start and finish and to the
 * document's download, update, last-update and next-update times. Every value is read as a GMT
 * string through TimeUtil, shifted in milliseconds and written back in the same format.
 */
package yo.lib.debug;

import app.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.time.TimeUtil;

public class DebugWeatherUtil {
    static public void adjustCurrentDomStartTime (JSONObject weatherDom, long currentStartTime) {
        long oldStartTime = TimeUtil.parseGmt(JsonUtil.getString(JsonUtil.getObject(weatherDom, "observationTime"), "value"));
        // observationTime becomes exactly currentStartTime, and the other fields keep their
        // offsets to it. For example, an old start of 10:00 and a new one of 12:00 give a delta of
        // 2 h, so a downloadTime of 10:05 becomes 12:05.
        long delta = currentStartTime - oldStartTime;
        JsonUtil.putString(JsonUtil.getObject(weatherDom, "observationTime"), "value", TimeUtil.formatGmt(oldStartTime + delta));
        JsonUtil.putString(weatherDom,"downloadTime", TimeUtil.formatGmt(TimeUtil.parseGmt(JsonUtil.getString(weatherDom, "downloadTime")) + delta));
        long updateTime = TimeUtil.parseGmt(JsonUtil.getString(JsonUtil.getObject(weatherDom, "updateTime"), "value"));
        updateTime += delta;
        JsonUtil.putString(JsonUtil.getObject(weatherDom, "updateTime"), "value", TimeUtil.formatGmt(updateTime));
    }

    static public void adjustForecastDomStartTime (JSONObject weatherDom, float startTime) {
        // A null document is left alone. Any other document must have a non-empty interval array,
        // because item 0 is read unchecked.
        if (weatherDom == null) return;
        JSONObject intervalsDom = JsonUtil.getOrCreateObject(weatherDom, "intervals", false);
        JSONArray intervalArray = JsonUtil.getOrCreateArray(intervalsDom, "interval", false);
        // The first interval is the anchor: the whole forecast is shifted so that its first start
        // lines up with the requested moment.
        JSONObject firstIntervalDom = (JSONObject)JsonUtil.getItem(intervalArray ,0);
        String firstStartString = JsonUtil.getString(firstIntervalDom, "start");
        long firstStartTime = TimeUtil.parseGmt(firstStartString);
        long firstStartMoment = TimeUtil.toLocal(firstStartTime);
        long startMoment = TimeUtil.toLocal(TimeUtil.fromFloat(startTime));
        // startTime is in hours
        long delta = startMoment - firstStartMoment - (long)(startTime * 3600000f);
        for (int i = 0; i < intervalArray.length(); i++) {
            JSONObject intervalDom = (JSONObject)JsonUtil.getItem(intervalArray, i);
            String start = JsonUtil.getString(intervalDom, "start");
            long gmtStart = TimeUtil.parseGmt(start);
            gmtStart += delta;
            JsonUtil.putString(intervalDom, "start", TimeUtil.formatGmt(gmtStart));
            String finish = JsonUtil.getString(intervalDom, "finish");
            // An interval without a finish has only its start moved.
            if (finish != null) {
                long gmtFinish = TimeUtil.parseGmt(finish);
                gmtFinish += delta;
                JsonUtil.putString(intervalDom, "finish", TimeUtil.formatGmt(gmtFinish));
            }
        }
        // The top-level times use the same delta as the intervals, so their order relative to the
        // forecast is kept.
        JsonUtil.putString(weatherDom,"downloadTime", TimeUtil.formatGmt(TimeUtil.parseGmt(JsonUtil.getString(weatherDom, "downloadTime")) + delta));
        JsonUtil.putString(intervalsDom, "finish", TimeUtil.formatGmt(TimeUtil.parseGmt(JsonUtil.getString(intervalsDom, "finish")) + delta));
        long updateTime = TimeUtil.parseGmt(JsonUtil.getString(JsonUtil.getObject(weatherDom, "updateTime"), "value"));
        updateTime += delta;
        JsonUtil.putString(JsonUtil.getObject(weatherDom, "updateTime"), "value", TimeUtil.formatGmt(updateTime));
        long lastUpdateTime = TimeUtil.parseGmt(JsonUtil.getString(JsonUtil.getObject(weatherDom, "lastUpdateTime"), "value"));
        lastUpdateTime += delta;
        JsonUtil.putString(JsonUtil.getObject(weatherDom, "lastUpdateTime"), "value", TimeUtil.formatGmt(lastUpdateTime));
        long nextUpdateTime = TimeUtil.parseGmt(JsonUtil.getString(JsonUtil.getObject(weatherDom, "nextUpdateTime"), "value"));
        nextUpdateTime += delta;
        JsonUtil.putString(JsonUtil.getObject(weatherDom, "nextUpdateTime"), "value", TimeUtil.formatGmt(nextUpdateTime));
    }
}
