/*
 * Spawns a person walking a dog while the local hour is between 7 and 24. doSpawn takes a man from
 * the men controller's factory and places him at a street entrance or at a random street location.
 * It then places a dog a depth-scaled distance ahead of or behind him, with his z, direction and
 * speed. Both get a StreetWalkScript toward the same anchor and are disposed when they exit.
 */
package yo.lib.yogl.town.street;

import app.runtime.Direction;
import app.runtime.FloatRange2;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.creature.StreetWalkScript;
import yo.lib.yogl.town.dog.Dog;
import yo.lib.yogl.town.man.ClassicCreatureFactory;
import yo.lib.yogl.town.man.ClassicManFactory;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.NewMan;
import yo.lib.yogl.town.man.Woman;

public class DogWalkersController extends AbstractStreetSpawnController {
    private static final FloatRange2 DELAY_RANGE = new FloatRange2(5000f, 240000f);

    public DogWalkersController(StreetLife life) {
        super(life);
        myDelayRange = DELAY_RANGE;
    }

    @Override
    protected void doSpawn(boolean atEdge) {
        MenController menController = this.myHost.getMenController();
        Man man = menController.getFactory().createForType(ClassicManFactory.ANYONE);
        man.getManBody();
        man.profileProjection = true;
        man.randomise();
        Street street = menController.randomiseStreet();
        StreetLocation location;
        if (atEdge) {
            location = menController.randomiseStreetEntrance(street);
        } else {
            location = menController.randomiseStreetLocation(street);
        }
        man.selectStreetLocation(location);
        Dog dog = (Dog) ClassicCreatureFactory.create(this.myHost.getCreatureContext(), "dog");
        dog.randomise();
        dog.getDogBody().selectArmature("Profile");
        float vectorScale = this.myHost.getVectorScale();
        dog.vectorScale = 0.35f * vectorScale;
        dog.animationXSpeed = 20.0f / dog.vectorScale;
        boolean keepScale = false;
        if (man instanceof Woman) {
            // A woman's dog shrinks to 1/1.4 half the time. A NewMan's dog is enlarged by
            // 1.4285715 half the time, and an enlarged dog is then never placed behind him.
            if (Math.random() < 0.5d) {
                dog.setScale(1.0f / 1.4f);
            }
        } else if (man instanceof NewMan && Math.random() < 0.5d) {
            dog.setScale(1.4285715f);
            keepScale = true;
        }
        // The offset shrinks with depth: a reference value of 1000 and a location z of 2000 give
        // scale 0.5, so delta falls between 5 and 25.
        float scale = this.myHost.projector.getReferenceValue() / location.z;
        float delta = RandomUtils.randomFloat(10.0f, 50.0f) * scale;
        // About 10% of offsets larger than 20 times the vector scale flip sign, which puts the dog
        // behind the man instead of ahead.
        if (!keepScale && Math.random() < 0.1d && delta > 20.0f * vectorScale) {
            delta = -delta;
        }
        // The sign of the man's direction turns delta into an offset along his walking direction.
        dog.setX(man.getX() + (delta * Direction.sign(man.getDirection())));
        dog.setZ(man.getZ());
        dog.setDirection(man.getDirection());
        dog.setSpeed(man.getSpeed());
        this.myHost.addActor(dog);
        // At an entrance, a dog placed ahead would start inside the street, so man and dog both
        // move back by delta plus half the dog width; the dog width is read after addActor.
        if (atEdge && delta > 0.0f) {
            float dx = (Direction.sign(man.getDirection()) * (delta + (dog.getWidth() / 2.0f)));
            man.setX(man.getX() - dx);
            dog.setX(dog.getX() - dx);
        }
        // Direction 2 keeps anchor 2 and every other direction maps to 1, so man and dog head for
        // the same target.
        int direction = man.getDirection() == 2 ? 2 : 1;
        StreetWalkScript manScript = new StreetWalkScript(man, street);
        manScript.setTargetAnchor(direction);
        man.autoDisposeOnExit = true;
        man.runScript(manScript);
        StreetWalkScript dogScript = new StreetWalkScript(dog, street);
        dogScript.setTargetAnchor(direction);
        dog.autoDisposeOnExit = true;
        dog.runScript(dogScript);
    }

    @Override
    protected int doProvideSaturateCount() {
        // r below 0.0001 gives 2 walkers, r below 0.1 gives 1, otherwise 0.
        double r = (float) Math.random();
        int count = 0;
        if (r < 0.1d) {
            count = 1;
        }
        if (r < 0.0001d) {
            return count + 1;
        }
        return count;
    }

    @Override
    protected boolean doCanSpawn() {
        // Both bounds are exclusive, so an hour of exactly 7.0 does not spawn.
        float hour = this.myHost.stageModel.moment.getLocalRealHour();
        return hour > 7.0f && hour < 24.0f;
    }
}
