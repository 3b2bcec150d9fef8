/*
 * Static factories for what the SDK's storage and links need: the shared preferences directory, a
 * preference store over the private "messenger" file, and a link parser tied to the environment
 * holder. JvmStatic lets Java call them as static methods.
 */
package com.yandex.messaging.sdk

import android.content.Context
import android.os.Build

import com.yandex.messaging.data.SdkPreferenceStore
import com.yandex.messaging.links.MessagingLinkParser
import com.yandex.messaging.profile.MessengerEnvironmentHolder

import java.io.File
import java.io.IOException

object SdkModule {

    @JvmStatic
    fun sharedPreferencesDir(context: Context): File {
        // Context.getDataDir() is only available from API 24; older versions derive it from the files dir.
        return if (Build.VERSION.SDK_INT >= 24) {
            File(context.dataDir, "shared_prefs")
        } else {
            // On older APIs the data directory is taken as the parent of filesDir, so
            // /data/data/pkg/files gives /data/data/pkg/shared_prefs; with no parent, IOException
            // is thrown.
            val parent = context.filesDir.parent ?: throw IOException("no root internal dir")
            File(parent, "shared_prefs")
        }
    }

    @JvmStatic
    fun sdkPreferenceStore(context: Context): SdkPreferenceStore {
        val sharedPreferences = context.getSharedPreferences("messenger", Context.MODE_PRIVATE)
        return SdkPreferenceStore(sharedPreferences)
    }

    @JvmStatic
    fun messagingLinkParser(environmentHolder: MessengerEnvironmentHolder): MessagingLinkParser {
        // The bound reference reads the holder's current environment each time it is invoked, not
        // a copy taken here.
        return MessagingLinkParser(environmentHolder::messengerEnvironment)
    }
}
