/*
 * Reads the built-in village's landscape.json through LandscapeManifest and checks LandscapeInfo's
 * static helpers for kinds of ids. It also checks the change events of LandscapeInfoCollection. A
 * change applied on one info reaches listeners only when the collection itself applies, and
 * setting a value that is already in place sends no delta.
 */
package yo.lib.yogl.stage.landscape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Landscape descriptions: the built-in village's description, the kinds of ids, and the changes
 * the info collection reports.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeInfoTest {

	@Test
	public void villageDescriptionIsRead() throws Exception {
		LandscapeManifest manifest;
		// The path is relative to the module directory the tests run in.
		try (FileInputStream in = new FileInputStream("src/main/assets/landscape/village/landscape.json")) {
			manifest = LandscapeManifest.loadJson(null, in);
		}
		assertEquals("Village", manifest.getName());
		assertEquals("native", manifest.getType());
		// Width and horizon level are checked against the asset's values.
		assertEquals(960, manifest.getWidth());
		assertEquals(700, manifest.getHorizonLevel());
		assertTrue(manifest.wantSky());
	}

	@Test
	public void idKinds() {
		// A dotted, package-like id is native, an http(s) id is remote and a file: uri is local.
		assertTrue(LandscapeInfo.isNative("com.yowindow.village"));
		assertTrue(LandscapeInfo.isRemote("https://landscapes.example/l/42"));
		assertTrue(LandscapeInfo.isLocal("file:///sdcard/l.ywlj"));
		// The file: scheme is stripped, leaving the plain path.
		assertEquals("/sdcard/l.ywlj", LandscapeInfo.resolveUserFilePath("file:///sdcard/l.ywlj"));
		// https is normalized to http, so both schemes give the same id.
		assertEquals("http://landscapes.example/l/42", LandscapeInfo.normalizeId("https://landscapes.example/l/42"));
		assertFalse(LandscapeInfo.isNative("http://landscapes.example/l/42"));
	}

	@Test
	public void collectionReportsAppliedChanges() {
		final List<LandscapeInfoCollectionDelta> deltas = new ArrayList<>();
		// The collection is a shared singleton, so this test's put and listener act on the
		// instance that geti() returns.
		LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
		// Marked complete before the listener is added and the info is put.
		collection.initComplete();
		collection.onChange.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				// Each event's value is cast to a delta and kept for the assertions.
				deltas.add((LandscapeInfoCollectionDelta) ((ValueEvent) e).value);
			}
		});
		LandscapeInfo info = new LandscapeInfo("http://landscapes.example/l/7");
		collection.put(info);
		assertTrue(collection.contains(info));
		assertNull(collection.get("http://landscapes.example/l/8"));

		info.setNew(true);
		info.apply();
		assertTrue("held until the collection applies", deltas.isEmpty());
		collection.apply();
		assertEquals(1, deltas.size());
		// The delta's map is keyed by info id, and its first entry for this info has all set.
		assertTrue(deltas.get(0).map.get(info.getId()).get(0).all);

		// an unchanged value is no change
		info.setNew(true);
		info.apply();
		collection.apply();
		// Still one delta: the repeat sent nothing.
		assertEquals(1, deltas.size());
	}
}
