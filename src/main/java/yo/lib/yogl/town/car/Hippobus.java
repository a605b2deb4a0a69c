/*
 * Hippobus is a bus whose constructor picks its two body colors. Its public hippie flag, read by
 * doInitVehicle, adds random decorations at fixed plate positions. Each decoration is a symbol
 * created from the actors sprite tree, placed on its plate, rotated and, for flowers, recolored.
 * The list myDecorations keeps them so that updateLight can tint each one with myLight. Hippie
 * buses play their own tap sounds instead of the base sound.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import java.util.ArrayList;

import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.street.StreetLife;

public class Hippobus extends Car {
	/**
	 * Each plate gives a decoration's unscaled offset and its scale, which doInitVehicle reads in
	 * order.
	 */
	private static final HippoDecorationPlate[] DECORATION_PLATES = new HippoDecorationPlate[] {
		new HippoDecorationPlate(-44, -37, 0.75f),
		new HippoDecorationPlate(-12, -35, 1),
		new HippoDecorationPlate(19, -34, 0.65f),
		new HippoDecorationPlate(48, -41, 0.65f),
		new HippoDecorationPlate(72, -31, 0.57f)
	};

	private static final int BIEGE = 0x00e4d9c8;

	private static final int[] DOUBLE_COLORS = new int[] {
		0x00e3d1c0,
		0x00d3bfa1,
		0x0098cce7,
		0x0098cdb2
	};
	
	private static final int[] BODY_ONLY_COLORS = new int[] {
		0x005ae3fc,
		0x006991be,
		0x0098cce7,
		0x00fc8482,  
		0x00e95c5c, 
		0x0095cd69, 
		0x00f5ce92
	};

	/**
	 * Repeated entries give a color more chances when it is picked from the array.
	 */
	private static final int[] PRIMARY_HIPPIE_FLOWER_COLORS = new int[] {
		0x00a0dbee, 
		0x00a0dbee, 
		0x00c0bfdf, 
		0x00fcc825, 
		0x00f0c3c3, 
		0x00fce025 
	};

	private static final int[] HIPPIE_FLOWER_COLORS = new int[] {
		0x00c0bfdf, 
		0x00fff9c6, 
		0x00fcc825, 
		0x00a0dbee, 
		0x00f0c3c3, // pink
		0x00ffe92c, 
		0x00ceeae7, 
		0x00ffffff,
		0x00ffffff
	};
	
	private static final int FLOWER_INDEX = 0;
	private static final int PACIFIC_INDEX = 1;
	private static final int HEART_INDEX = 2;

	private static final String[] DECORATION_SYMBOLS = new String[] { "HippoFlower", "HippoPacific", "HippoHeart" };
	/**
	 * These are weights for the DECORATION_SYMBOLS entries at the same index, so a flower is ten
	 * times as likely as either of the other two symbols.
	 */
	private static final float[] DECORATION_PROBABILITIES = new float[] { 1, 0.1f, 0.1f };

	private ArrayList<DisplayObject> myDecorations;
	public boolean hippie = false;

	public Hippobus(StreetLife streetLife) {
		super(streetLife, "HippobusSymbol");
		setIdentityWidth(183);
		addHeadlight(87, -33);
		
		// Four buses in five get a beige body with a second color from BODY_ONLY_COLORS; the rest
		// use one DOUBLE_COLORS pick for both colors.
		if (Math.random() < 0.8) {
			setColor(BIEGE);
			setColor2(RandomUtils.pickInt(BODY_ONLY_COLORS));
		} else {
			setColor(RandomUtils.pickInt(DOUBLE_COLORS));
			setColor2(getColor());
		}
		
		this.honkSoundNames = CarSound.CUTE;
	}
	
	@Override
	protected void doInitVehicle() {
		super.doInitVehicle();
		
		if (!hippie) return;
		
		Landscape landscape = myStreetLife.getLandscape();
		float S = landscape.getVectorScale() * 0.85f;
		
		myDecorations = new ArrayList<DisplayObject>();
		int count = DECORATION_PLATES.length;
		for (int i = 0; i < count; i++) {
			// The fifth plate is left empty one time in five.
			if (i == 4 && Math.random() < 0.2) continue;
			
			HippoDecorationPlate p = DECORATION_PLATES[i];

			int symbolIndex = RandomUtils.randomWeightedIndex(DECORATION_PROBABILITIES);

			String symbolName = DECORATION_SYMBOLS[symbolIndex];

			DisplayObject mc = myStreetLife.getActorsSpriteTree().createSymbolInstance(symbolName);
			mc.setX(p.x * S);
			mc.setY(p.y * S);
			
			// The scale comes from the plate alone, while the position is also multiplied by S.
			mc.setScaleX(p.scale);
			mc.setScaleY(p.scale);
			
			if (symbolIndex == PACIFIC_INDEX) {
				// These symbols tilt within plus or minus 60 degrees; flowers instead spin to any
				// angle.
				float angle = RandomUtils.randomFloat(- (float)Math.PI / 3f, (float)Math.PI / 3f);
				mc.setRotation(angle);
			} else if (symbolIndex == HEART_INDEX) {
				float angle = RandomUtils.randomFloat(- (float)Math.PI / 3f, (float)Math.PI / 3f);
				mc.setRotation(angle);
			} else {
				int[] colors = HIPPIE_FLOWER_COLORS;
				
				DisplayContainer mcc = (DisplayContainer)mc; 
				int c1 = RandomUtils.pickInt(PRIMARY_HIPPIE_FLOWER_COLORS);
				
				mcc.getChildByName("color1")
					.setColorLight(c1)
					;
				
				mcc.getChildByName("color2")
					.setColorLight(RandomUtils.pickInt(colors))
					;
				
				// The color3 layer is white half the time and otherwise takes a pick from the full
				// palette.
				int c3 = Math.random() < 0.5 ? RandomUtils.pickInt(colors) : 0xffffff;
				mcc.getChildByName("color3")
					.setColorLight(c3)
					;
				
				float rot = (float)(360 * Math.random() * Math.PI / 180);
				mc.setRotation(rot);
			}
			
			myDecorations.add(mc);
			addChild(mc);
		}
	}

	@Override
	protected void doTapSound() {
		if (hippie) {
			startSound("hippi-" + StringUtils.padTwoDigits(RandomUtils.randomInt(1, 4)));
		} else {
			super.doTapSound();
		}
	}
	
	@Override
	protected void updateLight() {
		super.updateLight();
		
		// myDecorations stays null unless a hippie bus has run doInitVehicle, so plain buses skip
		// the loop.
		if (myDecorations != null) {
			int count = myDecorations.size();
			for (int i = 0; i < count; i++) {
				myDecorations.get(i).setColorTransform(myLight);
			}
		}
	}
}
