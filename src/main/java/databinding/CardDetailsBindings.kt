/*
 * Binds the card details screen and the smaller views it is built from. The screen binding looks
 * up all its children in property initializers as soon as bind wraps a FrameLayout root, so the
 * view must already be inflated when bind is called. The pager card and promo point bindings
 * inflate a layout whose root is itself the custom view, and they expose only that root. The card
 * skin and requisite field bindings have only constructors, so their views come from the code that
 * creates them.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import cardnfc.NfcPayButtonContainer
import cardscreen.PromoPointView
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardRequisiteFieldView
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardSkinView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ListItemButton
import com.yandex.bank.widgets.common.PageIndicatorView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.communication.CommunicationFullScreenView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import com.yandex.bank.widgets.common.tabview.TabView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_card_details. */
internal class BankSdkScreenCardDetailsBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Every property below is found once, at construction, in declaration order, and is read-only.
     * Views added to the hierarchy later are therefore not picked up.
     */
    val toolbar: ToolbarView = rootView.findViewById(R.id.toolbar)
    val scrollContent: NestedScrollView = rootView.findViewById(R.id.scrollContent)
    val layoutContent: LinearLayout = rootView.findViewById(R.id.layoutContent)
    val shimmerLayout: ShimmerFrameLayout = rootView.findViewById(R.id.shimmerLayout)
    val errorView: ErrorView = rootView.findViewById(R.id.errorView)
    val cardsPager: ViewPager2 = rootView.findViewById(R.id.cardsPager)
    val cardsPagerIndicators: PageIndicatorView = rootView.findViewById(R.id.cardsPagerIndicators)
    val buttonYandexNfcPay: NfcPayButtonContainer = rootView.findViewById(R.id.buttonYandexNfcPay)
    val textCardRequisites: TextView = rootView.findViewById(R.id.textCardRequisites)
    val buttonShowHideRequisites: ImageView = rootView.findViewById(R.id.buttonShowHideRequisites)
    /**
     * The three requisite fields share the CardRequisiteFieldView type, so only their ids tell
     * number, expiry and CVV apart.
     */
    val requisiteCardNumber: CardRequisiteFieldView = rootView.findViewById(R.id.requisiteCardNumber)
    val requisiteCardExpire: CardRequisiteFieldView = rootView.findViewById(R.id.requisiteCardExpire)
    val requisiteCardCvv: CardRequisiteFieldView = rootView.findViewById(R.id.requisiteCardCvv)
    val buttonPinCode: TextView = rootView.findViewById(R.id.buttonPinCode)
    val buttonMirPay: TextView = rootView.findViewById(R.id.buttonMirPay)
    /**
     * These settings entries share the ListItemButton type, so each property is correct only if
     * its id is right; the compiler cannot catch a mix-up.
     */
    val buttonFreezeCard: ListItemButton = rootView.findViewById(R.id.buttonFreezeCard)
    val buttonReissueCard: ListItemButton = rootView.findViewById(R.id.buttonReissueCard)
    val buttonDeleteCard: ListItemButton = rootView.findViewById(R.id.buttonDeleteCard)
    val buttonAddToMirPaySettings: ListItemButton = rootView.findViewById(R.id.buttonAddToMirPaySettings)
    val buttonAddToSamsungPaySettings: ListItemButton = rootView.findViewById(R.id.buttonAddToSamsungPaySettings)
    val buttonNfcSettings: TextView = rootView.findViewById(R.id.buttonNfcSettings)
    /**
     * settingsView is a separate RecyclerView from promoPointsRecycler below, and each gets its
     * own adapter wiring outside this binding.
     */
    val settingsView: RecyclerView = rootView.findViewById(R.id.settingsView)
    val promoGroup: LinearLayout = rootView.findViewById(R.id.promoGroup)
    val promoTabView: TabView = rootView.findViewById(R.id.promoTabView)
    val promoPointsRecycler: RecyclerView = rootView.findViewById(R.id.promoPointsRecycler)
    val buttonPromoPrimary: BankButtonView = rootView.findViewById(R.id.buttonPromoPrimary)
    val buttonPromoSecondary: BankButtonView = rootView.findViewById(R.id.buttonPromoSecondary)
    val promoAgreement: TextView = rootView.findViewById(R.id.promoAgreement)
    val infoScreenView: CommunicationFullScreenView = rootView.findViewById(R.id.infoScreenView)

    /**
     * Narrows the root to FrameLayout.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * There is no inflate, so the caller inflates the layout and passes the result here. The
         * cast runs before any property initializer, so a non-FrameLayout root throws
         * ClassCastException before any lookup happens.
         */
        fun bind(view: View) = BankSdkScreenCardDetailsBinding(view as FrameLayout)
    }
}

/** A card page of the card screen's pager (layout/bank_sdk_item_card_details_card). */
internal class BankSdkItemCardDetailsCardBinding private constructor(private val rootView: CardSkinView) : ViewBinding {
    /**
     * The root is the CardSkinView itself; the binding keeps no child references.
     */
    override fun getRoot(): CardSkinView = rootView

    companion object {
        /**
         * parent is non-null, so its layout params always apply and attachToParent true always
         * adds the card to it. The layout's root must be a CardSkinView, or the cast throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) = BankSdkItemCardDetailsCardBinding(
            (inflater.inflate(R.layout.bank_sdk_item_card_details_card, parent, false) as CardSkinView)
                .also { if (attachToParent) parent.addView(it) }
        )
    }
}

/** A promo point's row (layout/bank_sdk_item_card_promo_point). */
internal class BankSdkItemCardPromoPointBinding private constructor(private val rootView: PromoPointView) : ViewBinding {
    override fun getRoot(): PromoPointView = rootView

    companion object {
        /**
         * Same pattern as the card page, for a PromoPointView root with a non-null parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) = BankSdkItemCardPromoPointBinding(
            (inflater.inflate(R.layout.bank_sdk_item_card_promo_point, parent, false) as PromoPointView)
                .also { if (attachToParent) parent.addView(it) }
        )
    }
}

/** The card picture of layout/bank_sdk_view_card_skin. */
internal class BankSdkViewCardSkinBinding(
    private val rootView: CardSkinView,
    val cardImage: AppCompatImageView,
    val shimmer: ShimmerFrameLayout,
    val samsungPayLayer: AppCompatImageView
) : ViewBinding {
    /**
     * There is no factory. The root CardSkinView and its two image layers and shimmer are supplied
     * by whoever builds the binding.
     */
    override fun getRoot(): CardSkinView = rootView
}

/** A requisite field of layout/bank_sdk_bank_card_requisite_field_layout. */
internal class BankSdkBankCardRequisiteFieldLayoutBinding(
    private val rootView: ShimmerFrameLayout,
    val copyIcon: AppCompatImageView,
    val textHint: TextView,
    val textValue: TextView
) : ViewBinding {
    /**
     * The root is a ShimmerFrameLayout. The copy icon, hint and value views are passed in by the
     * constructor's caller rather than looked up here.
     */
    override fun getRoot(): ShimmerFrameLayout = rootView
}
