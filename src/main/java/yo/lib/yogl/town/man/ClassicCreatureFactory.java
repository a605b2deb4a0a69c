/*
 * Maps a type name to a new creature that shares the given context.
 */
package yo.lib.yogl.town.man;

import yo.lib.yogl.town.cat.Cat;
import yo.lib.yogl.town.creature.Creature;
import yo.lib.yogl.town.creature.CreatureContext;
import yo.lib.yogl.town.dog.Dog;
import yo.lib.yogl.town.man.moroz.Moroz;

/**
 * Makes the town's creatures by type name: "new_man", "woman", "boy", "moroz", "cat", "dog".
 */
public class ClassicCreatureFactory {

	public static Creature create(CreatureContext context, String type) {
		// A null type throws a NullPointerException from the string switch.
		switch (type) {
			case "new_man": return new NewMan(context);
			case "woman": return new Woman(context);
			case "boy": return new Boy(context);
			case "moroz": return new Moroz(context);
			case "cat": return new Cat(context);
			case "dog": return new Dog(context);
			// Any other name is rejected rather than given a default.
			default: throw new IllegalArgumentException("unknown creature type, type=" + type);
		}
	}
}
