/*
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg), which is not served and whose
 * native libraries are Android's: it hands each command on to Debian's ffmpeg and ffprobe programs.
 */
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
    private static volatile Process process;
    private static String lastCommandOutput = "";

    /** Runs ffmpeg with the arguments and returns its exit code; each reported time reaches Config's callback. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        StringBuilder output = new StringBuilder();
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Scanner lines = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
            while (lines.hasNext()) {
                String line = lines.next();
                output.append(line).append('\n');
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3));
                    Config.reportStatistics(new Statistics((int) Math.round(seconds * 1000)));
                }
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
            return 1;
        } finally {
            lastCommandOutput = output.toString();
        }
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** Ends the run under way, which then returns a non-zero code. */
    public static void cancel() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    /** Asks ffprobe for the file's duration and tags; null where it can't read the file. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:format_tags",
                    "-of", "default=noprint_wrappers=1", path).start();
            Long duration = null;
            Map<String, String> tags = new LinkedHashMap<>();
            for (String line : new String(probe.getInputStream().readAllBytes(), "UTF-8").split("\n")) {
                if (line.startsWith("duration=")) {
                    duration = Math.round(Double.parseDouble(line.substring(9)) * 1000);
                } else if (line.startsWith("TAG:") && line.contains("=")) {
                    tags.put(line.substring(4, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            }
            return probe.waitFor() == 0 && duration != null ? new MediaInformation(duration, tags) : null;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }
}
