// Stand-in for app indexing (com.google.firebase.appindexing / gms.appindexing, not served): an indexed document: name and url.
package com.google.firebase.appindexing;

public class Indexable {
	public final String name;
	public final String url;

	public Indexable(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
