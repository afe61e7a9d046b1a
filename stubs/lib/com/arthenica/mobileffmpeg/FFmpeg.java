/*
 * Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, not served), whose native ffmpeg can't run
 * here: execute() takes the input after "-i" and the last argument as the output and writes the
 * output as a copy of the input (no re-encoding).
 */
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class FFmpeg {

    public static int execute(String command) {
        List<String> args = Arrays.asList(command.trim().split("\\s+"));
        int i = args.indexOf("-i");
        try {
            File in = new File(args.get(i + 1));
            File out = new File(args.get(args.size() - 1));
            try (BufferedSource source = Okio.buffer(Okio.source(in)); Sink sink = Okio.sink(out)) {
                source.readAll(sink);
            }
            Config.lastCommandOutput = "copied " + in + " to " + out;
            return Config.RETURN_CODE_SUCCESS;
        } catch (Exception e) {
            Config.lastCommandOutput = String.valueOf(e);
            return 1;
        }
    }
}
