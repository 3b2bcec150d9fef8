package cardscreen

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cardnfc.NfcState
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardSkinView
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ListItemButton
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.communication.CommunicationFullScreenView
import com.yandex.bank.widgets.common.tabview.TabView
import images.ImageModel
import viewstate.RequisiteFieldState

/** What the card screen shows: loading, an error with retry, or the user's cards with the selected one's actions. */
internal sealed interface CardDetailsViewState {
    object Loading : CardDetailsViewState

    data class Error(val message: ErrorView.State) : CardDetailsViewState

    data class Content(
        val toolbar: ToolbarView.State,
        val cards: Cards,
        val promo: PromoState,
        val isSecondFactorRequired: Boolean
    ) : CardDetailsViewState

    data class Cards(val items: List<CardItem>, val selectedPosition: Int)
}

/** A card of the pager. */
internal data class CardItem(val id: String, val state: CardSkinView.State)

/** A point of a card's promo. */
internal data class PromoItem(val title: Text, val image: ImageModel)

/** An action row's state. */
internal enum class ButtonState { Enabled, Loading, Hidden }

/** What is shown under the selected card. */
internal sealed interface PromoState {
    /** The card's requisites and actions. */
    data class Tab(
        val items: Requisites,
        val image: ImageModel,
        val deletable: Boolean,
        val freeze: ListItemButton.State,
        val primary: ListItemButton.State?,
        val reissue: ListItemButton.State?,
        val mirPay: Boolean,
        val pin: List<SettingsItemEntity>,
        val nfcSettingsVisible: Boolean,
        val mirPayState: ButtonState,
        val samsungPayState: ButtonState,
        val nfc: NfcState
    ) : PromoState

    data class Requisites(val number: RequisiteFieldState, val expire: RequisiteFieldState, val cvv: RequisiteFieldState)

    /** A promo card's points, its buttons and the terms' text (with links). */
    data class Points(
        val points: List<PromoItem>,
        val primary: BankButtonView.Params?,
        val secondary: BankButtonView.Params?,
        val agreement: String?,
        val tab: TabView.State?
    ) : PromoState

    data class Info(val info: CommunicationFullScreenView.State) : PromoState
}

/** A promo point's row. */
internal class PromoPointView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    fun render(item: PromoItem) {
        text = item.title.toCharSequence(context)
    }
}
