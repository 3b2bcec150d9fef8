/*
 * Holds the pending display state of a plaque badge and, on commit, turns it into a
 * TabletPlaqueModel sent to the presenter's listener. activate, enable, disable and reset only
 * flip the active and manual flags. commit reads those flags inside a coroutine launched on the
 * presenter's scope, so it sees their values at the time the coroutine runs. An inactive
 * transaction yields a default model built from empty user data, while an active one maps the
 * presenter's current badge data.
 */
package com.yandex.plus.home.plaque

import badge.BadgeData
import badge.BadgeDisplayState
import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.home.badge.api.BadgeDisplayMode
import com.yandex.plus.home.badge.widget.BasePlusBadgePresenter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.yandex.taxi.plaque.api.models.PlaqueModel
import usermapping.UserDataMapper

internal class PlaqueTransaction(
    private val presenter: PlusPlaqueBadgePresenter
) : BadgeDisplayState.Transaction {

    private var active: Boolean = false

    private var manual: Boolean = false

    /**
     * Copies presenter.isManual only here. enable does not update it, so the dimmed state follows
     * the last activate or reset.
     */
    override fun activate() = apply {
        active = true
        manual = presenter.isManual
    }

    override fun disable() = apply {
        active = false
    }

    override fun enable() = apply {
        active = true
    }

    override fun reset() = apply {
        active = false
        manual = false
    }

    override fun commit() {
        presenter.scope.launch {
            val model: PlaqueModel.TabletPlaqueModel? = if (!active) {
                // Not active: show the badge built from empty user data.
                presenter.userDataStore?.update(BadgeDisplayMode.MANUAL, BasePlusBadgePresenter.EMPTY_USER_DATA)
                val userData = BasePlusBadgePresenter.EMPTY_USER_DATA
                val balanceBadge = presenter.badgeMapper.createBalanceBadge(userData.balance, null)
                val position: PlusBadgeInnerViewsPosition? = if (userData.isPlus) {
                    TabletBadgeMapper.defaultPosition
                } else {
                    null
                }
                val glyphBadge = position?.let {
                    presenter.badgeMapper.createGlyphBadge(it)
                }
                val badges = presenter.badgeMapper.orderBadges(
                    balanceBadge = balanceBadge,
                    glyphBadge = glyphBadge,
                    position = position
                )
                presenter.badgeMapper.buildPlaqueModel(
                    badges = badges,
                    balance = userData.balance,
                    gradient = presenter.badgeMapper.getDefaultGradient(),
                    lottieClip = null,
                    graphic = null
                )
            } else {
                // Missing badge data, or data that fails isValid, gives a null model, and the
                // listener is then not called. A missing amount is saved as 0.0 before mapping.
                presenter.badgeData?.takeIf(BadgeData::isValid)?.let { badgeData: BadgeData ->
                    presenter.badgeAmountPreferences.saveAmount(badgeData.amount ?: 0.0)
                    // The mapping runs on the IO dispatcher, and its result returns to the scope's
                    // context before the listener is called.
                    withContext(presenter.ioDispatcher) {
                        presenter.badgeMapper.mapBadgeDataToTablet(
                            badgeData = badgeData,
                            userData = UserDataMapper.toUserData(badgeData, presenter.userDataStore, presenter.fallbackTitle),
                            isDimmed = manual
                        )
                    }
                }
            }

            if (model != null) {
                presenter.listener?.onPlaqueModel(model)
            }
        }
    }
}
