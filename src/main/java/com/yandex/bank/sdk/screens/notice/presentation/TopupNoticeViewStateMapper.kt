/*
 * Copies the four display fields of a loaded notice (image, title, subtitle and button text) into
 * its view state. Other fields, such as the deeplink, are dropped.
 */
package com.yandex.bank.sdk.screens.notice.presentation

import entity.TopupNoticeState

import ui.TopupNoticeViewState

internal object TopupNoticeViewStateMapper : (TopupNoticeState) -> TopupNoticeViewState {

    override fun invoke(map: TopupNoticeState): TopupNoticeViewState {
        return TopupNoticeViewState(
            image = map.image,
            title = map.title,
            subtitle = map.subtitle,
            buttonText = map.buttonText
        )
    }
}
