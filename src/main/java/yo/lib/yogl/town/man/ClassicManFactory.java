/*
 * Chooses which person to make from a moment type and sets the new man's vectorScale.
 * createForType is the entry point; createAnyone splits the day's crowd by fixed shares.
 */
package yo.lib.yogl.town.man;

import yo.lib.yogl.town.creature.CreatureContext;

/**
 * Makes the people of the town street by the kind of moment asked for:
 * 1 anyone by day, 3 grown-ups only (night, hard frost), 4 children (to and from school),
 * 5 a festive visitor (Moroz), 6 grown-ups who sit down.
 */
public class ClassicManFactory {
	public static final int ANYONE = 1;
	public static final int ADULT = 3;
	public static final int CHILD = 4;
	public static final int FESTIVE = 5;
	public static final int SITTING = 6;

	private CreatureContext myContext;

	public ClassicManFactory(CreatureContext context) {
		myContext = context;
	}

	/**
	 * The man's vectorScale (the landscape's, at the people's symbol scale) sizes his speeds.
	 */
	public Man createMan(String type) {
		Man man = (Man) ClassicCreatureFactory.create(myContext, type);
		// Example: landscape vector scale 2 times SYMBOL_SCALE gives the man's speed scale.
		man.vectorScale = man.getLandscape().getVectorScale() * Man.SYMBOL_SCALE;
		return man;
	}

	public Man createAnyone() {
		double r = Math.random();
		// Shares: below 0.15 a boy (15 percent), below 0.55 a woman (40 percent), otherwise a man
		// (45 percent).
		if (r < 0.15) return createMan("boy");
		return createMan(r < 0.55 ? "woman" : "new_man");
	}

	public Man createForType(int type) {
		switch (type) {
			case ADULT:
			case SITTING:
				// Adult and sitting moments pick a woman or a man with even odds.
				return createMan(Math.random() < 0.5 ? "woman" : "new_man");
			case CHILD:
				return createMan("boy");
			case FESTIVE:
				return createMan("moroz");
			default:
				// ANYONE and any value not listed get the day's mix.
				return createAnyone();
		}
	}

	public void dispose() {
		// Only drops the context; later calls would create with a null context.
		myContext = null;
	}
}
