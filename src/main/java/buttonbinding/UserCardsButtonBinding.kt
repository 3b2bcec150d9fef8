/*
 * Inflates the cards button layout straight into its parent and finds its views there.
 */
package buttonbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of the user's cards button (layout bank_sdk_user_cards_button, merged into its parent). */
class UserCardsButtonBinding(private val root: ViewGroup, val dataContainer: View, val logosList: RecyclerView) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): UserCardsButtonBinding {
            // With a parent and no attach flag, inflate adds the layout to parent; the kept root
            // is parent itself, so the lookups search the whole parent and the first view with a
            // matching id is taken.
            inflater.inflate(R.layout.bank_sdk_user_cards_button, parent)
            return UserCardsButtonBinding(parent, parent.findViewById(R.id.dataContainer), parent.findViewById(R.id.logosList))
        }
    }
}
