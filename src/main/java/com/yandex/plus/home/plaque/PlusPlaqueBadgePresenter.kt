/*
 * Presents the plus badge as a tablet plaque and pushes finished PlaqueModels to a listener
 * instead of drawing them itself. New badge data is stored and rendered only while the presenter
 * is attached. The notifications switch sets isManual, which PlaqueTransaction copies on activate
 * and uses to dim the mapped badge.
 */
package com.yandex.plus.home.plaque

import android.content.Context
import converter.ActionConverter
import com.yandex.plus.home.badge.widget.BasePlusBadgePresenter
import plaquebadge.PlaqueBadgeContract
import plaquebadge.PlaqueBadgeView
import action.ActionModel
import kotlinx.coroutines.CoroutineDispatcher
import imageloader.ImageLoader
import strings.StringsResolver
import router.ActionRouter
import badge.BadgeAmountPreferences
import badge.BadgeData
import badge.BadgeDataInteractor
import badge.BadgeDisplayState
import userdata.UserDataStore

internal class PlusPlaqueBadgePresenter(
    context: Context,
    badgeDataInteractor: BadgeDataInteractor,
    val badgeAmountPreferences: BadgeAmountPreferences,
    imageLoader: ImageLoader,
    actionRouter: ActionRouter,
    actionConverter: ActionConverter<String, ActionModel>,
    val userDataStore: UserDataStore?,
    val badgeMapper: TabletBadgeMapper,
    stringsResolver: StringsResolver,
    mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
    userId: String,
) : BasePlusBadgePresenter<PlaqueBadgeView>(
    context = context,
    type = PlaqueBadgeView.Type.PLAQUE,
    badgeDataInteractor = badgeDataInteractor,
    imageLoader = imageLoader,
    actionRouter = actionRouter,
    actionConverter = actionConverter,
    userDataStore = userDataStore,
    stringsResolver = stringsResolver,
    userId = userId,
    mainDispatcher = mainDispatcher
), PlaqueBadgeContract {

    override var listener: PlaqueBadgeContract.Listener? = null

    var isManual: Boolean = false

    override fun onBadgeData(badgeData: BadgeData) {
        // Rendering happens even when the incoming data equals the stored value, as long as the
        // presenter is attached.
        if (this.badgeData != badgeData) {
            this.badgeData = badgeData
        }
        if (isAttached) {
            render()
        }
    }

    override fun setNotificationsEnabled(isEnabled: Boolean) {
        isManual = isEnabled
        // A fresh transaction goes through applyDisplayMode and is committed at once. When the
        // presenter is detached, only the flag changes.
        if (isAttached) {
            applyDisplayMode(PlaqueTransaction(this)).commit()
        }
    }

    /**
     * Unlike onBadgeData, refresh renders without checking isAttached.
     */
    override fun refresh() {
        render()
    }

    override fun createTransaction(): BadgeDisplayState.Transaction {
        return PlaqueTransaction(this)
    }
}
