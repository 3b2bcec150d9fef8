/*
 * Keeps the panel's section mappers and builds each one lazily on first read. All of them share
 * the same color mapper. The daily mapper also gets the progress mapper.
 */
package com.yandex.plus.home.graphql.panel

import colors.ColorMapper
import com.yandex.plus.home.graphql.panel.mappers.section.PlusCardSectionMapper
import daily.DailySectionMapper
import sections.ProgressMapper

internal class PanelMapper(
    private val colorMapper: ColorMapper,
    progressMapper: ProgressMapper,
    withDailySectionFeature: Boolean,
) {
    val plusCardMapper by lazy {
        PlusCardSectionMapper(
            colorMapper = colorMapper
        )
    }
    /**
     * The progress mapper comes from a constructor parameter rather than a field, so only this
     * lazy lambda holds on to it.
     */
    val dailyMapper by lazy {
        DailySectionMapper(
            colorMapper = colorMapper,
            progressMapper = progressMapper
        )
    }
}
