package com.yandex.plus.core.view

import kotlinx.coroutines.CoroutineDispatcher

/** Runs the SDK's view animations on [dispatcher]. */
class ViewAnimator(private val dispatcher: CoroutineDispatcher)
