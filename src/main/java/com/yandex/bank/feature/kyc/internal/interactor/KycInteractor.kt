/*
 * Prepares a captured photo file for KYC upload and forwards submissions to KycRepository.
 * uploadPhoto works on the IO dispatcher. It first reads only the image bounds to choose a
 * power-of-two sample size, then decodes the downsampled bitmap. Next it rotates the bitmap by the
 * EXIF angle and scales it to fit the remote-config limits, and overwrites the same file as JPEG.
 * After that it reports an analytics event with the file size and type and uploads the file. An
 * exception during preparation becomes a failed Result, and nothing is uploaded.
 */
package com.yandex.bank.feature.kyc.internal.interactor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.feature.kyc.internal.data.KycRepository
import com.yandex.bank.feature.kyc.internal.entities.KycPhotoType
import config.RemoteConfig
import coroutines.AppCoroutineScopes
import geo.LatLng
import kotlinx.coroutines.withContext
import mapper.mapToType
import storage.LocalSaver
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

internal class KycInteractor(
    val scopes: AppCoroutineScopes,
    val repository: KycRepository,
    val localSaver: LocalSaver,
    val remoteConfig: RemoteConfig,
    val analyticsReporter: AppAnalyticsReporter
) {

    /**
     * Doubles the sample size while both halved sides still reach their limits. Example: an
     * oriented 4000x3000 image with 1000x1000 limits gives halves 2000x1500; at 1 both pass, so it
     * becomes 2; at 2 the height gives 750 < 1000, so it stops at 2, which decodes about
     * 2000x1500. A non-positive limit falls back to the decoded bound.
     */
    private fun calculateSampleOptions(file: File): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(file.absolutePath, options)
        var sampleSize = 1
        val (actualWidth, actualHeight) = getOrientedSize(file, options)
        // Reset here so the same options object can later decode real pixels.
        options.inJustDecodeBounds = false
        val outWidth =
            if (remoteConfig.maxWidth > 0) remoteConfig.maxWidth else options.outWidth
        val outHeight =
            if (remoteConfig.maxHeight > 0) remoteConfig.maxHeight else options.outHeight
        if (actualHeight > outHeight || actualWidth > outWidth) {
            val halfHeight = actualHeight / 2
            val halfWidth = actualWidth / 2
            while (halfHeight / sampleSize >= outHeight && halfWidth / sampleSize >= outWidth) {
                sampleSize *= 2
            }
        }
        options.inSampleSize = sampleSize
        return options
    }

    private fun getOrientedSize(
        file: File,
        options: BitmapFactory.Options
    ): Pair<Int, Int> {
        val orientation = ExifInterface(file).rotationDegrees
        // A 90 or 270 degree rotation swaps the sides, so the limits are compared with the size as
        // displayed.
        return if (orientation == 90 || orientation == 270) {
            options.outHeight to options.outWidth
        } else {
            options.outWidth to options.outHeight
        }
    }

    private fun rotateAndScale(
        originalBitmap: Bitmap,
        file: File,
        options: BitmapFactory.Options
    ): Bitmap {
        // After the real decode, options hold the sampled bitmap's size, so these sides are
        // already downsampled.
        val (actualWidth, actualHeight) = getOrientedSize(file, options)
        val matrix = Matrix()
        val orientation = ExifInterface(file).rotationDegrees
        matrix.postRotate(orientation.toFloat())
        val outWidth =
            if (remoteConfig.maxWidth > 0) remoteConfig.maxWidth else options.outWidth
        val outHeight =
            if (remoteConfig.maxHeight > 0) remoteConfig.maxHeight else options.outHeight
        val wRatio = outWidth.toFloat() / actualWidth.toFloat()
        val hRatio = outHeight.toFloat() / actualHeight.toFloat()
        // Uniform scale capped at 1, so the image is never enlarged. Continuing the example,
        // 2000x1500 with 1000x1000 limits gives ratios 0.5 and about 0.67, so the scale is 0.5 and
        // the output is 1000x750.
        val scale = minOf(wRatio, hRatio, 1f)
        matrix.postScale(scale, scale)
        // Passing true filters the pixels while the matrix is applied.
        return Bitmap.createBitmap(
            originalBitmap,
            0,
            0,
            originalBitmap.width,
            originalBitmap.height,
            matrix,
            true
        )
    }

    /**
     * Passes the call through unchanged; no image work is needed for submission.
     */
    suspend fun submitPhotos(
        applicationId: String,
        location: LatLng?,
        idempotencyToken: String,
    ) = repository.submitPhotos(
        applicationId, location, idempotencyToken
    )

    /**
     * Decoding, EXIF reads and file writes block, so they run on the IO dispatcher.
     */
    suspend fun uploadPhoto(
        type: KycPhotoType,
        file: File,
        applicationId: String,
        idempotencyToken: String,
    ) = withContext(scopes.dispatchers.io) {
        // Any exception from decoding, EXIF or writing is caught here and returned as a failure
        // without calling the repository.
        return@withContext runCatching {
            val filePath = file.absolutePath

            val options = calculateSampleOptions(file)

            val originalBitmap = BitmapFactory.decodeFile(
                filePath, options
            )
            val rotated = rotateAndScale(originalBitmap, file, options)

            // The source bitmap is released as soon as the transformed copy exists, so only one
            // large bitmap stays in memory.
            originalBitmap.recycle()

            // The input file is overwritten in place, and the configured quality is clamped to the
            // 0..100 range that compress accepts.
            BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                rotated.compress(
                    Bitmap.CompressFormat.JPEG,
                    remoteConfig.jpegQuality.coerceIn(0, 100),
                    outputStream
                )
                rotated.recycle()
            }

            // A fresh File for the same path, so length() reports the rewritten JPEG's size.
            File(filePath)
        }
            .fold(
                onSuccess = { photo ->
                    val fileSize = photo.length().toInt()

                    val photoType = type.mapToType()
                    val attributes = LinkedHashMap<String, Any>(2)
                    attributes["file_size"] = fileSize
                    attributes["photo_type"] = photoType
                    analyticsReporter.reporter.reportEvent("kyc_online.photo.upload.initiated", attributes)

                    if (remoteConfig.localSaveEnabled) {
                        type.mapToType()
                    }

                    repository.uploadPhoto(type, photo, applicationId, idempotencyToken)
                },
                onFailure = { Result.failure(it) }
            )
    }
}
