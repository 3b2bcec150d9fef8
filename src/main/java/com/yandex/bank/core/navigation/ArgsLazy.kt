package com.yandex.bank.core.navigation

import android.os.Parcelable
import androidx.fragment.app.Fragment

/** The screen's params, read when first used. */
fun <T : Parcelable> Fragment.argsLazy(): Lazy<T> = lazyScreenParams()
