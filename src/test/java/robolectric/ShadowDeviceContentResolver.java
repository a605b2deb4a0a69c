/*
 * Overrides getType on top of Robolectric's ShadowContentResolver to turn its
 * IllegalArgumentException into a null type.
 */
package robolectric;

import android.content.ContentResolver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the device's media provider under Robolectric: a photo picked in the gallery is a
 * row of the device's media store, while Robolectric's fake media provider throws for a uri whose
 * row it doesn't hold (a picked photo given only as a stream). For such a uri this shadow answers
 * that the type is unknown, as a provider without the type does, and leaves the rest to
 * Robolectric's. Listed in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowDeviceContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected String getType(Uri uri) {
		try {
			// A uri the parent shadow knows is answered as it answers it.
			return super.getType(uri);
		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is turned into null; other exceptions still reach the
			// caller.
			return null;
		}
	}
}
