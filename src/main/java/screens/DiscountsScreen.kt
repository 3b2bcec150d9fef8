package screens

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsScreenArguments
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsView

/** The discounts list (DiscountsView) for [arguments]: which list, and what it opens once loaded. */
class DiscountsScreen(private val arguments: DiscountsScreenArguments) : ViewScreen {
    override fun createView(context: Context): View =
        DiscountsView(context).apply { this.arguments = bundleOf("KEY_ARGUMENTS" to this@DiscountsScreen.arguments) }
}
