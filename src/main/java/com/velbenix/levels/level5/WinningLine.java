/*
 * Computes the two end points of a line drawn over a winning row, column or diagonal on a board of
 * the given width and height. Only the first two cell indices of the winning line are read to pick
 * the case. Ends along the line sit at 15% and 85% of the dimension, and a row or column is
 * centred at 1/6, 1/2 or 5/6 of it. The setters let a caller move the end points afterwards.
 */
package com.velbenix.levels.level5;

public class WinningLine {
    //  0  1  2
    //  3  4  5
    //  6  7  8
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    /**
     * Kept as a float and compared with float literals; it tells a row, a column and a diagonal
     * apart when the line starts at cell 0 or 2.
     */
    private float secondValue;


    /**
     * First values 0, 1, 2, 3 and 6 are handled; any other leaves all four coordinates at 0. For
     * {0, 4, 8} the second value 4 falls to the diagonal branch.
     */
    public WinningLine(float width, float height, int[] winningLine) {
        secondValue = winningLine[1];
        switch (winningLine[0]) {
            case 0:
                // x1 & x2 calculations are based on secondValue
                if (secondValue == 1.0f) {
                    // 0 1 2
                    x1 = getStart(width);
                    x2 = getEnd(width);

                    // Centre of the top row; a height of 300 gives 50.
                    y1 = y2 = height / 6;
                }
                else if (secondValue == 3.0f) {
                    // 0 => 0,3,6
                    y1 = getStart(height);
                    y2 = getEnd(height);

                    x1 = x2 = width / 6;
                }
                else
                {
                    // diagonal
                    x1 = getStart(width);
                    y1 = getStart(height);

                    x2 = getEnd(width);
                    y2 = getEnd(height);
                }

                break;
            case 1:
                y1 = getStart(height);
                y2 = getEnd(height);

                // Middle column, cells 1, 4 and 7.
                x1 = x2 = width / 2;

                break;
            case 2:
                // Line {2, 4, 6} runs from the top-right corner to the bottom-left.
                if (secondValue == 4.0f)
                {
                            //  0  1  2
                            //  3  4  5
                            //  6  7  8
                    x1 = getEnd(width);
                    y1 = getStart(height);

                    x2 = getStart(width);
                    y2 = getEnd(height);
                }
                else {
                    y1 = getStart(height);
                    y2 = getEnd(height);

                    // Right column, cells 2, 5 and 8; a width of 300 gives 250.
                    x1 = x2 = width / 6 * 5;
                }
                break;
            case 3: // 3 4 5
                x1 = getStart(width);
                x2 = getEnd(width);

                y1 = y2 = height / 2;
                break;
            case 6: // 6 7 8
                x1 = getStart(width);
                x2 = getEnd(width);

                y1 = y2 = height / 6 * 5;
                break;
        }
    }

    private float getStart(float v) {
        // A 15% inset; a width of 400 gives 60, and getEnd gives 340.
        return (float)(v * 0.15);
    }

    private float getEnd(float v) {
        return (float)(v * 0.85);
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }
}
