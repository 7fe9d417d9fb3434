/*
 * Callbacks a step detector invokes; Level14Fragment advances the map on onStep and ignores
 * passValue.
 */
package com.velbenix.levels.level14;

public interface StepListener {
    public void onStep();
    public void passValue();

}
