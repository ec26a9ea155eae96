package com.dalravik.dankifier.utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The queue of ffmpeg commands that Dankifier runs one after another.
 */
public class SplitDankifier {
    private final Queue<String> commands = new LinkedList<>();
    private int currentStep = 0;

    public void addCommand(String command) {
        commands.add(command);
    }

    /**
     * Takes the oldest command and returns its arguments, split on spaces, with the encoded spaces
     * of its paths restored.
     */
    public String[] nextCommand() {
        currentStep++;
        return Dankified.decodeSpaces(commands.remove().split(" "));
    }

    /**
     * The 1-based number of the command last taken.
     */
    public int getCurrentStep() {
        return currentStep;
    }

    public int getRemainingCount() {
        return commands.size();
    }

    public boolean isFinished() {
        return commands.isEmpty();
    }

    public void clear() {
        commands.clear();
        currentStep = 0;
    }
}
