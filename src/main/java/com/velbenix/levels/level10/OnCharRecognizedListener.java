/*
 * Callback through which the canvas reports a recognized letter, or null when the gesture has no
 * mapping.
 */
package com.velbenix.levels.level10;

public interface OnCharRecognizedListener {
	public void onCharRecognized(String c);

}
