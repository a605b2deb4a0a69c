/*
 * Callback interface that receives a chosen landscape's LandscapeInfo.
 */
package yo.lib.system.gallery;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

public interface OnLandscapeSelectedListener {
    void onLandscapeSelected(LandscapeInfo landscapeInfo);
}
