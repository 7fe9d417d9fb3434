/*
 * Contract for receiving a new speed value as a float.
 */
package com.velbenix.levels.level19;

public interface SpeedChangeListener {
  void onSpeedChanged(float newSpeed);
}
