/*
 * Builds an atlas over a blank 64×64 texture with three named regions, then checks lookup by name,
 * frame lists by prefix, symbol trees built from a SpriteTree description, and nine-slice cuts of
 * a region. setUp makes the test thread play the GL thread, so textures can be created without a
 * GL surface.
 */
package app.runtime.ui.texture;

import android.app.Application;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bitmap.IntPixelBuffer;
import app.display.BaseTexture;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Rectangle;
import app.display.SceneRenderer;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.thread.GlSurfaceViewThreadController;
import app.ui.skin.NineSliceSkin;
import engine.gl.sprite.tree.SpriteTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Atlas regions by name and by frame prefix, symbols built over them, and slices cut from a
 * region.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextureAtlasTest {

	private TextureAtlas atlas;

	@Before
	public void setUp() {
		// this thread plays the GL thread, where textures are registered
		GlSurfaceViewThreadController gl = new GlSurfaceViewThreadController(null);
		gl.setThread(Thread.currentThread());
		SceneRenderer renderer = new SceneRenderer(gl, "test");
		BaseTexture texture = renderer.createTexture();
		// The pixels are all zero and are never read; the tests compare only region bounds, which
		// must fit inside 64×64.
		texture.setResource(IntPixelBuffer.wrap(new int[64 * 64], 64, 64));
		atlas = new TextureAtlas(texture);
		// bird0002 is added before bird0001, so the frame order checked at 625 can't come from
		// insertion order: frames come back ordered by name.
		atlas.addRegion("bird0002", new Rectangle(10, 0, 10, 10));
		atlas.addRegion("bird0001", new Rectangle(0, 0, 10, 10));
		atlas.addRegion("button", new Rectangle(0, 20, 30, 30));
	}

	@Test
	public void regionsAreFoundByNameAndFramesByPrefixInOrder() {
		TextureRegion button = atlas.getRegion("button");
		assertEquals(20, button.getBounds().y, 0);
		assertSame(atlas.getBaseTexture(), button.getTexture());
		// An unknown name gives null rather than throwing.
		assertNull(atlas.getRegion("missing"));

		TextureRegion[] frames = atlas.getTextures("bird");
		assertEquals(2, frames.length);
		assertEquals(0, frames[0].getBounds().x, 0);
		assertEquals(10, frames[1].getBounds().x, 0);
	}

	@Test
	public void symbolsAreNewCopiesOfTheDescribedTree() throws Exception {
		// The description has a root holding "Bird" at x 5, whose one child "wing" draws region
		// bird0001 at y 3.
		atlas.setSymbols(new SpriteTree(atlas, new JSONObject(
				"{\"name\":\"root\",\"children\":[{\"name\":\"Bird\",\"x\":5,\"children\":["
						+ "{\"name\":\"wing\",\"region\":\"bird0001\",\"y\":3}]}]}")));

		DisplayObject a = atlas.get("Bird");
		DisplayObject b = atlas.get("Bird");
		// Each get builds a new tree, so two symbols can be placed and changed independently.
		assertNotSame(a, b);
		assertEquals(5, a.getX(), 0);
		DisplayObject wing = ((DisplayContainer) a).getChildByName("wing");
		assertTrue(wing instanceof TexturedQuad);
		assertEquals(3, wing.getY(), 0);
		assertSame(atlas.getRegion("bird0001"), ((TexturedQuad) wing).getTexture());
		// a plain region name gives a quad of it
		assertSame(atlas.getRegion("button"), ((TexturedQuad) atlas.get("button")).getTexture());
	}

	@Test
	public void nineSliceCutsCornersEdgesAndCentreFromTheRegion() {
		// "button" sits at (0,20) and is 30×30, with a centre rectangle of (10,10,10,10). In atlas
		// space the top-left corner starts at (0,20), the centre at (10,30), and the bottom-right
		// at (20,40), which is 30 - 10 - 10 = 10 wide.
		NineSliceSkin skin = new NineSliceSkin(atlas.getRegion("button"), new Rectangle(10, 10, 10, 10));
		Rectangle topLeft = skin.getTopLeft().getBounds();
		Rectangle centre = skin.getMiddleCenter().getBounds();
		Rectangle bottomRight = skin.getBottomRight().getBounds();
		assertEquals(0, topLeft.x, 0);
		assertEquals(20, topLeft.y, 0);
		assertEquals(10, centre.x, 0);
		assertEquals(30, centre.y, 0);
		assertEquals(20, bottomRight.x, 0);
		assertEquals(40, bottomRight.y, 0);
		assertEquals(10, bottomRight.width, 0);
	}

}
