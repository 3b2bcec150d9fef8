/*
 * Turns the permission state into screen view state, mapping only the data inside the Resource
 * wrapper.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.presentation

import autopulls.AutoPullsState
import autopullsui.AutoPullsViewState
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ToolbarView
import common.map
import image.ImageModel
import imagestyle.ImageStyle
import resource.Resource

internal class AutoPullsViewStateMapper {
    fun mapToViewState(state: Resource<AutoPullsState>): Resource<AutoPullsViewState> = state.map {
        // The toolbar has no title. Its right part shows the header logo in toolbar style when a
        // logo is present, and nothing otherwise.
        AutoPullsViewState(
            toolbar = ToolbarView.ToolbarState(
                title = Text.Empty,
                rightPart = header.logo
                    ?.toImageModel { url -> ImageModel.Url(url, style = ImageStyle.Toolbar) }
                    ?.let(ToolbarView.ToolbarState.ToolbarRightPart::Image)
                    ?: ToolbarView.ToolbarState.ToolbarRightPart.None,
            ),
            content = when (permissions.isNotEmpty()) {
                // The header is the first list item, followed by the permissions in their stored
                // order.
                true -> AutoPullsViewState.Content(listOf(header) + permissions)
                // With no permissions, the screen shows the empty view with the state's error
                // value.
                false -> AutoPullsViewState.Empty(error)
            },
        )
    }
}
