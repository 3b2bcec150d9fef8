/*
 * Holds the stories screen's load result, selected story index, close-button flag and agreement
 * callback.
 */
package com.yandex.bank.feature.stories.internal.screens

import resource.Resource
import storiesmodel.StoriesResponse

internal data class StoriesState(
    val stories: Resource<StoriesResponse> = Resource.Loading(),
    val storyIndex: Int = 0,
    val showCloseButton: Boolean = true,
    val agreementClickCallback: (String) -> Unit = {},
)
