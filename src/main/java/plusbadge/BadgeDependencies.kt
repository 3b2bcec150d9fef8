package plusbadge

import com.yandex.plus.home.badge.BadgeAmountPreferences
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.ui.core.theme.PlusTheme
import brand.BrandTypeProvider
import imageloader.ImageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import locale.LocaleProvider
import router.ActionRouter
import strings.StringsResolver
import theme.ThemedContextConverter
import com.yandex.plus.home.badge.widget.PlusBadgeRenderer

/**
 * What the map's plus badge is built from: the plus SDK component's badge data, link router,
 * strings, locale and theme, the badge's place ([badgePlace]) and the main dispatcher.
 */
class BadgeDependencies(
    val badgeDataInteractor: BadgeDataInteractor,
    val amountPreferences: BadgeAmountPreferences,
    val badgePlace: String,
    val localeProvider: LocaleProvider,
    val actions: ActionRouter,
    val stringsResolver: StringsResolver,
    val themeContextConverter: ThemedContextConverter,
    val theme: StateFlow<PlusTheme>,
    val imageLoader: ImageLoader,
    val brandTypeProvider: BrandTypeProvider,
    val badgeRenderer: PlusBadgeRenderer,
    val mainDispatcher: CoroutineDispatcher,
)
