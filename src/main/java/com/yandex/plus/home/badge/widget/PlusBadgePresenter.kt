/*
 * Concrete presenter whose transactions store a data step and a notification step as lambdas and
 * run them together on the presenter scope at commit. It starts with a no-op view, so view calls
 * made before a real view is attached do nothing. In AUTO the data step maps BadgeData to display
 * data, pushes content, glyph position, colors, title, visibility and link to the view, saves the
 * amount and, when attached, hands the data to the renderer. The notification step shows an image,
 * a counter or nothing. applyBadge reports clicks through the renderer's sender.
 */
package com.yandex.plus.home.badge.widget

import action.PlusAction
import android.content.Context
import badgemapper.mapToBadgeDisplayData
import badgeview.BadgeDataListener
import badgeview.BadgeDisplayData
import badgeview.BadgeView
import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.home.badge.BadgeAmountPreferences
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.badge.BadgePresenter
import com.yandex.plus.home.badge.api.BadgeDisplayMode
import converter.ActionConverter
import imageloader.ImageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import badgeview.BadgeView as PlusBadgeView
import router.ActionRouter
import strings.StringsResolver
import com.yandex.plus.home.analytics.evgen.EvgenAnalytics

class PlusBadgePresenter internal constructor(
    ctx: Context,
    badgeDataInteractor: BadgeDataInteractor,
    @JvmField val badgeAmountPreferences: BadgeAmountPreferences,
    imageLoader: ImageLoader,
    actionRouter: ActionRouter,
    actionConverter: ActionConverter<String, PlusAction>,
    @JvmField val userDataListener: BadgeDataListener?,
    stringsResolver: StringsResolver,
    userId: String,
    @JvmField val badgeViewPositionResolver: BadgeViewPositionResolver,
    @JvmField val badgeRenderer: PlusBadgeRenderer,
    mainDispatcher: CoroutineDispatcher,
) : BasePlusBadgePresenter<PlusBadgeView>(
    ctx,
    // No-op view until a real one is attached via onAttach
    object : PlusBadgeView {
        override fun setAmount(amount: Double, isEnabled: Boolean) {}

        override fun setColor(color: PlusThemedColor<PlusColor>?) {}

        override fun setNotification(notification: BadgeView.Notification?) {}

        override fun setGlyphPosition(glyphPosition: PlusBadgeInnerViewsPosition) {}

        override fun setTextData(text: String, isEnabled: Boolean) {}

        override fun hideNotification() {}

        override fun setTextColor(color: PlusThemedColor<PlusColor.Color>?) {}

        override fun setTitle(title: String?) {}

        override fun setVisible(isVisible: Boolean) {}

        override fun updateClickLink(link: String?) {}
    },
    badgeDataInteractor, imageLoader, actionRouter, actionConverter, userDataListener, stringsResolver, userId, mainDispatcher
) {

    // Does nothing without badge data. The image follows the theme; isManualMode is true only for
    // MANUAL. For action type, host handling wins, then AUTO gives Link, else Nothing; for example
    // AUTO with a listener gives HostAction.
    override fun applyBadge(isHandledByHost: Boolean, amount: String) {
        val data = this.badgeData ?: return
        val image = if (isDarkTheme) data.image?.dark else data.image?.light
        badgeRenderer.sender.send(
            plusSdkBadgeId = data.id,
            plusSdkImage = image,
            amount = amount,
            isManualMode = displayMode == BadgeDisplayMode.MANUAL,
            actionType = when {
                isHandledByHost -> EvgenAnalytics.ActionType.HostAction
                displayMode == BadgeDisplayMode.AUTO -> EvgenAnalytics.ActionType.Link
                else -> EvgenAnalytics.ActionType.Nothing
            }
        )
    }

    // Each call returns a fresh transaction. A later with* call replaces the earlier lambda in the
    // same slot, so withUserData after withBadgeData leaves only the user-data step.
    override fun startTransaction(): BadgePresenter.Transaction {
        return object : BadgePresenter.Transaction {
            /**
             * Slot for the data step; commit skips a slot that is still null, as it does for the
             * notification slot below.
             */
            private var dataAction: (() -> Unit)? = null
            private var notificationAction: (() -> Unit)? = null

            /**
             * The listener is told MANUAL whatever the current mode. The renderer still gets badge
             * data when a view is attached and data exists.
             */
            override fun withUserData(): BadgePresenter.Transaction {
                dataAction = {
                    val userData = EMPTY_USER_DATA
                    userDataListener?.showUserData(BadgeDisplayMode.MANUAL, userData)
                    view.setTextData(text = userData.text, isEnabled = userData.isEnabled)
                    view.setGlyphPosition(badgeViewPositionResolver.resolve(userData))
                    if (isViewAttached) {
                        badgeData?.let { badgeRenderer.render(it, isDarkTheme, displayMode) }
                    }
                }
                return this
            }

            /**
             * Hides the notification when there is no badge data.
             */
            override fun withBadgeNotification(): BadgePresenter.Transaction {
                notificationAction = {
                    badgeData?.let { data ->
                        val displayData = data.mapToBadgeDisplayData(userDataListener, fallbackTitle)

                        // A position from the data wins; otherwise the notification goes opposite
                        // the resolved glyph position: LEFT gives RIGHT, any other value gives
                        // LEFT.
                        val position = data.notificationPosition ?: run {
                            val badgeDisplayPosition = badgeViewPositionResolver.resolve(displayData)
                            /* Badge is placed to the left */
                            if (badgeDisplayPosition == PlusBadgeInnerViewsPosition.LEFT) {
                                PlusBadgeInnerViewsPosition.RIGHT
                            } else {
                                PlusBadgeInnerViewsPosition.LEFT
                            }
                        }
                        val imageSet = data.image
                        // An image needs a light or dark variant plus enabled notifications.
                        // Failing that, a visible counter with notifications enabled shows its
                        // count as text (count 3 shows "3"); otherwise it is hidden. With
                        // notifications disabled it is always hidden.
                        if (imageSet != null && (imageSet.light != null || imageSet.dark != null) && notificationsEnabled) {
                            view.setNotification(BadgeView.Notification.Image(imageSet, position))
                        } else {
                            val counter = data.counter
                            if (counter.isVisible && notificationsEnabled) {
                                view.setNotification(BadgeView.Notification.Text(counter.count.toString(), position))
                            } else {
                                view.hideNotification()
                            }
                        }
                    } ?: view.hideNotification()
                }
                return this
            }

            override fun withBadgeData(): BadgePresenter.Transaction {
                dataAction = {
                    badgeData?.let { data ->
                        val displayData = data.mapToBadgeDisplayData(userDataListener, fallbackTitle)
                        // Display data of any other kind sets no content here but still gets
                        // position, colors, title, visibility and link.
                        if (displayData is BadgeDisplayData.Amount) {
                            badgeAmountPreferences.preferences.getFloat(
                                "com.yandex.plus.home.badge.preferences.BadgeAmountPreferences.FIELD_LAST_SHOWN_FLOAT_AMOUNT_IN_PLUS_HOME",
                                0.0f
                            )
                            view.setAmount(displayData.amount, displayData.isEnabled)
                        } else if (displayData is BadgeDisplayData.Text) {
                            view.setTextData(text = displayData.text, isEnabled = displayData.isEnabled)
                        }

                        // A glyph position from the data wins over the resolver.
                        val glyphPosition = data.glyphPosition ?: badgeViewPositionResolver.resolve(displayData)
                        view.setGlyphPosition(glyphPosition)

                        view.setColor(data.color)
                        view.setTextColor(data.textColor)
                        view.setTitle(data.title)
                        view.setVisible(data.visible)
                        view.updateClickLink(data.link)
                        // A missing amount is saved as 0.0.
                        badgeAmountPreferences.saveAmount(data.amount ?: 0.0)
                        // Checking for an attached view keeps the renderer out of the no-op view
                        // phase.
                        if (isViewAttached) {
                            badgeRenderer.render(data, isDarkTheme, displayMode)
                        }
                    }
                }
                return this
            }

            /**
             * In user mode the notification is always hidden.
             */
            override fun withUserNotification(): BadgePresenter.Transaction {
                notificationAction = {
                    view.hideNotification()
                }
                return this
            }

            /**
             * Nothing reaches the view until commit. The data step runs before the notification
             * step in one coroutine on the scope's dispatcher, so the effects may land after
             * commit returns.
             */
            override fun commit() {
                scope.launch {
                    dataAction?.invoke()
                    notificationAction?.invoke()
                }
            }
        }
    }
}
