/*
 * Builds the messenger SDK configuration for this app and keeps the latest Firebase push token.
 * Construction starts an asynchronous token fetch only when Google services are available.
 * getMessengerSdkConfiguration gathers account, timeout, history, theme, push, host info, chat
 * intent and resource parts into one MessengerSdkConfiguration. Push support is wired in under the
 * same Google services check as the fetch.
 */
package com.yandex.messaging.sdk

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging

import messenger.ChatIntentProvider
import messenger.HistoryConfig
import messenger.HostInfoProvider
import messenger.HostResources
import messenger.MessengerSdkConfiguration
import messenger.PushTokenProvider
import messenger.TimeoutConfig

import dependencies.AppDependencies

import di.AppComponentImpl

import ru.yandex.mobile.gasstations.R

import services.GoogleServices

class MessengerHost(val context: Context) {

    /**
     * Volatile because the Firebase success callback writes it while other threads may read it; it
     * stays null until a fetch succeeds, and always without Google services.
     */
    @Volatile
    var pushToken: String? = null

    init {
        // Caches the Firebase push token once it becomes available.
        if (GoogleServices.isAvailable(context)) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                pushToken = token
            }
        }
    }

    val hostName: String = "gasstations"

    fun getMessengerSdkConfiguration(): MessengerSdkConfiguration {
        val applicationContext = context.applicationContext
        // Throws ClassCastException if the app component is another implementation.
        val authManager = (AppDependencies.appComponent() as AppComponentImpl).authManager()
        val accountProvider = YandexMessengerAccountProvider(context, authManager)
        val historyConfig = HistoryConfig(14)
        val timeoutConfig = TimeoutConfig(30)
        val messagingConfiguration = MessagingConfiguration(
            hostName,
            timeoutConfig,
            historyConfig,
            { R.style.Messaging_ThemeOverlay_DayNight }
        )
        // A null provider leaves the SDK without push tokens on devices lacking Google services.
        val pushTokenProvider = if (GoogleServices.isAvailable(context)) PushTokenProvider(this) else null
        val hostInfoProvider = HostInfoProvider(context)
        // A chat the SDK asks to open is shown in MessengerActivity for that chat id; the second
        // argument is ignored.
        val chatIntentProvider = ChatIntentProvider.FromFunction { chatId, _ ->
            MessengerActivity.createIntent(context, chatId)
        }
        val hostResources = HostResources(context)
        return MessengerSdkConfiguration(
            applicationContext,
            hostInfoProvider,
            accountProvider,
            pushTokenProvider,
            messagingConfiguration,
            chatIntentProvider,
            hostResources
        )
    }
}
