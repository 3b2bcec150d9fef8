package com.yandex.bank.feature.stories.api

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/** The stories set [storiesId] to show; [source] tells the server where it is opened from. */
@Parcelize
data class StoriesScreensParams(
    val storiesId: String,
    val source: String?,
    val showCloseButton: Boolean = true
) : ScreenParams
