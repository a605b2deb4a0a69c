/*
 * Lorry is a truck that carries one decoration, such as a pizza or milk sign, chosen by weight
 * from the public styleProbabilities. It also holds a LorryStyle that colors the parts named
 * color1 to color3. randomiseStyle makes the random choice and adds the decoration symbol to the
 * container, while setDecorationAndStyle only records a given choice. updateLight tints the
 * colored parts and then the decoration, setDirection mirrors the decoration's neon logo, and
 * doTapSound plays tunes or moo sounds that depend on the decoration.
 */
package yo.lib.yogl.town.car;

import app.color.ColorMatrix;
import app.color.Hsl;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import engine.gl.sprite.tree.SpriteTree;

import java.util.HashMap;
import java.util.Map;

import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

import yo.lib.yogl.town.street.StreetLife;

public class Lorry extends Car {
	public static final int biegeDark = 0xc7b390;
	public static final int biegeLight = 0xecd6af;
	public static final int blue = 0x84b8d1;
	public static final int brown = 0xbf8055;
	public static final int ice = 0xdbe3ea;
	public static final int milk = 0xf2e8cd;
	public static final int pink = 0xffb4bf;
	public static final int salad = 0xa4d2a8;

	private static final int dirtyLightOrange = 0xe38168;
	private static final Hsl ourTempHsl = new Hsl();

	/**
	 * These are the fallback styles, used by decorations created without their own style list.
	 */
	private static final LorryStyle[] STYLES = new LorryStyle[] {
			new LorryStyle(biegeLight, biegeLight, blue),
			new LorryStyle(milk, biegeLight, blue),
			new LorryStyle(brown),
			new LorryStyle(milk),
			new LorryStyle(biegeDark)
	};
	
	private static final LorryStyle[] MILK_STYLES = new LorryStyle[] {
		new LorryStyle(ice)
	};
	
	private static final LorryStyle[] MEAT_STYLES = new LorryStyle[] {
		new LorryStyle(0xb5595e),
		new LorryStyle(biegeLight),
		new LorryStyle(biegeDark),
	};
	
	private static final LorryStyle[] PIZZA_STYLES = createPizzaStyles();
	
	private static final LorryStyle[] ICE_CREAM_STYLES = new LorryStyle[] {
		new LorryStyle(milk, pink, pink),
		new LorryStyle(milk, salad, salad),
		new LorryStyle(milk, blue, blue),
	};
	
	private static final LorryStyle[] HOT_DOG_STYLES = new LorryStyle[] {
		new LorryStyle(biegeDark)
	};
	
	/**
	 * The ids below take the values 0 to 6 in declaration order, which leaves this counter at 7
	 * and sizes styleProbabilities; inserting an id shifts every id after it.
	 */
	private static int DECORATION_COUNT = 0;
	
	public static final int PIZZA = DECORATION_COUNT++; 
	public static final int ICE_CREAM = DECORATION_COUNT++; 
	public static final int HOT_DOG = DECORATION_COUNT++; 
	public static final int BREAD = DECORATION_COUNT++; 
	public static final int MILK = DECORATION_COUNT++; 
	public static final int MEAT = DECORATION_COUNT++; 
	public static final int POST = DECORATION_COUNT++;
	
	/**
	 * This is declared after the ids so that createDecorations sees their final values as map
	 * keys.
	 */
	private static final Map<Integer, Decoration> ourDecorations = createDecorations();

	private Decoration myDecoration;
	private DisplayObject myDecorationMc;
	private LorryStyle myStyle;
	private int myDecorationId = -1;
	private int myPizzaHonkCounter = 0;
	/**
	 * The array is indexed by decoration id; the constructor gives POST no weight, so it stays 0
	 * unless a caller sets one.
	 */
	public float[] styleProbabilities;
	
	public Lorry(StreetLife streetLife) {
		super(streetLife, "LorrySymbol");
		setIdentityWidth(160.55f);
		addHeadlight(72, -27);
		
		styleProbabilities = new float[DECORATION_COUNT];
		styleProbabilities[PIZZA] = 0.5f;
		styleProbabilities[ICE_CREAM] = 0.5f;
		styleProbabilities[MILK] = 0.5f;
		styleProbabilities[MEAT] = 0.5f;
		styleProbabilities[BREAD] = 0.5f;
		styleProbabilities[HOT_DOG] = 0.1f;
		
		this.honkSoundNames = new String[] { "honk-chrysler" };
	}
	
