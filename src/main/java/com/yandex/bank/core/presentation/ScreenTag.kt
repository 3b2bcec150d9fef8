package com.yandex.bank.core.presentation

import android.view.View
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.yandex.mobile.gasstations.R

/**
 * The tag of the screen fragment whose root this view is (set by BaseMvvmFragment).
 */
val View.screenTag: Any?
    get() = getTag(R.id.bank_sdk_screen_tag_id)

/**
 * A flow that always holds this value.
 */
fun <T> T.toStateFlow(): StateFlow<T> = MutableStateFlow(this)
