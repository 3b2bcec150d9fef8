/*
 * Open exception base carrying only a message and no cause.
 */
package com.yandex.plus.home.api.exception

open class PlusApiException(message: String?) : PlusHomeException(message, null)
