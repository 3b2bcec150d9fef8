/*
 * Uploads a new avatar for a master account. It reads the image behind a content URI and scales
 * large files so the longer side is 1000 px. It then re-encodes the image as JPEG, sends it with
 * the account's master token and returns the new avatar URL. A missing account, a URI that cannot
 * be opened and a SecurityException all end as failures. Once an upload Result exists, successful
 * or not, the account is synchronized before that Result is returned.
 */
package com.yandex.passport.internal.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.core.accounts.AccountSynchronizer
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.UpdateAvatarRequest
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.withContext
import usecase.SuspendUseCase

class UpdateAvatarUseCase(
    private val context: Context,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val updateAvatarRequest: UpdateAvatarRequest,
    private val accountsRetriever: AccountsRetriever,
    private val accountSynchronizer: AccountSynchronizer
) : SuspendUseCase<UpdateAvatarUseCase.Params, Url2>(coroutineDispatchers.io) {

    data class Params(
        val uid: Uid,
        val url: Url2
    ) {
        override fun toString(): String {
            return "Params(uid=$uid, url=$url)"
        }
    }

    /**
     * Scaling depends on the encoded byte count, not on pixel size. For example, an 8 MiB
     * 4000x3000 photo becomes 1000x750, because (1000/4000)*3000 = 750.
     */
    private suspend fun resizeImage(imageBytes: ByteArray): ByteArray {
        val originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

        val resizedBitmap =
            if (imageBytes.size > MAX_IMAGE_BYTE_SIZE) {
                val desiredWidth: Int
                val desiredHeight: Int
                // A square image takes the else branch and becomes 1000x1000.
                if (originalBitmap.width > originalBitmap.height) {
                    desiredWidth = DESIRED_IMAGE_WIDTH
                    desiredHeight = ((desiredWidth.toFloat() / originalBitmap.width) * originalBitmap.height).toInt()
                } else {
                    desiredHeight = DESIRED_IMAGE_WIDTH
                    desiredWidth = ((desiredHeight.toFloat() / originalBitmap.height) * originalBitmap.width).toInt()
                }
                // With filter false, no bilinear filtering is applied while scaling.
                Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, false)
            } else {
                // Small images keep their size but are still re-encoded as JPEG below.
                originalBitmap
            }

        // Compression runs on the default dispatcher, separate from the reading and decoding done
        // on the caller's context.
        return withContext(coroutineDispatchers.default) {
            ByteArrayOutputStream().use {
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)
                // Both bitmaps are recycled once the JPEG is written; when no scaling happened,
                // both names refer to the same bitmap.
                originalBitmap.recycle()
                resizedBitmap.recycle()
                it.toByteArray()
            }
        }
    }

    override suspend fun run(params: Params): Result<Url2> {
        // The account is looked up before the file is touched, so an unknown uid never opens the
        // URI.
        val account = accountsRetriever.retrieve().masterAccount(params.uid)
            ?: return Result.failure(PassportAccountNotFoundException(params.uid))
        val result = try {
            withContext(coroutineDispatchers.background) {
                // A null stream makes the block yield null, which the elvis below turns into an
                // "Illegal url" IOException; use closes the stream after the upload finishes.
                context.contentResolver.openInputStream(params.url.toUri())?.use { input ->
                    val imageBytesArray = input.readBytes()
                    // The whole file is read into memory before any resizing.
                    val imageBytes = resizeImage(imageBytesArray)
                    val environment = account.uid.environment
                    val token = account.masterToken
                    updateAvatarRequest
                        .execute(UpdateAvatarRequest.Params(environment, token.value, imageBytes))
                        .map { Url2(url = it.avatarUrl) }
                }
            } ?: return Result.failure(IOException("Illegal url"))

        } catch (e: SecurityException) {
            // A SecurityException from the content resolver, such as missing read permission, is
            // wrapped as an IOException failure.
            return Result.failure(IOException(e))
        }
        // This is reached even when the upload Result is a failure, but not on the early returns
        // above.
        accountSynchronizer.synchronize(account.androidAccount, true)
        return result
    }

    private companion object {
        /**
         * The threshold is the encoded file size, 7 MiB = 7,340,032 bytes.
         */
        private const val MAX_IMAGE_BYTE_SIZE = 7 * 1024 * 1024
        /**
         * Despite its name, this is the target for whichever side is longer, width or height.
         */
        private const val DESIRED_IMAGE_WIDTH = 1_000
    }
}
