/*
 * Wraps CarInfoApi with a Retrofit client built once per instance and turns each reply into either
 * its payload or a thrown CarInfoApiError. addCar and searchCar treat a reply as failed when its
 * status is not 2xx or the data they need is null. They then pass it to toCarApiError, which picks
 * the error type by status code.
 */
package ru.elranor.android.sdk.navigator.data.network.carinfo

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.OkHttpClient

import ru.elranor.android.sdk.navigator.data.network.ConverterFactory

import ru.elranor.android.sdk.navigator.data.local.JsonConverter

internal class CarInfoApiService {

    private val carInfoApi: CarInfoApi

    init {
        // A fresh default OkHttpClient, not TankerClientApiFactory.client, which
        // BusinessAccountManager uses.
        val okHttpBuilder = OkHttpClient.Builder()
        carInfoApi = Retrofit.Builder()
            .baseUrl(CarInfoApi.Constants.BASE_URL)
            .client(okHttpBuilder.build())
            .addConverterFactory(ConverterFactory())
            .addConverterFactory(GsonConverterFactory.create( JsonConverter.GSON ))
            .build()
            .create(CarInfoApi::class.java)
    }

    /**
     * Maps a status code to an error, for example 409 to CarAlreadyAdded. An unlisted code such as
     * 500, or a 200 reply with a null body, becomes UnknownError with the HTTP reason phrase.
     */
    private fun <T>toCarApiError(response: Response<T>): CarInfoApiError {
        return when(response.code()){
            401 -> {
                CarInfoApiError.AuthError
            }
            404 -> {
                CarInfoApiError.ResourceNotFound
            }
            406 -> {
                CarInfoApiError.InvalidInput
            }
            429 -> {
                CarInfoApiError.TooManyRequests
            }
            408 -> {
                CarInfoApiError.DataNotReady
            }
            409 -> {
                CarInfoApiError.CarAlreadyAdded
            }
            else -> {
                CarInfoApiError.UnknownError(response.message())
            }
        }
    }

    suspend fun addCar(token: String, vinId: String): AddCarResponse {
        val response = carInfoApi.addCar(
            token = token,
            vinId = vinId
        )
        val responseData = response.body()
        if (response.isSuccessful && responseData != null){
            return responseData
        } else {
            throw toCarApiError(response)
        }
    }

    suspend fun searchCar(token: String, number: String): CarInfoModel {
        val response = carInfoApi.searchCar(
            token = token,
            carNumber = number
        )
        // Only the carInfo part is returned, so a successful reply whose body or carInfo is null
        // is thrown as an error as well.
        val responseData = response.body()?.carInfo
        if (response.isSuccessful && responseData != null){
            return responseData
        } else {
            throw toCarApiError(response)
        }
    }
}
