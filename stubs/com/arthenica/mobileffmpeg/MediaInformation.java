/* Stand-in for mobile-ffmpeg's MediaInformation (com.arthenica.mobileffmpeg), filled from ffprobe. */
package com.arthenica.mobileffmpeg;

import java.util.Map;
import java.util.Set;

/**
 * Holds only the duration and tags, unlike mobile-ffmpeg's class, which also reports format,
 * bitrate and streams.
 */
public class MediaInformation {
    private final Long duration;
    private final Map<String, String> metadata;

    MediaInformation(Long duration, Map<String, String> metadata) {
        this.duration = duration;
        this.metadata = metadata;
    }

    /** In milliseconds. */
    public Long getDuration() {
        return duration;
    }

    public Set<Map.Entry<String, String>> getMetadataEntries() {
        return metadata.entrySet();
    }
}
