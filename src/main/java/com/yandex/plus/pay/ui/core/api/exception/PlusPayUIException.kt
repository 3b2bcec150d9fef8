package com.yandex.plus.pay.ui.core.api.exception

/** A failure of the pay UI flow. */
public abstract class PlusPayUIException(message: String? = null, cause: Throwable? = null) : Exception(message, cause), android.os.Parcelable
