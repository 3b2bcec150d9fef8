/*
 * Saves a crash report for a watcher to pick up. saveCrash writes a JSON object with message and
 * exception to a uniquely named file in the crashes directory, then creates an empty file with the
 * same name in the trigger directory. The provider is asked for both directories on every save. A
 * null directory, a failed mkdirs or an IOException ends the save quietly, so the string overload
 * never reports a failure.
 */
package io.appmetrica.analytics.rtm.client;

import android.content.Context;
import android.text.TextUtils;

import rtmlib.Router;

import io.appmetrica.analytics.rtm.impl.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ExceptionProcessor {

    private final CrashesDirectoryProvider crashesDirectoryProvider;
    private final Context context;

    public ExceptionProcessor(Context context,
                              CrashesDirectoryProvider crashesDirectoryProvider) {
        this.crashesDirectoryProvider = crashesDirectoryProvider;
        this.context = context;
    }

    private void saveCrash(String message, String exception) {
        JSONObject dataJson = new JSONObject();
        // A null or empty message is replaced, so every saved report carries one.
        if (TextUtils.isEmpty(message)) {
            message = "Unhandled exception";
        }

        // A failed put is swallowed, and the file is still written with whatever fields were set.
        try {
            dataJson.put("message", message);
            dataJson.put("exception", exception);
        } catch (Throwable ignored) {
        }

        String targetName;
        File directory;
        try {
            File uploadDirectory = crashesDirectoryProvider.getCrashesDirectory(context);
            if (uploadDirectory == null) {
                return;
            }

            if (!uploadDirectory.exists()) {
                if (uploadDirectory.mkdirs() == false) {
                    return;
                }
            }

            // createTempFile picks a fresh name such as crash123.rtm, so two crashes saved in a
            // row don't overwrite each other.
            File crashFile = File.createTempFile("crash", ".rtm", uploadDirectory);

            FileUtils.write(crashFile, dataJson.toString());

            targetName = crashFile.getName();
            // The trigger directory is resolved only after the crash file is written, so if it is
            // unavailable the crash file is left without a trigger.
            directory = crashesDirectoryProvider.getCrashesTriggerDirectory(context);
            if (directory == null) {
                return;
            }

            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return;
                }
            }
        } catch (IOException e) {
            return;
        }
        try {
            // An empty trigger file with the crash file's name tells the watcher that the crash is ready
            File notifyFile = new File(directory, targetName);
            notifyFile.createNewFile();
        } catch (Throwable e) {
        }
    }

    public void onException(String message, String exception) {
        saveCrash(message, exception);
    }

    public void onException(String message, Throwable throwable) throws IOException {
        // A null throwable is saved with a null exception field instead of a stacktrace.
        final String shrunkStacktrace = throwable == null ? null : Router.shrinkStacktrace(throwable);
        saveCrash(message, shrunkStacktrace);
    }

}
