package yo.lib.yogl.stage.landscape.parts;

import app.runtime.AppLog;
import app.display.DisplayContainer;
import app.display.TextureRegion;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.effects.birds.BirdHost;
import yo.lib.yogl.stage.landscape.LandPart;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Shows a flock of birds above the land's sky horizon while it is light enough for a person to
 * see, sizing the flock from chance and the current weather. A host display object exists only
 * while the computed maximum count is above zero, and is disposed otherwise. Each all or light
 * stage model change reruns this check, recounts the birds and retints the host for the part's
 * distance.
 */
public class BirdsPart extends LandscapePart {
    public String birdType = "crow";

    private BirdHost myHost;

    private int myBirdsMaxCount = 0;
    private float myVectorHeight = 0;
    private float myDistance;

    public BirdsPart () {
        // Defaults to a distance of 2000, the name "birds" and no linkage.
        this(2000, "birds", null);
    }

    private void addHost () {
        float mcScale = getVectorScale();

        DisplayContainer parent = getContentContainer();
        if(parent == null) AppLog.error("BirdsPart.updateClipLife(), parent instanceof missing");

        LandPart land = getLandscape().getLand();
        float horizonY = land.getSkyHorizonLevel();

        float width = land.getWidth();
        float heightEffective = myVectorHeight * mcScale;

        TextureRegion[] textures = myLandscape.getYoStage().getTextureController().landscapeShareTask.getAtlas().getTextures("SimpleBird");
        myHost = new BirdHost(textures, getSoundManager());
        myHost.setBirdType(birdType);
        // Min and max speed are equal, so the host gets one fixed speed of 20 times the vector
        // scale.
        myHost.birdsMaxSpeed = myHost.birdsMinSpeed = 20 * mcScale;
        myHost.setBirdsMaxNumber(myBirdsMaxCount);
        // Birds shrink with distance: scale 1 and the default distance 2000 give 0.2 * 1 * 1000 /
        // 2000 = 0.1.
        myHost.birdsScale = 0.2f * mcScale * 1000 / myDistance;
        myHost.setX(0);
        // Y is the horizon level minus the effective band height, which init also receives as the
        // height of the flight area.
        myHost.setY(horizonY - heightEffective);

        myHost.init(width, heightEffective, 10);
        parent.addChild(myHost);
        myHost.setPlay(isPlay());
        updateCt();
    }

    private int computeBirdsMaxCount () {

        // The base count is 2 to 5, the floor of 2 plus a random value in [0, 4). A 2% chance then
        // raises it to 12.
        int count = (int)Math.floor((2 + Math.random() * 4));
        if(Math.random() < 0.02) {
            count = 12;
        }


        MomentWeather w = stageModel.momentModel.weather;
        // Without weather data the random count stands.
        if(!w.have) return count;

        float t = w.temperature.getValue();
        if(!Float.isNaN(t)) {
            if((-10 < t) && (t > 30)) return 0;
        }

        float wind = w.wind.speed.getValue();
        // Wind above 15 removes all birds. Wind above 10 and up to 15 sets the count to 5, even
        // when the random count was lower or was 12.
        if(wind > 10 ) {
            if(wind > 15 ) return 0;
            else {
                count = 5;
            }
        }

        if(w.sky.precipitation.have()) {
            // Only light precipitation keeps at most 5 birds, any other kind
            // removes them.
            if("light".equals(w.sky.precipitation.intensity)) {
                count = Math.min(count, 5);
            } else return 0;
        }

        return count;
    }

    private void update () {
        boolean showBirds = !stageModel.light.isDarkForHuman();
        myBirdsMaxCount = 0;
        if(showBirds) {
            myBirdsMaxCount = computeBirdsMaxCount();
        }

        boolean debug = AppLog.debugEnabled;

        // A zero count hides the birds even in daylight, which disposes any existing host.
        if(myBirdsMaxCount == 0) showBirds = false;

        updateHostLife(showBirds);

        if(!showBirds) return;
        if(myHost == null) return;

        updateCt();

        myHost.setBirdsMaxNumber(myBirdsMaxCount);
    }

    private void updateCt () {
        stageModel.findColorTransform(myHost.ctv, myDistance);
        myHost.ctvUpdated();
    }

    private void updateHostLife (boolean hostMustBeVisible) {
        boolean hostVisible = myHost != null;
        // The host is created or disposed only when its presence differs from what is needed, so
        // repeated updates keep the same host.
        if(hostVisible == hostMustBeVisible) return;
        if(!hostMustBeVisible) {
            if(myHost != null) {
                myHost.dispose();
                myHost = null;
            }
        } else {
            addHost();
        }
    }

    @Override
    protected void doAttach () {
        update();
    }

    @Override
    protected void doDetach () {
        updateHostLife(false);
    }

    @Override
    protected void doPlay (boolean playing) {
        if(myHost == null) return;
        myHost.setPlay(isPlay());
    }

    @Override
    protected void doStageModelChange (YoStageModelDelta delta) {
        if(!delta.all && !delta.light) return;
        update();
    }

    /**
     * The height is read only when the host is created, so a change has no effect on an existing
     * host until it is recreated.
     */
    public void setVectorHeight (float h) {
        myVectorHeight = h;
    }

    public BirdsPart (float distance, String name, String linkage) {
        super(name, linkage);
        myDistance = distance;
        setParallaxDistance(distance);
    }

    public boolean processKey () {
        return false;
    }
}
