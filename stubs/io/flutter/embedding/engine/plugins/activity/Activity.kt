// Stand-in for the Flutter engine's activity plugin API (io.flutter.embedding.engine.plugins.activity):
// activity-aware plugins, the binding that hands them the activity, its lifecycle and its callbacks,
// and the engine's control surface that the hosting activity forwards its events to.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import io.flutter.plugin.common.PluginRegistry

interface ActivityPluginBinding {
    val activity: Activity
    val lifecycle: Lifecycle
    fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener)
    fun removeRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener)
    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener)
    fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener)
    fun addOnNewIntentListener(listener: PluginRegistry.NewIntentListener)
    fun removeOnNewIntentListener(listener: PluginRegistry.NewIntentListener)
    fun addOnUserLeaveHintListener(listener: PluginRegistry.UserLeaveHintListener)
    fun removeOnUserLeaveHintListener(listener: PluginRegistry.UserLeaveHintListener)
}

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

interface ActivityControlSurface {
    fun attachToActivity(activity: Activity, lifecycle: Lifecycle)
    fun detachFromActivityForConfigChanges()
    fun detachFromActivity()
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun onNewIntent(intent: Intent)
    fun onUserLeaveHint()
}