	private static HashMap<Integer, Decoration> createDecorations() {
		HashMap<Integer, Decoration> map = new HashMap<Integer, Decoration>();
		
		map.put(PIZZA, new Decoration("pizza", -65.75f, -128.05f, PIZZA_STYLES));
		map.put(ICE_CREAM, new Decoration("iceCream", -70.3f, -113.65f, ICE_CREAM_STYLES));
		map.put(HOT_DOG, new Decoration("hotDog", -109.6f, -138.05f, HOT_DOG_STYLES));
		map.put(BREAD, new Decoration("bread", -66.2f, -91.9f));
		map.put(MILK, new Decoration("milk", -69.45f, -96.6f, MILK_STYLES));
		map.put(MEAT, new Decoration("meat", -75.25f, -96.9f, MEAT_STYLES));
		map.put(POST, new Decoration("post", -49.95f, -83.35f));
		
		return map;
	}
	
	private static LorryStyle[] createPizzaStyles() {
		return new LorryStyle[] {
				new LorryStyle(milk, 0x927d58, 0x927d58),
				new LorryStyle(milk),
				new LorryStyle(biegeLight),
				new LorryStyle(biegeDark),
				new LorryStyle(milk, blue, blue),
				new LorryStyle(biegeLight, 0xd96446, 0x388d38)
		};
	}
	
	private void updateDecorationLight() {
		boolean isApplied = false;
		
		if (myDecorationMc instanceof DisplayContainer) {
			// The neon logo takes myAirLight rather than myLight.
			DisplayObject logo = ((DisplayContainer)myDecorationMc).getChildByName("neonLogo");
			if (logo != null && logo.isVisible()) {
				isApplied = true;
				logo.setColorTransform(myAirLight);
			}

			logo = ((DisplayContainer)myDecorationMc).getChildByName("flag");
			if (logo != null && logo.isVisible()) {
				logo.setColorTransform(myLight);
				isApplied = true;
			}

			logo = ((DisplayContainer)myDecorationMc).getChildByName("pizza");
			if (logo != null && logo.isVisible()) {
				logo.setColorTransform(myLight);
				isApplied = true;
			}
		}
		
		// When no visible neon logo, flag or pizza part was lit, or the decoration is not a
		// container, the whole decoration takes myLight.
		if (!isApplied) {
			myDecorationMc.setColorTransform(myLight);
		}
	}
	
	private void updateLogoDirection() {
		if (myDecorationMc instanceof DisplayContainer) {
			DisplayObject logo = ((DisplayContainer)myDecorationMc).getChildByName("neonLogo");
			if (logo != null) {
				// Direction 2 keeps the logo unmirrored; any other value flips it.
				float sx = getDirection() == 2 ? 1 : -1; 
				logo.setScaleX(sx);
			}
		}
	}
		
	@Override
	protected void doTapSound() {
		if (myDecorationId == PIZZA) {
			String sound;
			if (myState == 2) {
				// In state 2 the counter alternates the tunes: a count of 1 plays tarantella-02, a
				// count of 2 plays tarantella-03, and so on.
				myPizzaHonkCounter++;
				sound = myPizzaHonkCounter % 2 == 0 ? "tarantella-03" : "tarantella-02";
			} else {
				sound = "tarantella-01";
			}
			
			honk(sound);
		} else if (myDecorationId == ICE_CREAM) {
			String sound;
			if (myState == 2)
				sound = "entertainer-03";
			else 
				sound = "entertainer-01";
			
			// One tap in five plays entertainer-02 whatever the state.
			if (Math.random() < 0.2)
				sound = "entertainer-02";
			
			honk(sound);
		} else if (myDecorationId == MILK) {
			honk("moo-" + StringUtils.padTwoDigits(RandomUtils.randomInt(1, 4)));
		} else {
			super.doTapSound();
		}
	}
	
