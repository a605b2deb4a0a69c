// Stand-in for app indexing (com.google.firebase.appindexing / gms.appindexing, not served): makes indexable documents.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class Indexables {
	public static class Builder {
		private String name;
		private String url;

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Indexable build() {
			// Builds even without a url, where Firebase App Indexing's build() throws.
			return new Indexable(name, url);
		}
	}

	public static Builder digitalDocumentBuilder() {
		return new Builder();
	}
}
