/*
 * Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg): it passes the statistics that
 * the FFmpeg stand-in reads from Debian's ffmpeg to the enabled callback.
 */
package com.arthenica.mobileffmpeg;

public class Config {
    private static volatile StatisticsCallback statisticsCallback;

    /** null turns the callback off. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** The stand-in keeps no statistics between runs, so there is nothing to clear. */
    public static void resetStatistics() {
    }

    static void reportStatistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
