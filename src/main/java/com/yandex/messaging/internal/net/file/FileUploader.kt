/*
 * Runs each upload on an IO coroutine: the public upload walks the requests in order, and the
 * private one reads a file's bytes whole through the content resolver, sends them through a
 * retrying API call and suspends until the server answers with the file's id or an error. An
 * IOException from any file stops the remaining files and goes to onFailed. Both callbacks are
 * called on the IO dispatcher's thread, and the returned disposable cancels the scope and, with
 * it, the network call in flight.
 */
package com.yandex.messaging.internal.net.file

import android.content.Context
import com.yandex.messaging.internal.entities.FileUploadResponseData
import com.yandex.messaging.internal.net.ApiCall
import com.yandex.messaging.internal.net.ApiError
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.view.attach.AttachInfo
import disposable.Disposable
import com.yandex.messaging.internal.net.execute
import files.UploadedFile
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import requests.UploadRequest
import okhttp3.Response as HttpResponse

/**
 * Uploads a message's files from the device to the server's file storage, one after another, each
 * under the message's id and its place among them; the callback hears the files with the ids the
 * server gave them, or the first failure.
 */
class FileUploader(private val context: Context, private val apiCalls: AuthorizedApiCalls) {

    /** Hears how an upload ended. */
    interface Callback {
        fun onUploaded(files: List<UploadedFile>)

        fun onFailed(error: IOException)
    }

    fun upload(requests: List<UploadRequest>, callback: Callback): Disposable {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val files = try {
                // mapIndexed suspends on each file before starting the next, so uploads never
                // overlap; a message "m1" with two files uploads them under "m1_0" and "m1_1".
                requests.mapIndexed { index, request -> upload(request, "${request.messageId}_$index") }
            } catch (e: IOException) {
                // Files that finished before the failure are not reported to the callback.
                callback.onFailed(e)
                return@launch
            }
            callback.onUploaded(files)
        }
        // Cancelling raises CancellationException, not IOException, so once the disposable is
        // disposed mid-upload neither callback runs.
        return Disposable { scope.cancel() }
    }

    private suspend fun upload(request: UploadRequest, uploadId: String): UploadedFile {
        // A null stream becomes FileNotFoundException, which is an IOException, so an unreadable
        // uri reaches onFailed like any other failure.
        val bytes = context.contentResolver.openInputStream(request.uri)?.use { it.readBytes() }
            ?: throw FileNotFoundException(request.uri.toString())
        val info = AttachInfo.of(context, request.uri, bytes.size.toLong())
        val body = bytes.toRequestBody(info.mimeType?.toMediaTypeOrNull())
        val fileId = suspendCancellableCoroutine<String?> { continuation ->
            val call = apiCalls.retrierFactory.create(object : ApiCall<FileUploadResponseData>() {
                // With uploadId "m1_0" the formatted path is "file_upload/m1_0".
                override fun buildRequest() = apiCalls.fileCallFactory.upload(String.format(UPLOAD_PATH, uploadId), HashMap()).setBody(body)

                override fun performRequest(response: HttpResponse) = execute(apiCalls.apiCallFactory, UPLOAD_PATH, FileUploadResponseData::class.java, response)

                override fun handleResponse(response: FileUploadResponseData) = continuation.resume(response.fileId)

                override fun handleError(error: ApiError): Boolean {
                    // A null id makes the elvis below throw, which ends the whole batch through
                    // onFailed.
                    continuation.resume(null)
                    return true
                }
            })
            // Cancelling the coroutine, for example by disposing the uploader, cancels the network
            // call too.
            continuation.invokeOnCancellation { call.cancel() }
        } ?: throw IOException("the server refused ${request.uri}")
        return UploadedFile(fileId, info)
    }

    private companion object {
        const val UPLOAD_PATH = "file_upload/%s"
    }
}
