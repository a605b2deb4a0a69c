// Stand-in for app indexing (com.google.firebase.appindexing / gms.appindexing, not served): an android-app:// uri read as package name and path.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class AndroidAppUri {
	private final Uri uri;

	private AndroidAppUri(Uri uri) {
		this.uri = uri;
	}

	public static AndroidAppUri newAndroidAppUri(Uri uri) {
		if (!"android-app".equals(uri.getScheme())) {
			throw new IllegalArgumentException("android-app scheme expected: " + uri);
		}
		return new AndroidAppUri(uri);
	}

	public String getPackageName() {
		return uri.getAuthority();
	}
}
