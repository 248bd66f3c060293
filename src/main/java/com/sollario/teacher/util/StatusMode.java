package com.sollario.teacher.util;

/**
 * Presence of a contact. The first five names are those of smack's Presence.Mode (SmackImpl maps
 * them with valueOf); offline is a presence of type unavailable. The roster table stores the
 * ordinal.
 */
public enum StatusMode {
	chat(android.R.drawable.presence_online),
	available(android.R.drawable.presence_online),
	away(android.R.drawable.presence_away),
	xa(android.R.drawable.presence_away),
	dnd(android.R.drawable.presence_busy),
	offline(android.R.drawable.presence_offline);

	private final int drawableId;

	StatusMode(int drawableId) {
		this.drawableId = drawableId;
	}

	/** The status icon shown for this presence. */
	public int getDrawableId() {
		return drawableId;
	}
}
