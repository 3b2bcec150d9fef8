/*
 * Describes one badge as the backend sends it, with themed colours, an icon, a link and the
 * placement of its inner views, and nearly every field nullable.
 */
package com.yandex.plus.core.data.badge

import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage

/** The badge of one place as the backend describes it. */
public data class Badge(
    val text: String?,
    val backgroundIsCustomized: Boolean?,
    val icon: PlusThemedImage?,
    val textColor: PlusThemedColor<PlusColor.Color>?,
    val backgroundColor: PlusThemedColor<PlusColor>?,
    val link: String?,
    val showNotification: Boolean,
    val plusIconPosition: InnerViewsPosition?,
    val counterPosition: InnerViewsPosition?,
) {
    /**
     * Serves both plusIconPosition and counterPosition.
     */
    public enum class InnerViewsPosition { LEFT, RIGHT }
}
