/*
 * Reads multi-touch data straight from MotionEvent's indexed accessors.
 */
package mojo;

import android.view.MotionEvent;

/**
 * The SDK that SDK.initialize picks from version 11 on: every pointer of a touch event is
 * reported with its own id and position.
 */
public class SDK11 extends SDK {
	@Override
	public int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}

	@Override
	public int getPointerId(MotionEvent event, int index) {
		// index is the pointer's position within this event and can change between events; the id
		// returned stays with the same finger while it is down.
		return event.getPointerId(index);
	}

	@Override
	public float getPointerX(MotionEvent event, int index) {
		return event.getX(index);
	}

	@Override
	public float getPointerY(MotionEvent event, int index) {
		return event.getY(index);
	}
}
