/*
 * A bench with one or two seats. A seat is reserved by storing a man in it, and reserving also
 * places the seat at the centre or an end of xRange. enter runs a ManBenchScript on the seated
 * man. When that script finishes, its callback frees the seat and, unless it was cancelled, tells
 * the exit handler first. isGoodCondition combines emptiness, weather and darkness into one yes/no
 * for whether sitting suits the moment.
 */
package yo.lib.yogl.town.bench;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.script.Script;
import app.runtime.ui.actor.Actor;

import java.util.ArrayList;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;
import yo.lib.yogl.town.man.Man;

public class BenchPart extends StaticObjectPart {
    public ExitHandler exitHandler;
    public float saturateChance = 0.5f;
    /**
     * Feels-like threshold for isGoodWeather; for example, −20 is below −15 and counts as bad
     * weather.
     */
    public float goodTemperature = -15;
    public ArrayList<BenchSeat> seats;
    public float z;
    public FloatRange2 xRange;
    public float seatScreenY;

    public BenchPart(String id, float verticalDim, int seatCount) {
        super(id, verticalDim);
        seats = new ArrayList<BenchSeat>(seatCount);
        for (int i = 0; i < seatCount; i++) {
            seats.add(i, new BenchSeat(this));
        }
    }

    private int findReservedSeatCount() {
        int count = 0;
        int n = seats.size();
        for (int i = 0; i < n; i++) {
            if (seats.get(i).isReserved()) count++;
        }
        return count;
    }

    /**
     * The seat must already be reserved: the script and runScript both act on seat.man, and
     * releasing it first would leave no man to run on.
     */
    public void enter(final BenchSeat seat) {
        Actor man = seat.man;
        Script s = new ManBenchScript(this, seat);
        s.onFinishCallback = new Script.OnFinishCallback() { public void onEvent(Script script) {
            ManBenchScript s = (ManBenchScript) script;
            // A cancelled script frees the seat without notifying the exit handler.
            if (s.isCancelled()) {
                releaseSeat(seat);
                return;
            }
            // The handler runs before releaseSeat, so it still sees seat.man set.
            if (exitHandler != null) exitHandler.onExit(seat);
            releaseSeat(seat);
        }};
        man.runScript(s);
    }

    public int getSeatCount() {
        return seats.size();
    }

    public boolean haveVacantSeat() {
        int busy = findReservedSeatCount();
        // Vacant while fewer seats are reserved than exist; for example, 2 seats with 1 reserved
        // gives true.
        if (seats.size() != busy) return true;
        return false;
    }

    public boolean isGoodCondition() {
        if (isEmpty()) return false;
        if (!isGoodWeather()) return false;
        if (stageModel.light.isDarkForHuman()) return false;
        return true;
    }

    public boolean isGoodWeather() {
        MomentWeather weather = getLandscape().getStageModel().getWeather();
        float feelsLike = weather.feelsLikeTemperature.safeValue;
        Precipitation precipitation = weather.sky.precipitation;
        if (precipitation.isRain()) return false;
        if (precipitation.isHail()) return false;
        if (feelsLike < goodTemperature) return false;
        return true;
    }

    public void releaseSeat(BenchSeat seat) {
        seat.man = null;
    }

    public BenchSeat reserveSeat(Man man) {
        // Only one- or two-seat benches are handled; any other count logs an error and returns
        // null.
        if (seats.size() == 1) return reserveSeatForIndex(man, 0);
        if (!(seats.size() == 2)) {
            AppLog.error("Unexpected seat count, value=" + seats.size());
            return null;
        }
        // On an empty two-seat bench either seat is picked with even odds.
        if (findReservedSeatCount() == 0) {
            int index = 0;
            if (Math.random() >= 0.5) index = 1;
            return reserveSeatForIndex(man, index);
        }
        int index = 0;
        // Otherwise the seat that is free is chosen. When both are taken this picks index 1, and
        // reserveSeatForIndex returns null.
        if (seats.get(0).isReserved()) index = 1;
        return reserveSeatForIndex(man, index);

    }

    public BenchSeat reserveSeatForIndex(Man man, int index) {
        BenchSeat seat = seats.get(index);
        if (seat.isReserved()) return null;
        seat.man = man;
        // A lone seat sits at the centre of xRange; with two seats, index 0 takes the minimum and
        // index 1 the maximum.
        if (seats.size() == 1) seat.setX(xRange.center());
        if (seats.size() == 2) {
            if (index == 0) seat.setX(xRange.getMin()); else seat.setX(xRange.getMax());
        }
        return seat;
    }

    public interface ExitHandler {
        void onExit(BenchSeat seat);
    }
}
