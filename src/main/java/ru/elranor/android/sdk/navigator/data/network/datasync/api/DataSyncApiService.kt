/*
 * Wraps DataSyncApi so that each call adds the "OAuth " prefix to the token and throws a
 * DataSyncError for any unsuccessful status. The Retrofit proxy is built on first use and cached
 * together with its base URL. A later call made after the datasync.url property has changed
 * rebuilds the proxy, and every rebuild reuses the one OkHttpClient. Calls that return data unwrap
 * the body with !!, so a successful response with no body throws NullPointerException.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.api

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.elranor.android.sdk.navigator.data.network.ConverterFactory

import okhttp3.OkHttpClient

import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.DataSync

internal class DataSyncApiService {

    private val okHttpClient = OkHttpClient.Builder().build()
    /**
     * Pairs the base URL with the proxy built for it, and stays null until the first request.
     */
    private var built: Pair<String, DataSyncApi>? = null

    // The system property datasync.url, read at each call, points it at another server (this machine's stand-in).
    private val api: DataSyncApi
        get() {
            val baseUrl = System.getProperty("datasync.url") ?: "https://cloud-api.yandex.net/v1/data/app/databases/"
            // Returns the cached proxy only while its URL equals the current one. Otherwise it
            // falls through, builds a new proxy and replaces built.
            built?.takeIf { it.first == baseUrl }?.let { return it.second }
            // Retrofit offers each type to converters in the order they are added, so
            // ConverterFactory gets first chance and Gson handles whatever it declines.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(JsonConverter.GSON))
                .build()
                .create(DataSyncApi::class.java)
                .also { built = baseUrl to it }
        }

    // The token is sent with the "OAuth " prefix.
    suspend fun createTable(
        token: String,
        tableName: String
    ): Response<Unit> {
        val response = api.createTable(
            token = "OAuth $token",
            tableName = tableName
        )
        // On success the whole Response is returned. Any other status is thrown, so a 409, for
        // example, surfaces as CarAlreadyAdded.
        return response.takeIf { it.isSuccessful } ?: throw response.mapError()
    }

    suspend fun getRevision(
        token: String,
        tableName: String,
        collectionId: String
    ): DataSync.Response {
        val response = api.getRevision(
            token = "OAuth $token",
            tableName = tableName,
            collectionId = collectionId
        )
        // The status is checked before the body is read, so an error status throws DataSyncError
        // rather than hitting the !! unwrap.
        return (response.takeIf { it.isSuccessful } ?: throw response.mapError()).body()!!
    }

    suspend fun getTableDeltas(
        token: String,
        revision: Int,
        tableName: String,
    ): DataSync.TableDeltasInfo {
        val response = api.getTableDeltas(
            token = "OAuth $token",
            tableName = tableName,
            revision = revision
        )
        return (response.takeIf { it.isSuccessful } ?: throw response.mapError()).body()!!
    }

    // The token is sent with the "OAuth " prefix.
    suspend fun change(
        token: String,
        tableName: String,
        revision: Int,
        body: DataSync.ChangeRequest,
    ): Response<Unit> {
        val response = api.change(
            token = "OAuth $token",
            revision = revision,
            tableName = tableName,
            changes = body
        )
        return response.takeIf { it.isSuccessful } ?: throw response.mapError()
    }

    /**
     * Maps HTTP status codes to DataSyncError cases. Any unlisted code, such as 500, becomes
     * UnknownError carrying the response's status message.
     */
    fun Response<*>.mapError(): DataSyncError =
        when (code()) {
            401 -> DataSyncError.AuthError
            404 -> DataSyncError.ResourceNotFound
            406 -> DataSyncError.InvalidInput
            408 -> DataSyncError.DataNotReady
            409 -> DataSyncError.CarAlreadyAdded
            429 -> DataSyncError.TooManyRequests
            else -> DataSyncError.UnknownError(message())
        }

}
