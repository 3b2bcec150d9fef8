// Stand-in for the Flutter engine's activity callback interfaces (io.flutter.plugin.common.PluginRegistry).
package io.flutter.plugin.common

import android.content.Intent

interface PluginRegistry {
    fun interface RequestPermissionsResultListener {
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
    }

    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }

    fun interface NewIntentListener {
        fun onNewIntent(intent: Intent): Boolean
    }

    fun interface UserLeaveHintListener {
        fun onUserLeaveHint()
    }
}
