/*
 * Groups the horizon and cumulus cloud layers, creating both the first time content becomes
 * visible and sizing both to this box on layout.
 */
package yo.lib.yogl.stage.sky.clouds;

import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;

public class CloudsBox extends SkyPartBox {
	public CumulusCloudsBox cumulusClouds;
	public HorizonCloudsBox horizonClouds;

	public CloudsBox(Sky sky) {
		super(sky);
	}

	@Override
	protected void doContentVisible(boolean isVisible) {
		if (!isVisible) return;
        if (horizonClouds == null) {
        	horizonClouds = new HorizonCloudsBox(mySky);
			addChild(horizonClouds);
        	cumulusClouds = new CumulusCloudsBox(mySky);
        	addChild(cumulusClouds);
        }
        invalidate();
	}

	@Override
	protected void doLayout() {
		// Relies on doContentVisible(true) having already created both children.
		cumulusClouds.setSize(myWidth, myHeight);
		horizonClouds.setSize(myWidth, myHeight);
	}
}
