/*
 * Flags that SkyModel gathers between dispatches: everything changed, position, size or mist, plus
 * the stage delta that triggered the change, if any.
 */
package yo.lib.yogl.stage.sky.model;

import yo.lib.yogl.stage.model.YoStageModelDelta;

public class SkyModelDelta {
    public boolean all = false;

    public YoStageModelDelta stageDelta = null;

    public boolean location = false;

    public boolean size = false;

    public boolean mist = false;

    public String toString()
    {
        String result = "all=" + all + "\nsize=" + size + "\nmist=" + mist + "\nstageModelDelta...\n" + stageDelta;
        return result;
    }
}
