/*
 * Binds the bank logo item layout to its one image view by inflating it by hand, in the manner of
 * a generated view binding.
 */
package logobinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** One bank's logo in the user's cards button (layout bank_sdk_bank_logo_item). */
class BankLogoItemBinding(private val root: View, val bankLogoImage: ImageView) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BankLogoItemBinding {
            // Inflates without attaching and then adds the view itself when asked. With
            // attachToParent true and a null parent, the view stays detached.
            val view = inflater.inflate(R.layout.bank_sdk_bank_logo_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return BankLogoItemBinding(view, view.findViewById(R.id.bankLogoImage))
        }
    }
}
