/*
 * inflate creates the card landing layout, finds each child by id and passes them to the
 * constructor. progress and content are held as plain View objects, so any view type in the layout
 * fits them.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/**
 * The views of layout/bank_sdk_screen_card_landing that the card landing changes.
 */
class CardLandingBinding(
    private val rootView: ConstraintLayout,
    val toolbar: ToolbarView,
    val progress: View,
    val content: View,
    val textItems: TextView,
    val textAgreement: TextView,
    val buttonIssue: BankButtonView,
    val errorView: ErrorView
) : ViewBinding {
    /**
     * Narrows the root to ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): CardLandingBinding {
            // With attachToRoot false, the caller attaches the root, and parent only supplies
            // layout params. The cast fails unless the layout's root is a ConstraintLayout.
            val root = inflater.inflate(R.layout.bank_sdk_screen_card_landing, parent, false) as ConstraintLayout
            // Arguments are positional and must follow the constructor's order. progress and
            // content are both View, and textItems and textAgreement are both TextView, so
            // swapping either pair still compiles but binds the wrong view.
            return CardLandingBinding(
                root,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.progress),
                root.findViewById(R.id.content),
                root.findViewById(R.id.textItems),
                root.findViewById(R.id.textAgreement),
                root.findViewById(R.id.buttonIssue),
                root.findViewById(R.id.errorView)
            )
        }
    }
}
