/*
 * Stand-in for the speed-dial library's action item (the served versions need androidx): an id,
 * an icon, a label and a background colour, built with Builder.
 */
package com.leinardi.android.speeddial;

public class SpeedDialActionItem {
	private final int id;
	private final int fabImageResource;
	private final String label;
	private final int fabBackgroundColor;

	private SpeedDialActionItem(Builder builder) {
		id = builder.id;
		fabImageResource = builder.fabImageResource;
		label = builder.label;
		fabBackgroundColor = builder.fabBackgroundColor;
	}

	public int getId() {
		return id;
	}

	public int getFabImageResource() {
		return fabImageResource;
	}

	public String getLabel() {
		return label;
	}

	public int getFabBackgroundColor() {
		return fabBackgroundColor;
	}

	public static class Builder {
		private final int id;
		private final int fabImageResource;
		private String label;
		/**
		 * Left at 0 unless set, while the library marks it unset and falls back to the theme's
		 * colour.
		 */
		private int fabBackgroundColor;

		public Builder(int id, int fabImageResource) {
			this.id = id;
			this.fabImageResource = fabImageResource;
		}

		public Builder setLabel(String label) {
			this.label = label;
			return this;
		}

		public Builder setFabBackgroundColor(int color) {
			fabBackgroundColor = color;
			return this;
		}

		public SpeedDialActionItem create() {
			return new SpeedDialActionItem(this);
		}
	}
}
