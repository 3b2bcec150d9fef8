/*
 * Sends KYC photo submissions and multipart photo uploads through KycApi and turns each reply into
 * a Result<Unit>. Both methods fold the API result the same way: a failure passes through
 * unchanged, and a success goes through mapFailResponse, so a response carrying fail data still
 * ends as a failure. The idempotency token is always the first argument of the API call.
 */
package com.yandex.bank.feature.kyc.internal.data

import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.ext.safeApiCall
import com.yandex.bank.feature.kyc.internal.entities.KycPhotoType
import com.yandex.bank.feature.kyc.internal.network.KycApi
import com.yandex.bank.feature.kyc.internal.network.dto.LocationDto
import com.yandex.bank.feature.kyc.internal.network.dto.SubmitPhotoRequest
import geo.LatLng
import mapper.mapToType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

internal class KycRepository(
    private val api: KycApi,
) {

    suspend fun submitPhotos(
        applicationId: String,
        location: LatLng?,
        idempotencyToken: String,
    ) = safeApiCall {
        // LocationDto takes longitude before latitude, so a point at lat 55, lng 37 becomes
        // LocationDto(37, 55); a null location sends null.
        val locationDto = location?.let { LocationDto(it.lng, it.lat) }
        api.submitPhoto(idempotencyToken, SubmitPhotoRequest(applicationId, locationDto))
            .fold(
                onSuccess = { it.mapFailResponse() },
                onFailure = { Result.failure(it) },
            )
    }

    suspend fun uploadPhoto(
        type: KycPhotoType,
        file: File,
        applicationId: String,
        idempotencyToken: String,
    ): Result<Unit> {
        // The photo part streams the file body with the wildcard image media type and no file
        // name.
        val partPhoto = MultipartBody.Part.createFormData(
            "photo", null, file.asRequestBody(imageMediaType)
        )
        val partType = MultipartBody.Part.createFormData(
            "type", null, type.mapToType().toRequestBody()
        )
        val partApplicationId = MultipartBody.Part.createFormData(
            "application_id", null, applicationId.toRequestBody()
        )
        return safeApiCall {
            // Parts are passed in the order type, application id, photo, which must match the
            // parameter order of KycApi.uploadPhoto.
            api.uploadPhoto(
                idempotencyToken, partType, partApplicationId, partPhoto
            ).fold(
                onSuccess = { it.mapFailResponse() },
                onFailure = { Result.failure(it) },
            )
        }
    }

    // A response that carries fail data is turned into a failed result.
    private fun DataWithStatusResponse.mapFailResponse(): Result<Unit> =
        failData?.let {
            // Title, description, support URL and trace id are copied into the exception so
            // callers can show them from the failed result.
            Result.failure(FailDataException(it.title, it.description, it.supportUrl, it.traceId))
        } ?: Result.success(Unit)

    private companion object {
        // Parsed once and shared by every upload.
        val imageMediaType = "image/*".toMediaType()
    }
}
