/*
 * Drives a badge view from a per-user stream of badge data, turning each change into a view update
 * through transactions that subclasses build in startTransaction. On attach it asks the repository
 * for fresh data, starts collecting, and stores and renders each distinct BadgeData. The display
 * mode picks badge-driven data and notification (AUTO) or user data with the user notification
 * (any other mode), and it also decides whether a click is routed as an action. The fields
 * collectJob, badgeData, isDarkTheme, notificationsEnabled and displayMode are shared state that
 * render and subclass transactions read.
 */
package com.yandex.plus.home.badge.widget

import action.PlusAction
import android.content.Context
import android.widget.ImageView
import badgeview.BadgeDataListener
import badgeview.BadgeDisplayData
import badgeview.BadgeView
import com.yandex.plus.home.badge.BadgeData
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.badge.BadgePresenter
import com.yandex.plus.home.badge.api.BadgeDisplayMode
import com.yandex.plus.home.common.utils.collectInScope
import converter.ActionConverter
import imageloader.ImageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import mvp.BasePresenter
import com.yandex.plus.home.navigation.NavigationReason
import router.ActionRouter
import ru.yandex.mobile.gasstations.R
import strings.StringsResolver

abstract class BasePlusBadgePresenter<V : BadgeView>(
    ctx: Context,
    view: V,
    @JvmField val badgeDataInteractor: BadgeDataInteractor,
    @JvmField val imageLoader: ImageLoader,
    @JvmField val actionRouter: ActionRouter,
    @JvmField val actionConverter: ActionConverter<String, PlusAction>,
    @JvmField val amountListener: BadgeDataListener?,
    stringsResolver: StringsResolver,
    @JvmField val userId: String,
    mainDispatcher: CoroutineDispatcher,
) : BasePresenter<V>(view, mainDispatcher),
    BadgePresenter<V> {

    /**
     * Resolved once at construction, after the strings resolver maps the resource id; subclasses
     * pass it to badge mapping as the fallback title.
     */
    @JvmField
    val fallbackTitle: String = ctx.getString(stringsResolver.resolve(R.string.PlusBadge_FallbackPlaceholder_Title))

    /**
     * Kept so the running collection can be cancelled before a new one starts, on destroy, or when
     * the mode leaves AUTO.
     */
    @JvmField
    var collectJob: Job? = null
    /**
     * Null until the first emission; while it is null, setDarkTheme does not re-render.
     */
    @JvmField
    var badgeData: BadgeData? = null

    @JvmField
    var isDarkTheme: Boolean = false

    @JvmField
    var notificationsEnabled: Boolean = false

    @JvmField
    var displayMode: BadgeDisplayMode = BadgeDisplayMode.AUTO

    /**
     * Runs at construction, before any view is attached.
     */
    init {
        badgeDataInteractor.repository.registerBadgePlace(userId)
    }

    /**
     * Runs in the presenter scope and sends every emission to onBadgeData; callers store the
     * returned Job so it can be cancelled later.
     */
    fun collectBadgeData(): Job {
        return badgeDataInteractor.getBadgeDataFlow(userId).collectInScope(scope, ::onBadgeData)
    }

    /**
     * Data equal by equals is skipped, so repeated identical emissions cause no re-render.
     */
    open fun onBadgeData(data: BadgeData) {
        if (badgeData != data) {
            badgeData = data
            render()
        }
    }

    /**
     * One transaction carries both parts: the data part is chosen here by mode, the notification
     * part by applyDisplayMode, and commit applies them together.
     */
    fun render() {
        val baseTransaction = startTransaction()
        val updatedTransaction = if (displayMode == BadgeDisplayMode.AUTO) {
            baseTransaction.withBadgeData()
        } else {
            baseTransaction.withUserData()
        }
        applyDisplayMode(updatedTransaction).commit()
    }

    fun applyDisplayMode(transaction: BadgePresenter.Transaction): BadgePresenter.Transaction {
        return if (displayMode == BadgeDisplayMode.AUTO) transaction.withBadgeNotification() else transaction.withUserNotification()
    }

    final override fun onDestroy() {
        collectJob?.cancel()
        super.onDestroy()
    }

    /**
     * If the cache has no badge entry for this user, a full SDK data update is requested;
     * otherwise only this user's badge is refreshed. Any earlier job is cancelled first so only
     * one collection runs.
     */
    final override fun onAttach(view: V) {
        super.attachView(view)
        if (badgeDataInteractor.repository.getCachedSdkData()?.data?.badges?.get(userId) == null) {
            badgeDataInteractor.repository.updateSdkData()
        } else {
            badgeDataInteractor.repository.updateBadgeData(userId)
        }
        collectJob?.cancel()
        collectJob = collectBadgeData()
    }

    /**
     * The mode is stored even with no view attached, so the next attach and render use it. Only
     * AUTO keeps collecting; other modes stop stream updates. The closing transaction sets only
     * the data part.
     */
    final override fun setDisplayMode(displayMode: BadgeDisplayMode) {
        this.displayMode = displayMode
        if (!isViewAttached) {
            return
        }
        if (displayMode == BadgeDisplayMode.AUTO) {
            this.collectJob?.cancel()
            this.collectJob = collectBadgeData()
        } else {
            this.collectJob?.cancel()
        }

        startTransaction()
            .let { if (this.displayMode == BadgeDisplayMode.AUTO) it.withBadgeData() else it.withUserData() }
            .commit()
    }

    /**
     * Re-renders only once badge data exists.
     */
    final override fun setDarkTheme(isDarkTheme: Boolean) {
        this.isDarkTheme = isDarkTheme
        badgeData?.let {
            render()
        }
    }

    /**
     * A present listener hears every click, which marks it host-handled. Only in AUTO with no
     * listener is the action converted and routed, and its URL, or the raw action if the URL is
     * null, goes to applyBadge. Example: MANUAL with no listener passes the raw action and routes
     * nothing.
     */
    final override fun onClick(action: String) {
        var isHandledByHost = false
        if (amountListener != null) {
            amountListener.onAmountSelected(displayMode, action)
            isHandledByHost = true
        }

        val url = if (displayMode != BadgeDisplayMode.AUTO || isHandledByHost) {
            action
        } else {
            actionConverter.convert(action).apply { actionRouter.route(this, NavigationReason.WIDGET_CLICK, scope) }.url ?: action
        }
        applyBadge(isHandledByHost, url)
    }

    /**
     * Rebuilds only the notification part for the current mode.
     */
    override fun setNotificationsEnabled(enabled: Boolean) {
        this.notificationsEnabled = enabled
        applyDisplayMode(startTransaction()).commit()
    }

    /**
     * Called after every click with the host-handled flag and the resolved URL or action.
     */
    open fun applyBadge(isHandledByHost: Boolean, amount: String) {
        // override if needed
    }

    final override fun loadImage(url: String, imageView: ImageView) {
        imageLoader.load(url).into(imageView)
    }

    companion object {
        /**
         * Disabled text data that subclasses show in place of badge data in user-data mode.
         */
        @JvmField
        val EMPTY_USER_DATA: BadgeDisplayData.Text = BadgeDisplayData.Text("", false)
    }
}
