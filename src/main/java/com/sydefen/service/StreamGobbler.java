/*
 * Reads an input stream on its own thread, line by line, until the stream ends or a read throws.
 * When a list is given, each line is added to it in order. Otherwise the lines are read and thrown
 * away, which still drains the stream. The run method returns at end of stream; errors are printed
 * and also end the thread.
 */
package com.sydefen.service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

final class StreamGobbler extends Thread {
    private LogService mLogService;
    private InputStream inputStream;
    private List<String> lines;

    StreamGobbler(LogService logService, InputStream inputStream) {
        super();
        this.mLogService = logService;
        this.inputStream = inputStream;
    }

    /**
     * The list is raw and gets Strings added from this thread, so the caller must not read it
     * without synchronizing until the thread has ended.
     */
    StreamGobbler(LogService logService, InputStream inputStream, List lines) {
        super();
        this.mLogService = logService;
        this.inputStream = inputStream;
        this.lines = lines;
    }

    public final void run() {
        try {
            // The reader uses the platform default charset.
            InputStreamReader isr = new InputStreamReader(this.inputStream);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null)
                    return;
                if (lines != null)
                    lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
