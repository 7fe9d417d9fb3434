package com.velbenix.levels.level10;

// Holds the X and Y values of a stroke point.
class Values{
    /**
     * Pixel coordinates truncated from the touch event's float values.
     */
    int pointX, pointY;

    public Values(){

    }

    public String toString(){
        // For example, "10, 20".
        return pointX + ", " + pointY;
    }
}
