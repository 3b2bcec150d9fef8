package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.DiskInfo
import okhttp3.Response

/** get_disk_info: the size of the user's disk and the space left on it. */
class GetDiskInfoRequest(private val apiCalls: AuthorizedApiCalls, private val callback: (DiskInfo) -> Unit) : ApiCall<DiskInfo>() {
    override fun buildRequest(): Request.RequestBuilder = apiCalls.apiCallFactory.request(METHOD, Params())

    override fun performRequest(response: Response): ApiResponse<DiskInfo> =
        execute(apiCalls.apiCallFactory, METHOD, DiskInfo::class.java, response)

    override fun handleResponse(response: DiskInfo) = callback(response)

    /** The call asks about the caller's own disk: it takes no parameters. */
    class Params

    private companion object {
        const val METHOD = "get_disk_info"
    }
}
