/*
 * Uploads a voice recording body to voice_upload/<uploadId> through the file call factory, with a
 * recognized flag as its one param, and hands the parsed FileUploadResponseData to the callback.
 * It is only an ApiCall and sends nothing until something runs it.
 */
package com.yandex.messaging.internal.net

import okhttp3.Response as HttpResponse
import okhttp3.RequestBody
import com.yandex.messaging.internal.entities.FileUploadResponseData

class UploadVoiceFileCall(
    private val calls: AuthorizedApiCalls,
    private val uploadId: String,
    private val body: RequestBody,
    private val recognized: Boolean,
    private val callback: AuthorizedApiCalls.Callback2<FileUploadResponseData>
) : ApiCall<FileUploadResponseData>() {

    override fun performRequest(response: HttpResponse): ApiResponse<FileUploadResponseData> =
        execute(calls.apiCallFactory, "voice_upload/%s", FileUploadResponseData::class.java, response)

    override fun handleResponse(response: FileUploadResponseData) {
        callback.onResult(response)
    }

    override fun buildRequest(): Request.RequestBuilder =
        calls.fileCallFactory.upload(
            java.lang.String.format("voice_upload/%s", uploadId),
            object : HashMap<String, String>() {
                // The map holds a single entry, recognized, whose value is "true" or "false" from
                // Boolean.toString.
                init {
                    put("recognized", java.lang.Boolean.toString(recognized))
                }
            }
        ).setBody(body)
}
