/*
 * Binds the card activation screen. It holds a card preview, a code input with its number
 * keyboard, pin buttons, and three ConstraintLayout Groups; each Group toggles the visibility of
 * the views it references. inflate only inflates the layout, optionally attaches it, and delegates
 * to bind, so both paths build the binding the same way. bind fails fast: every child lookup goes
 * through a local helper that throws when an id is missing instead of passing null on.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_card_activation_input. */
class CardActivationInputBinding private constructor(
    private val rootView: ConstraintLayout,
    val toolbar: ToolbarView,
    val buttonBack: View,
    val buttonContinue: View,
    val error: ErrorView,
    val activeInput: LoadableInput,
    val setPinButton: View,
    val skipPinButton: View,
    val pollingError: ErrorView,
    val keyboard: NumberKeyboardView,
    val statusText: TextView,
    val cardShadow: View,
    val loadingBackground: ShimmerFrameLayout,
    val successGroup: Group,
    val progressGroup: Group,
    val pollingErrorGroup: Group,
    val cardNumber: TextView,
    val labelCardNumber: TextView,
    val cardBackground: ImageView,
    val yandexLogo: ImageView,
    val cardShadowElements: View,
) : ViewBinding {

    /**
     * Narrows the root to ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * attachToRoot is false, so the inflater returns the layout root rather than parent. also
         * then adds that root to a non-null parent when asked, before bind reads it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CardActivationInputBinding =
            bind(inflater.inflate(R.layout.bank_sdk_screen_card_activation_input, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Accepts any view whose root is a ConstraintLayout, including one inflated elsewhere. A
         * different root type makes the first argument's cast throw ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): CardActivationInputBinding {
            // T is inferred from the constructor parameter in each position. When findViewById
            // finds nothing, the elvis throws NullPointerException. Its message carries the id's
            // full resource name in the package:type/entry form that getResourceName returns.
            fun <T : View> find(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(id)}")
            // Twenty views follow the root in constructor order. Several share a type, such as the
            // plain View buttons and the three Groups, so a misordered lookup would compile
            // silently.
            return CardActivationInputBinding(
                root as ConstraintLayout,
                find(R.id.toolbar),
                find(R.id.buttonBack),
                find(R.id.buttonContinue),
                find(R.id.error),
                find(R.id.activeInput),
                find(R.id.setPinButton),
                find(R.id.skipPinButton),
                find(R.id.pollingError),
                find(R.id.keyboard),
                find(R.id.statusText),
                find(R.id.cardShadow),
                find(R.id.loadingBackground),
                find(R.id.successGroup),
                find(R.id.progressGroup),
                find(R.id.pollingErrorGroup),
                find(R.id.cardNumber),
                find(R.id.labelCardNumber),
                find(R.id.cardBackground),
                find(R.id.yandexLogo),
                find(R.id.cardShadowElements),
            )
        }
    }
}
