package mainscreen

import com.google.android.material.appbar.AppBarLayout
import androidx.core.graphics.ColorUtils
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.feature.main.internal.widgets.UserCardsButtonView
import cardsbutton.UserCardsButtonBackgroundProvider
import divitems.DivListItem
import com.yandex.bank.core.mvp.SideEffect
import images.ImageModel

/** A div the server put on the products screen under a banner's type. */
object BannerDiv : DivListItem.Div

/** A div the server put on the products screen as a widget. */
object WidgetDiv : DivListItem.Div

/** An offer recommended to the user ([offerId]) by the recommendation [requestId]. */
data class OffersDiv(val offerId: String, val requestId: String?) : DivListItem.Div

/** The user's avatar in the toolbar. */
sealed interface AvatarState {
    object Hidden : AvatarState
    object Placeholder : AvatarState
    data class Image(val image: ImageModel) : AvatarState
}

object ShowAutoTopupTooltip : SideEffect

data class ShowQrTooltip(val text: Text) : SideEffect

/** The products screen's message at the bottom, e.g. a refresh that failed. */
typealias ShowSnackbar = mainstate.ShowErrorToast

/** Shows the prize hint of the product at [productIndex]. */
data class ShowPrizeHint(val productIndex: Int) : SideEffect

internal data class UserCardsButtonEvent(val event: UserCardsButtonView.State) : SideEffect

/**
 * Follows the app bar as it collapses: the fragment keeps the offset (so it opens the bar as it was), and the cards
 * button's background fades from [fillColor] to [transparentColor].
 */
internal class AppBarOffsetListener(
    private val fragment: MainFragment,
    private val secondaryColor: Int,
    private val primaryColor: Int,
    private val transparentColor: Int,
    private val fillColor: Int,
    private val colorsProvider: UserCardsButtonBackgroundProvider,
) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        fragment.appBarExpandedState = verticalOffset
        val range = appBarLayout.totalScrollRange
        val fraction = if (range == 0) 0f else -verticalOffset / range.toFloat()
        colorsProvider.update(ColorModel.Raw(ColorUtils.blendARGB(fillColor, transparentColor, fraction)))
    }
}
