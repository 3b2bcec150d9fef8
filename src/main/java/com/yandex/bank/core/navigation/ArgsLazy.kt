package com.yandex.bank.core.navigation

import android.os.Parcelable
import androidx.fragment.app.Fragment

/** The screen's params, read when first used. */
fun <T : Parcelable> Fragment.argsLazy(): Lazy<T> = lazyScreenParams()

/** The same, under the name the QR amount screen reads its params by. */
fun <T : Parcelable> Fragment.fragmentArgsLazy(): Lazy<T> = lazyScreenParams()
