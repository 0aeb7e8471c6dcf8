package com.project.dlcat.widget.lock;

/** One of the nine points of the pattern lock: its number (1..9), centre and drawing state. */
public class GesturePoint {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_ERROR = 2;

    public final int num;
    public float centerX;
    public float centerY;
    /**
     * A point goes from NORMAL to SELECTED when touched, and to ERROR after a failed check; only
     * reset returns it to NORMAL.
     */
    public int state = STATE_NORMAL;

    public GesturePoint(int num) {
        this.num = num;
    }
}
