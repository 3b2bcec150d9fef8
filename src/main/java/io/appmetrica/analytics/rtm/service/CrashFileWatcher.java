/*
 * Delivers crash reports written to disk. It watches the trigger directory for created files. For
 * each one it reads the crash file of the same name in the crashes directory, passes non-empty
 * contents to the listener, and deletes both files. startWatching also sweeps crash files already
 * present. The handler, the event callback and startWatching are synchronized on the watcher, so
 * they never handle files at the same time.
 */
package io.appmetrica.analytics.rtm.service;

import android.os.FileObserver;
import android.text.TextUtils;

import io.appmetrica.analytics.rtm.impl.FileUtils;

import java.io.File;

public class CrashFileWatcher extends FileObserver {

    private final File crashesDirectory;
    private final File triggerDirectory;
    private final CrashFileListener listener;

    public CrashFileWatcher(File crashesDirectory,
                            File triggerDirectory,
                            CrashFileListener listener) {
        super(triggerDirectory.getAbsolutePath(), FileObserver.CREATE);
        this.crashesDirectory = crashesDirectory;
        this.triggerDirectory = triggerDirectory;
        this.listener = listener;
    }

    /**
     * Both files are deleted even when the crash file is missing or empty, so a repeated trigger
     * for that name finds nothing to report.
     */
    private synchronized void handleCrashFile(File file, File filename) {
        if (file.exists()) {
            String exception = FileUtils.read(file);
            if (!TextUtils.isEmpty(exception)) {
                listener.onNewCrash(exception);
            }
        }

        //noinspection ResultOfMethodCallIgnored
        file.delete();
        //noinspection ResultOfMethodCallIgnored
        filename.delete();
    }

    @Override
    public synchronized void onEvent(int event, String filename) {
        if (event == FileObserver.CREATE && !TextUtils.isEmpty(filename)) {
            File triggerFile = new File(triggerDirectory, filename);
            // Only the trigger's name is used, so the two directories must use identical file
            // names.
            File crashFile = new File(crashesDirectory, triggerFile.getName());
            handleCrashFile(crashFile, triggerFile);
        }
    }

    @Override
    public synchronized void startWatching() {
        // A plain file sitting on the trigger path is replaced with a directory, so the observer
        // has a directory to watch.
        if (triggerDirectory.exists()) {
            if (!triggerDirectory.isDirectory()) {
                boolean deleteResult = triggerDirectory.delete();
                if (deleteResult) {
                    triggerDirectory.mkdirs();
                }
            }
        } else {
            triggerDirectory.mkdirs();
        }
        // Crash files listed before watching starts are handled afterwards. Triggers created in
        // between arrive through onEvent, and synchronization keeps them from running alongside
        // the sweep.
        File[] files = crashesDirectory.listFiles();
        super.startWatching();
        if (files != null) {
            for (File file : files) {
                File triggerFile = new File(triggerDirectory, file.getName());
                handleCrashFile(file, triggerFile);
            }
        }
    }

}
