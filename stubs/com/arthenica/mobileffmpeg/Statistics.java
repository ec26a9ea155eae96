/* Stand-in for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg): the time ffmpeg has reached. */
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** In milliseconds. */
    public int getTime() {
        return time;
    }
}
