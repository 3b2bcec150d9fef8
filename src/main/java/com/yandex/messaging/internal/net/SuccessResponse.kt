package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.net.ApiResponse

/** A method's answer that carries its data. */
class SuccessResponse<T>(val response: T) : ApiResponse<T>()
