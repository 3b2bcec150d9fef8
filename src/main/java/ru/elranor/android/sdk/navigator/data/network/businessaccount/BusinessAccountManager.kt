/*
 * Holds the business account info fetched from the server and shares it with observers through two
 * replaying shared flows. Construction starts a fetch at once, and each forceUpdate call launches
 * another request on the SDK scope. The result goes to infoFlow and any thrown error to failures,
 * and each flow keeps only its latest value.
 */
package ru.elranor.android.sdk.navigator.data.network.businessaccount

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

import ru.elranor.android.sdk.navigator.data.network.ConverterFactory

import ru.elranor.android.sdk.navigator.di.SdkScope as Router

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.services.client.TankerClientApiFactory

internal class BusinessAccountManager(
    val service: BusinessAccountService = Retrofit.Builder()
        .baseUrl(TankerClientApiFactory.baseUrl())
        .addConverterFactory(ConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(JsonConverter.GSON))
        .client(
            TankerClientApiFactory.client.value
        )
        .build()
        .create(BusinessAccountService::class.java),
    private val tankerScope: Router = TankerSdk.getNavigator()
) {

    /**
     * With replay 1 and DROP_OLDEST, a newer value replaces the older one, so tryEmit never
     * suspends or fails, and a new collector gets the latest info at once.
     */
    val infoFlow = MutableSharedFlow<BusinessAccount.Info>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** The last failed fetch, replayed like infoFlow, so a screen waiting for the info stops waiting. */
    val failures = MutableSharedFlow<Throwable>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * The first fetch starts during construction, so creating the manager already sends a request.
     */
    init {
        forceUpdate()
    }

    fun forceUpdate() {
        // Repeated calls run their requests concurrently, so the request that finishes last sets
        // the value, not the one started last.
        tankerScope.scopes.launch {
            try {
                val info = service.getInfo()
                infoFlow.tryEmit(info)
            } catch (e: Throwable) {
                // A failed request keeps the last emitted info and is told on failures.
                failures.tryEmit(e)
            }
        }
    }
}
