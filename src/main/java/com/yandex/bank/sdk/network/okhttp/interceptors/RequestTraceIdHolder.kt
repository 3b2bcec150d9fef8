package com.yandex.bank.sdk.network.okhttp.interceptors

import request.RequestContext
import java.util.Collections

/** The trace id the server gave each call in flight, by its request's context. */
internal class RequestTraceIdHolder :
    MutableMap<RequestContext?, RequestTraceIdHolder.TraceId> by Collections.synchronizedMap(HashMap()) {

    data class TraceId(val traceId: String?)
}
