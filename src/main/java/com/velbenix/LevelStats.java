/*
 * Plain holder of one level's counters and flags, with public mutable fields set by a constructor
 * that checks nothing.
 */
package com.velbenix;

public class LevelStats {
    public int numberOfTries;
    /**
     * LevelActivity stores its completion flag only when this is exactly 1.
     */
    public int numberOfCompleted;
    public int numberOfFails;
    public int remainingClues;
    /**
     * LevelCompletedDialog uses this value as the number of stars to light.
     */
    public int cluesCompleted;
    public boolean isLevelCompleted;
    public boolean isUnlocked;

    public LevelStats(int numberOfTries, int numberOfCompleted, int numberOfFails, int remainingClues, int cluesCompleted, boolean isLevelCompleted, boolean isUnlocked) {
        this.numberOfTries = numberOfTries;
        this.numberOfCompleted = numberOfCompleted;
        this.numberOfFails = numberOfFails;
        this.remainingClues = remainingClues;
        this.cluesCompleted = cluesCompleted;
        this.isLevelCompleted = isLevelCompleted;
        this.isUnlocked = isUnlocked;
    }
}