	@Override
	public void randomise() {
		// The decoration and style are picked before the base randomisation runs.
		randomiseStyle();
		
		super.randomise();
	}
	
	public void randomiseStyle() {
		float S = getLandscape().getVectorScale() * 0.85f;
		SpriteTree tree = myStreetLife.getActorsSpriteTree();
		
		// The weighted draw gives both the decoration id and the key into ourDecorations.
		myDecorationId = RandomUtils.randomWeightedIndex(styleProbabilities);
		myDecoration = ourDecorations.get(myDecorationId);
		
		// A decoration without its own styles falls back to STYLES.
		LorryStyle[] styles = myDecoration.styles != null ? myDecoration.styles : STYLES;
		myStyle = (LorryStyle)RandomUtils.pickObject(styles);
		
		// The symbol name is built from the decoration name, so "pizza" loads "LorryPizza".
		myDecorationMc = tree.createSymbolInstance("Lorry" + StringUtils.capitalize(myDecoration.name));
		myDecorationMc.setX(myDecoration.x * S);
		myDecorationMc.setY(myDecoration.y * S);
		getContainer().addChild(myDecorationMc);
		
		if (myDecorationId == PIZZA) {
			DisplayObject neonLogo = ((DisplayContainer)myDecorationMc).getChildByName("neonLogo");
			// The neon logo and the flag are each shown half the time.
			neonLogo.setVisible(Math.random() < 0.5);
			
			DisplayObject flag = ((DisplayContainer)myDecorationMc).getChildByName("flag");
			flag.setVisible(Math.random() < 0.5);
			
			if (!flag.isVisible()) {
				// Without the flag, the neon logo moves down by 8 * S, which is 6.8 at a vector
				// scale of 1.
				neonLogo.setY(neonLogo.getY() + 8 * S);
			}
		}
	}
	
	/**
	 * This sets the id, decoration and style without creating a decoration symbol; a null style is
	 * replaced by a random pick from the decoration's styles.
	 */
	public void setDecorationAndStyle(int decorationId, LorryStyle style) {
		myDecorationId = decorationId;
		myDecoration = ourDecorations.get(decorationId);
		if (style == null) {
			LorryStyle[] styles = myDecoration.styles != null ? myDecoration.styles : STYLES;
			style = (LorryStyle)RandomUtils.pickObject(styles);
		}
		
		myStyle = style;
	}
	
	@Override
	public void setDirection(int v) {
		if (getDirection() == v) return;
		
		super.setDirection(v);
		
		updateLogoDirection();
	}
	
	@Override
	protected void updateLight() {
		super.updateLight();
		
		// Each of the three color parts is looked up by name and skipped when it is absent.
		DisplayObject part = getContainer().getChildByName("color1");
		if (part != null) {
			// The shared matrix myTintTransform is overwritten for each part, then multiplied by
			// myLight before use.
			ColorMatrix.setTint(myTintTransform, myStyle.color1);
			ColorMatrix.multiplyMatrices(myTintTransform, myLight);
			part.setColorTransform(myTintTransform);
		}
		
		part = getContainer().getChildByName("color2");
		if (part != null) {
			ColorMatrix.setTint(myTintTransform, myStyle.color2);
			ColorMatrix.multiplyMatrices(myTintTransform, myLight);
			part.setColorTransform(myTintTransform);
		}
		
		part = getContainer().getChildByName("color3");
		if (part != null) {
			ColorMatrix.setTint(myTintTransform, myStyle.color3);
			ColorMatrix.multiplyMatrices(myTintTransform, myLight);
			part.setColorTransform(myTintTransform);
		}
		
		updateDecorationLight();
	}
	
	private static class Decoration {
		public String name;
		public float x;
		public float y;
		public LorryStyle[] styles;
		public Decoration(String name, float x, float y) {
			// The short form falls back to the general STYLES list.
			this(name, x, y, STYLES);
		}
		public Decoration(String name, float x, float y, LorryStyle[] styles) {
			super();
			this.name = name;
			this.x = x;
			this.y = y;
			this.styles = styles;
		}
	}

}
