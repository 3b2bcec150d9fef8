package badgeview

import action.PlusAction
import android.content.Context
import com.yandex.plus.home.badge.BadgeAmountPreferences
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.badge.BadgePresenter
import com.yandex.plus.home.badge.widget.BadgeViewPositionResolver
import com.yandex.plus.home.badge.widget.PlusBadgePresenter
import converter.ActionConverter
import imageloader.ImageLoader
import kotlinx.coroutines.CoroutineDispatcher
import router.ActionRouter
import strings.StringsResolver
import com.yandex.plus.home.badge.widget.PlusBadgeRenderer

/**
 * The presenter that a host's plus badge view runs on: the badge data of [badgePlace], its clicks
 * told to [listener] (the host handles them) or else opened as links through [actions].
 */
class BadgeViewDependencies(
    context: Context,
    actions: ActionRouter,
    imageLoader: ImageLoader,
    stringsResolver: StringsResolver,
    badgePlace: String,
    listener: BadgeDataListener?,
    badgeDataInteractor: BadgeDataInteractor,
    badgeRenderer: PlusBadgeRenderer,
    amountPreferences: BadgeAmountPreferences,
    mainDispatcher: CoroutineDispatcher,
) : BadgePresenter<BadgeView> by PlusBadgePresenter(
    context, badgeDataInteractor, amountPreferences, imageLoader, actions,
    ActionConverter<String, PlusAction> { PlusAction.Open.Url(it, "badge") }, listener, stringsResolver, badgePlace,
    BadgeViewPositionResolver(), badgeRenderer, mainDispatcher,
)
