/*
 * Groups the mappers for the plus card's sections. Each one is built lazily, only on first read,
 * from the single color mapper passed to the constructor.
 */
package com.yandex.plus.home.graphql.panel.mappers.section

import base.BaseMapper
import colors.ColorMapper
import sections.FamilySectionMapper
import sections.MissionSectionMapper
import sections.NotPlusSectionMapper
import sections.PlusSectionMapper
import sections.PromoMiniSectionMapper
import sections.PromoSectionMapper
import sections.RedAlertSectionMapper
import sections.StatusAndFamilySectionMapper
import sections.StatusSectionMapper

internal class PlusCardSectionMapper(colorMapper: ColorMapper) : BaseMapper() {
    /**
     * Kotlin's default lazy is synchronized, so even concurrent first reads create one instance.
     * The same holds for every mapper below, and untouched ones are never built.
     */
    val redAlertMapper by lazy { RedAlertSectionMapper(colorMapper = colorMapper) }
    val plusMapper by lazy { PlusSectionMapper(colorMapper = colorMapper) }
    val notPlusMapper by lazy { NotPlusSectionMapper(colorMapper = colorMapper) }
    val statusMapper by lazy { StatusSectionMapper(colorMapper = colorMapper) }
    val promoMapper by lazy { PromoSectionMapper(colorMapper = colorMapper) }
    val promoMiniMapper by lazy { PromoMiniSectionMapper(colorMapper = colorMapper) }
    val familyMapper by lazy { FamilySectionMapper(colorMapper = colorMapper) }
    val statusAndFamilyMapper by lazy { StatusAndFamilySectionMapper(colorMapper = colorMapper) }
    val missionMapper by lazy { MissionSectionMapper(colorMapper = colorMapper) }
}
