/* Stand-in for mobile-ffmpeg's StatisticsCallback (com.arthenica.mobileffmpeg). */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
