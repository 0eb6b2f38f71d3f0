/*
 * Writes tagged log lines both to Logcat and to a log.txt file, and records uncaught exceptions to
 * the same file before passing them on. initInstance creates the singleton, which also installs
 * itself as the default uncaught exception handler. writeString keeps one append stream open
 * across calls. writeException closes that stream after each trace, so the next write reopens the
 * file and checks its size again.
 */
package ru.dalvetix.smsautomator.scheduler.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class CustomLogger implements Thread.UncaughtExceptionHandler {
    /**
     * 10 × 1,048,576 = 10,485,760 bytes. A larger file is deleted only when the stream is opened
     * or reopened, not during writes.
     */
    public static final int MAX_LOG_FILE_SIZE = 10 * 1048576;
    private Context context;
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    PrintStream printStream;
    private static CustomLogger instance;
    StringBuilder sb = new StringBuilder();

    public CustomLogger(Context ctx) {
        context = ctx;
        // The previous handler is kept so that uncaughtException can delegate to it after logging.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void initInstance(Context context) {
        instance = new CustomLogger(context);
        instance.writeString("logger", "logger initialized: ");
    }

    public static CustomLogger getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Opens its own stream rather than the shared one, and does so without the lock that the
        // write methods take.
        File log = new File(getLogFilePath());
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(log, true));
            e.printStackTrace(ps);
            ps.append('\n');
            ps.flush();
            ps.close();
        } catch (FileNotFoundException fex) {
            fex.printStackTrace();
        }
        defaultExceptionHandler.uncaughtException(t, e);
    }

    private PrintStream getStream() {
        if (printStream == null) {
            try {
                File log = new File(getLogFilePath());
                if (log.length() > MAX_LOG_FILE_SIZE)
                    log.delete();
                if (!log.exists())
                    log.createNewFile();
                printStream = new PrintStream(new FileOutputStream(log, true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return printStream;
    }

    private void closeStream() {
        printStream.flush();
        printStream.close();
        printStream = null;
    }

    public synchronized void writeException(Throwable ex) {
        PrintStream w = getStream();
        if (w != null) {
            ex.printStackTrace(w);
            closeStream();
        }
    }

    private String getLogFilePath() {
        // Prefers app-specific external storage and falls back to internal files when it is
        // unavailable.
        File ext = context.getExternalFilesDir(null);
        if (ext != null)
            return ext.getAbsolutePath() + "/log.txt";
        else
            return context.getFilesDir() + "/log.txt";
    }

    public synchronized void writeString(String tag, String s) {
        PrintStream w;
        // Removes only the two-character sequence of a newline followed by a carriage return; a
        // lone newline stays in the text.
        s = s.replaceAll("\n\r", "");
        Log.i(tag, s);
        w = getStream();
        if (w != null) {
            sb.setLength(0);
            sb.append(new Date().toString()).append(": ").append(tag).append(": ").append(s).append('\n');
            w.append(sb.toString());
        }
    }
}
