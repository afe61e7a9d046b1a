/*
 * Stand-in for the VideoProcessor transcoder (com.hw.videoprocessor, not served), whose hardware
 * codecs can't run here: process() writes the output file as a copy of the input (no scaling) and
 * reports progress 1.0 when it is written.
 */
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class VideoProcessor {

    public interface VideoProgressListener {
        void onProgress(float progress);
    }

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input;
        private String output;
        private VideoProgressListener listener;

        public Processor input(String path) {
            input = path;
            return this;
        }

        public Processor output(String path) {
            output = path;
            return this;
        }

        /** Accepted; the copy keeps the input's size. */
        public Processor outWidth(int width) {
            return this;
        }

        public Processor outHeight(int height) {
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws Exception {
            try (BufferedSource source = Okio.buffer(Okio.source(new File(input))); Sink sink = Okio.sink(new File(output))) {
                source.readAll(sink);
            }
            if (listener != null) listener.onProgress(1f);
        }
    }
}
