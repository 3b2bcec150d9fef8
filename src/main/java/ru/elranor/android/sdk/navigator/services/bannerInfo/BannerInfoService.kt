/*
 * Caches a promo banner in shared preferences, hands it to a listener, and fetches a fresh one
 * once a throttle time has passed. update launches a coroutine in the injected scope that calls
 * checkAndRefresh. That serves the cached banner while its expiry lies ahead, then calls
 * loadPromoBanner once the cache-control time is reached. loadPromoBanner writes three keys:
 * expiry, banner JSON and next fetch time. Any thrown error makes the loop retry until it succeeds
 * or is cancelled.
 */
package ru.elranor.android.sdk.navigator.services.bannerInfo

import android.location.Location
import android.location.LocationManager
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler as ApiErrorMapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.di.SdkScope as Router
import okhttp3.CacheControl
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.BannerStorage
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.models.response.BannerInfoResponse
import ru.elranor.android.sdk.navigator.data.local.getObject
import java.util.concurrent.TimeUnit

internal class BannerInfoService(
    private val scope: Router,
    private val storage: BannerStorage
) {

    private val errorMapper = ApiErrorMapper()

    private val sdk = TankerSdk

    /**
     * Holds the running refresh loop so a later update call can cancel it.
     */
    internal var updateJob: Job? = null

    var listener: BannerInfoListener? = null

    /**
     * The cache counts as valid only while now is before the stored expiry; a missing expiry reads
     * as 0, so it counts as expired.
     */
    private suspend fun checkAndRefresh() {
        val current = System.currentTimeMillis()
        val cache = storage.preferences.getObject(KEY_BANNER_INFO, BannerInfoResponse::class.java, null)
        val actual = if (cache != null && current < storage.preferences.getLong(KEY_EXPIRE_DATE, 0L)) {
            cache
        } else null
        // With no listener the entry is cleared even if still valid; otherwise a missing or
        // expired entry is removed and the listener gets null.
        if (actual != null && listener != null) {
            listener?.onBannerInfo(actual)
        } else {
            storage.preferences.edit().remove(KEY_BANNER_INFO).remove(KEY_EXPIRE_DATE).apply()
            listener?.onBannerInfo(null)
        }

        // Fetches only once the cache-control time is reached; e.g. a stored time of 1000 with now
        // at 999 skips the network call.
        if (current >= storage.preferences.getLong(KEY_CACHE_CONTROL_DATE, 0L)) {
            loadPromoBanner(current)
        }
    }

    suspend fun loadPromoBanner(currentTime: Long) {
        // Without a provider location, a blank Location is sent, whose latitude and longitude are
        // 0.0.
        val location = sdk.locationProvider.invoke() ?: Location(LocationManager.PASSIVE_PROVIDER)
        val api = (sdk.getSdkComponent() as SdkComponent).clientApi
        val response = api.getPromoBanner(
            location.latitude,
            location.longitude,
            sdk.experiments[Constants.Experiment.CtaIntroScreen.rawValue] as String?
        )
        if (response.isSuccessful) {
            // OkHttp reports -1 when max-age is absent, so e.g. now at 5000 gives a next fetch
            // time of 4000, already passed.
            val maxAge = CacheControl.parse(response.headers()).maxAgeSeconds
            val date = response.headers().getDate("expires")
            // Without an Expires header the cache lasts the max-age window, as the fetch throttle does.
            val expire = date?.time ?: (currentTime + TimeUnit.SECONDS.toMillis(maxAge.toLong()))
            storage.preferences.edit().putLong(KEY_EXPIRE_DATE, expire).apply()
            val result = response.body()

            // The banner is stored with introScreen cleared, so later cache reads lack that field,
            // while this call's listener still gets the full body.
            storage.preferences
                .edit()
                .putString(
                    KEY_BANNER_INFO,
                    JsonConverter.instance.toJson(result
                        ?.copy(
                            introScreen = null
                        ))
                )
                .apply()

            // The next fetch is allowed after max-age seconds; e.g. max-age 60 at now 1000 gives
            // 61000.
            storage.preferences.edit().putLong(KEY_CACHE_CONTROL_DATE, currentTime + TimeUnit.SECONDS.toMillis(maxAge.toLong())).apply()
            // Without a listener the load is treated as failed.
            listener?.onBannerInfo(response.body()) ?: throw errorMapper.handle(response)
        } else {
            // A failed HTTP response is turned into an exception, which update catches and
            // retries.
            throw errorMapper.handle(response)
        }
    }

    /**
     * Removing all three keys means the next check treats the cache as expired and fetches at
     * once.
     */
    fun clearCache() {
        storage.preferences
            .edit()
            .remove(KEY_BANNER_INFO)
            .remove(KEY_EXPIRE_DATE)
            .remove(KEY_CACHE_CONTROL_DATE)
            .apply()
    }

    fun update() {
        if (sdk.isExperimentEnabled(Constants.Experiment.BannerInfo)) {
            // Cancels any earlier loop before starting a new one.
            updateJob?.cancel()
            updateJob = scope.scopes.launch {
                while (isActive) {
                    try {
                        // A null listener ends the job with no fetch and no retry.
                        listener ?: return@launch
                        checkAndRefresh()
                        break
                    } catch (e: Throwable) {
                        // Retry after a pause while the job is still active.
                        delay(30000L)
                    }
                }
            }
        } else {
            // With the experiment off, nothing is read or fetched and the listener gets null.
            listener?.onBannerInfo(null)
        }
    }

    /**
     * Preference keys shared by the check, load and clear steps.
     */
    private companion object {
        private const val KEY_BANNER_INFO = "KEY_BANNER_INFO"
        private const val KEY_EXPIRE_DATE = "KEY_EXPIRE_DATE"
        private const val KEY_CACHE_CONTROL_DATE = "KEY_CACHE_CONTROL_DATE"
    }

}
