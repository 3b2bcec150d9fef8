/*
 * Gives the tips-sum chooser dialog its view model. A host hands out a builder bound to its router
 * and context, and the dialog supplies the tips settings and a view-model store owner. build then
 * fetches or creates the view model in that store, and inject sets it on the dialog.
 */
package components

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import navigation.Router
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.view.views.payment.tipschooser.TipsSumChooserDialog
import ru.elranor.android.sdk.navigator.view.views.payment.tipschooser.TipsSumChooserViewModel
import tips.TipsStorage

/** A host of the tips-sum chooser (the wallet, the payment flow): it gives the chooser its router. */
interface TipsSumChooserComponentProvider {
    fun tipsSumChooserComponent(): TipsSumChooserComponent.Builder
}

/** The chooser's graph: its view model, kept in the dialog's view-model store. */
class TipsSumChooserComponent private constructor(private val viewModel: TipsSumChooserViewModel) {

    internal fun inject(dialog: TipsSumChooserDialog) {
        dialog.viewModel = viewModel
    }

    class Builder(private val router: Router, private val context: Context) {
        private var settings: PaymentCheckout.TipsSettings? = null
        private var owner: ViewModelStoreOwner? = null

        fun viewModelModule(settings: PaymentCheckout.TipsSettings) = apply { this.settings = settings }

        fun owner(owner: ViewModelStoreOwner) = apply { this.owner = owner }

        /**
         * Both settings and owner must be set first; otherwise checkNotNull throws
         * IllegalStateException with the given message.
         */
        fun build(): TipsSumChooserComponent {
            val settings = checkNotNull(settings) { "tips settings must be set" }
            // The factory ignores modelClass and always makes a TipsSumChooserViewModel. It runs
            // only when the owner's store holds none yet, so a view model already kept there keeps
            // the settings it was first made with.
            val factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    TipsSumChooserViewModel(router, settings, ContextProvider(context), TipsStorage(context)) as T
            }
            val owner = checkNotNull(owner) { "owner must be set" }
            return TipsSumChooserComponent(ViewModelProvider(owner, factory)[TipsSumChooserViewModel::class.java])
        }
    }
}
