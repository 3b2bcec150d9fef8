/*
 * Builds one set of network clients for a single account, all identifying as that account's uid as
 * text. The API calls built here are shared by the URL preview controller and the suggest
 * controller, so there is one HTTP stack per account. Results go to logicHandler. Most
 * collaborators of the API calls are empty object expressions, so their interfaces' default
 * members apply.
 */
package com.yandex.messaging.internal.authorized

import account.Uid
import android.os.Handler
import com.squareup.moshi.Moshi
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.BalancerApiCallFactory
import com.yandex.messaging.internal.net.IdentityProvider
import com.yandex.messaging.internal.net.file.CacheManager
import com.yandex.messaging.internal.net.file.DownloadFileReporter
import com.yandex.messaging.internal.net.file.FileProgressObservable
import com.yandex.messaging.internal.net.socket.SocketConnection
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.net.ApiCallFactory
import com.yandex.messaging.internal.net.DeviceInfoProvider
import com.yandex.messaging.internal.net.FileCallFactory
import java.io.Closeable
import okhttp3.OkHttpClient
import com.yandex.messaging.internal.net.HttpRetrierFactory
import com.yandex.messaging.internal.net.PrivacyApiRestrictions

/**
 * The user component of one account: API calls and the socket, made as that user against the
 * profile's server, with API results handed to the profile's logic thread.
 */
class UserComponentImpl(
    private val uid: Uid,
    apiUrl: String,
    fileUrl: String,
    socketUrl: String,
    moshi: Moshi,
    client: OkHttpClient,
    logicHandler: Handler,
    cacheStorage: () -> MessengerCacheStorage,
) : UserComponent {

    /**
     * Declared above the controllers that read it, since Kotlin runs property initializers in
     * declaration order and a later field would see null here.
     */
    private val authorizedApiCalls = AuthorizedApiCalls(
        HttpRetrierFactory(client, logicHandler),
        ApiCallFactory(apiUrl, moshi) { uid.uid.toString() },
        object : BalancerApiCallFactory {},
        FileCallFactory(fileUrl) { uid.uid.toString() },
        object : CacheManager {},
        object : FileProgressObservable {
            // A plain map from a file id to the listeners waiting for that file's download to end.
            private val endListeners = mutableMapOf<String, MutableList<() -> Unit>>()

            override fun listenEnd(fileId: String, listener: () -> Unit): Closeable {
                // getOrPut makes the list when a file gets its first listener. The returned
                // Closeable removes only this listener and leaves the list in place, even when it
                // is empty.
                endListeners.getOrPut(fileId, ::mutableListOf) += listener
                return Closeable { endListeners[fileId]?.remove(listener) }
            }

            // Walks a copy, so a listener that closes itself during the call does not change the
            // list being iterated. An unknown file id calls nothing.
            override fun downloadEnded(fileId: String) = endListeners[fileId].orEmpty().toList().forEach { it() }
        },
        object : DeviceInfoProvider {},
        PrivacyApiRestrictions({ logicHandler.looper }, logicHandler),
        object : experiments.ExperimentConfig {},
        object : IdentityProvider {},
        object : DownloadFileReporter {},
    )

    /**
     * The socket identifies with the same uid string as the HTTP factories above.
     */
    private val socketConnection = SocketConnection(socketUrl, moshi, client) { uid.uid.toString() }

    override fun authorizedApiCalls(): AuthorizedApiCalls = authorizedApiCalls

    override fun socketConnection(): SocketConnection = socketConnection

    override fun guid() = uid.uid.toString()

    private val cloudMessageProcessor = CloudMessageProcessor()

    override fun cloudMessageProcessor(): CloudMessageProcessor = cloudMessageProcessor

    private val urlPreviewRequestController = com.yandex.messaging.internal.urlpreview.UrlPreviewRequestController(authorizedApiCalls, coroutines.DispatcherProvider(logicHandler))

    override fun urlPreviewRequestController() = urlPreviewRequestController

    /**
     * lazy delays both building the controller and calling cacheStorage() until the first
     * suggestController() call.
     */
    private val suggestController by lazy { SuggestController(authorizedApiCalls, cacheStorage(), coroutines.DispatcherProvider(logicHandler)) }

    override fun suggestController() = suggestController
}
