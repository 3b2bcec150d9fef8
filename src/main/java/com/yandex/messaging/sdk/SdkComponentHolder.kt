package com.yandex.messaging.sdk

import android.content.Context

import androidx.emoji2.text.EmojiCompat

import kotlinx.coroutines.launch

import logging.ErrorLogger

import utils.CallPermissionUtils

import messenger.EmojiInitCallback
import messenger.SdkComponent
import messenger.SdkComponentImpl

object SdkComponentHolder {

    @Volatile
    lateinit var applicationContext: Context

    /** The component and the application it was built for: built once an application, which a process has one of. */
    private var built: Pair<Context, SdkComponent>? = null

    @Synchronized
    fun get(context: Context): SdkComponent {
        // Must precede building the component, whose setup reads applicationContext.
        applicationContext = context.applicationContext
        built?.takeIf { it.first === applicationContext }?.let { return it.second }
        return init(SdkComponentImpl(MessengerHost(applicationContext).getMessengerSdkConfiguration())).also { built = applicationContext to it }
    }

    // Runs the one-time SDK setup in the component's coroutine scope.
    private fun init(component: SdkComponent): SdkComponent = component.apply {
        // Setup runs asynchronously, so the component is returned before initialization finishes.
        scopeProvider().create(false).launch {
            appInitializer().initialize(applicationContext)
            startupManager().start()
            val analytics = analytics()
            // EmojiCompat is left to the app; if it is not configured, only an error is reported.
            if (!EmojiCompat.isConfigured()) {
                ErrorLogger.reportError()
            } else {
                EmojiCompat.get().registerInitCallback(EmojiInitCallback(analytics))
            }
            if (configuration().isDebug) {
                val flags = CallPermissionUtils.flags
                flags.assertsEnabled = true
                flags.logsEnabled = true
            }
        }
    }
}
