/* Stand-in for mobile-ffmpeg's ExecuteCallback (com.arthenica.mobileffmpeg.util). */
package com.arthenica.mobileffmpeg.util;

public interface ExecuteCallback {
    void apply(int returnCode, String commandOutput);
}
