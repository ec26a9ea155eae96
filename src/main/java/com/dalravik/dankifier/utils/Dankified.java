/*
 * Builds FFmpeg argument lines as single strings, in which spaces inside paths and titles become
 * %20 so the caller can split on spaces and then restore them with decodeSpaces. The three effect
 * builders share one filter graph: the audio is cut into the part before startTime, the part
 * between startTime and stopTime, and the part after, only the middle part gets the effect, and
 * the three are joined again. Each one also sets the output title from the input's title.
 */
package com.dalravik.dankifier.utils;

import android.util.Log;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.text.DecimalFormat;
import java.util.Map;

public class Dankified {
    /**
     * The first metadata key equal to title, compared case-sensitively, gives the title plus "
     * Dankified", so "Song" becomes "Song Dankified"; with no such key the result is plain
     * "Dankified".
     */
    private static String getDankifiedTitle(String inputFile) {
        for (Map.Entry<String, String> e : FFmpeg.getMediaInformation(inputFile).getMetadataEntries()) {
            if (e.getKey().equals("title")) {
                return e.getValue() + " Dankified";
            }
        }
        return "Dankified";
    }

    // Spaces are encoded as %20 so that the command can be split into arguments on spaces.
    public static String buildInputOutputCommand(String inputPath, String outputPath) {
        // For "/a b.wav" and "/out.mp3" this yields "-i /a%20b.wav -y /out.mp3".
        String[] parts = new String[]{"-i ", inputPath.replaceAll(" ", "%20"), " -y ", outputPath.replaceAll(" ", "%20")};
        StringBuilder result = new StringBuilder();
        for (String s : parts) {
            result.append(s);
        }
        return result.toString();
    }

    /**
     * The effect is an equalizer band centred on 1 Hz and 250 Hz wide, with its gain equal to
     * intensity.
     */
    public static String buildBassBoostCommand(String inputPath, String outputPath, int intensity, double startTime, double stopTime) {
        String gain = Integer.toString(intensity);
        String metadata = getDankifiedTitle(inputPath).replaceAll(" ", "%20");
        String[] encodedPaths = new String[]{inputPath.replaceAll(" ", "%20"), outputPath.replaceAll(" ", "%20")};
        // The pattern gives three decimals and no grouping; the decimal mark follows the default
        // locale, so a comma is swapped for a dot, for example 12.5 formats as "12,500" in a comma
        // locale and is sent as "12.500".
        DecimalFormat secondsFormat = new DecimalFormat("0.000");
        String[] seconds = new String[]{secondsFormat.format(startTime).replaceAll(",", "."), secondsFormat.format(stopTime).replaceAll(",", ".")};
        // With startTime 10 and stopTime 20: [a] is 0 to 10 s, [b] is 10 to 20 s with the effect,
        // and [c] is 20 s to the end. asetpts restarts each piece's timestamps at zero, and concat
        // joins the three audio streams with no video stream into the output path.
        String command1 = "-i " + encodedPaths[0] + " -metadata title=" + metadata + " -y -vcodec libx264 -filter_complex " + ("[0]atrim=end=" + seconds[0] + ",asetpts=PTS-STARTPTS[a];") + ("[0]atrim=start=" + seconds[0] + ":end=" + seconds[1] + ",asetpts=PTS-STARTPTS,") + ("equalizer=f=1:width_type=h:width=250:g=" + gain + "[b];") + ("[0]atrim=start=" + seconds[1] + ",asetpts=PTS-STARTPTS[c];") + ("[a][b][c]concat=n=3:v=0:a=1 " + encodedPaths[1]);
        Log.d("FFmpeg command 1 ", command1);
        return command1;
    }

    /**
     * Rewrites the array in place and returns the same array; "%20" has no regex metacharacters,
     * so replaceAll matches it literally.
     */
    public static String[] decodeSpaces(String[] input) {
        for (int i = 0; i < input.length; i++) {
            input[i] = input[i].replaceAll("%20", " ");
        }
        return input;
    }

    /**
     * Volume is three times intensity, bass gain is the same value capped at 20, and treble is
     * fixed at -17. For example, intensity 4 gives volume=12 and bass 12, and intensity 10 gives
     * volume=30 and bass 20.
     */
    public static String buildCommonfryCommand(String inputPath, String outputPath, int intensity, double startTime, double stopTime) {
        int tripleIntensity = intensity * 3;
        String volume = Integer.toString(tripleIntensity);
        String bass = Integer.toString(Math.min(tripleIntensity, 20));
        String treble = Integer.toString(-17);
        String metadata = getDankifiedTitle(inputPath).replaceAll(" ", "%20");
        String[] encodedPaths = new String[]{inputPath.replaceAll(" ", "%20"), outputPath.replaceAll(" ", "%20")};
        DecimalFormat secondsFormat = new DecimalFormat("0.000");
        String[] seconds = new String[]{secondsFormat.format(startTime).replaceAll(",", "."), secondsFormat.format(stopTime).replaceAll(",", ".")};
        String command2 = "-i " + encodedPaths[0] + " -metadata title=" + metadata + " -y -vcodec libx264 -filter_complex " + ("[0]atrim=end=" + seconds[0] + ",asetpts=PTS-STARTPTS[a];") + ("[0]atrim=start=" + seconds[0] + ":end=" + seconds[1] + ",asetpts=PTS-STARTPTS,") + ("volume=" + volume + ",bass=g=" + bass + ",treble=g=" + treble + "[b];") + ("[0]atrim=start=" + seconds[1] + ",asetpts=PTS-STARTPTS[c];") + ("[a][b][c]concat=n=3:v=0:a=1 " + encodedPaths[1]);
        Log.d("FFmpeg command 2", command2);
        return command2;
    }

    /**
     * Same graph as the bass boost, but the equalizer band is centred on 1250 Hz and 725 Hz wide,
     * with gain equal to intensity.
     */
    public static String buildEarRageCommand(String inputPath, String outputPath, int intensity, double startTime, double stopTime) {
        String gain = Integer.toString(intensity);
        String metadata = getDankifiedTitle(inputPath).replaceAll(" ", "%20");
        String[] encodedPaths = new String[]{inputPath.replaceAll(" ", "%20"), outputPath.replaceAll(" ", "%20")};
        DecimalFormat secondsFormat = new DecimalFormat("0.000");
        String[] seconds = new String[]{secondsFormat.format(startTime).replaceAll(",", "."), secondsFormat.format(stopTime).replaceAll(",", ".")};
        String command3 = "-i " + encodedPaths[0] + " -metadata title=" + metadata + " -y -vcodec libx264 -filter_complex " + ("[0]atrim=end=" + seconds[0] + ",asetpts=PTS-STARTPTS[a];") + ("[0]atrim=start=" + seconds[0] + ":end=" + seconds[1] + ",asetpts=PTS-STARTPTS,") + ("equalizer=f=1250:width_type=h:width=725:g=" + gain + "[b];") + ("[0]atrim=start=" + seconds[1] + ",asetpts=PTS-STARTPTS[c];") + ("[a][b][c]concat=n=3:v=0:a=1 " + encodedPaths[1]);
        Log.d("FFmpeg command 3", command3);
        return command3;
    }
}
