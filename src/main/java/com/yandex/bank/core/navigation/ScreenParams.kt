/*
 * Puts a screen's params into a bundle under one key and reads them back from a fragment's
 * arguments, as a nullable, required or lazy value. Every short-named reader below goes through
 * requireScreenParams, so all of them throw when the params are absent.
 */
package com.yandex.bank.core.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Arguments a screen is opened with; the router puts them in the fragment's arguments.
 */
interface ScreenParams : Parcelable

const val SCREEN_PARAMS_KEY = "screen_params"

fun ScreenParams.toBundle(): Bundle = Bundle().apply { putParcelable(SCREEN_PARAMS_KEY, this@toBundle) }

/**
 * The result is null when there are no arguments or no value under the key; the cast to T is not
 * checked here.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Parcelable> Fragment.getScreenParams(): T? = arguments?.getParcelable<Parcelable>(SCREEN_PARAMS_KEY) as T?

fun <T : Parcelable> Fragment.requireScreenParams(): T =
    requireNotNull(getScreenParams<T>()) { "${javaClass.simpleName} was opened without screen params" }

/**
 * NONE does no locking, so read it from one thread only; the first read throws if the arguments
 * have no params.
 */
fun <T : Parcelable> Fragment.lazyScreenParams(): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { requireScreenParams<T>() }

fun <T : Parcelable> Fragment.fragmentParams(): T = requireScreenParams()
fun <T : Parcelable> Fragment.screenParams(): T = requireScreenParams()
fun <T : Parcelable> Fragment.getArgs(): T = requireScreenParams()
fun <T : Parcelable> Fragment.screenArguments(): T = requireScreenParams()
fun <T : Parcelable> Fragment.lazyArguments(): Lazy<T> = lazyScreenParams()
fun <T : Parcelable> Fragment.readParams(): T = requireScreenParams()
fun <T : Parcelable> Fragment.lazyArgs(): Lazy<T> = lazyScreenParams()
fun <T : Parcelable> Fragment.requireArg(): T = requireScreenParams()
