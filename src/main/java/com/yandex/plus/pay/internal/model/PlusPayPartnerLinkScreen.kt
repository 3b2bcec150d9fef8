/*
 * Describes a partner link screen as immutable data with every field non-null: a redirect URL, a
 * title and subtitle, and two buttons, each with its own nested type.
 */
package com.yandex.plus.pay.internal.model

import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage

public data class PlusPayPartnerLinkScreen(
    val partnerRedirectUrl: String,
    val screenParams: ScreenParams,
    val linkAccountsButtonParams: LinkAccountsButtonParams,
    val skipButtonParams: SkipButtonParams
) {

    public data class ScreenParams(
        val title: String,
        val subtitle: String
    )

    /**
     * Only this button carries styling, with themed colors and a themed icon, while the skip
     * button holds text alone.
     */
    public data class LinkAccountsButtonParams(
        val text: String,
        val textColor: PlusThemedColor<PlusColor>,
        val backgroundColor: PlusThemedColor<PlusColor>,
        val iconUrl: PlusThemedImage
    )

    public data class SkipButtonParams(
        val text: String
    )
}
