/*
 * Wraps a boolean flag whose writes happen under the instance's own monitor; setEvent raises it
 * and resetEvent lowers it.
 */
package com.mm.android.direct.playback;

public class Event {

	public boolean bSet = false;

	public Event(boolean bSetted) {
		synchronized (this) {
			bSet = bSetted;
		}
	}

	public void setEvent() {
		synchronized (this) {
			bSet = true;
		}
	}

	public void resetEvent() {
		synchronized (this) {
			bSet = false;
		}
	}
}
