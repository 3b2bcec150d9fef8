package com.yandex.bank.core.common.data.network.adapters

import com.squareup.moshi.JsonQualifier

/**
 * Marks a String property that holds a JSON value as its raw text (see RawJsonStringJsonAdapter).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class RawJsonString
