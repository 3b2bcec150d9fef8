/*
 * inflate finds each child by an id that differs from its property name, for example statusTitle
 * becomes title and changePhoneClose becomes close. It then passes the children to the constructor
 * in order.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_change_phone_status. */
class ChangePhoneStatusBinding(
    private val rootView: FrameLayout,
    val progress: View,
    val title: TextView,
    val message: TextView,
    val description: TextView,
    val actionButton: Button,
    val close: View,
    val logout: View
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): ChangePhoneStatusBinding {
            // attachToRoot is false, and the cast requires the layout's root to be a FrameLayout.
            val root = inflater.inflate(R.layout.bank_sdk_screen_change_phone_status, parent, false) as FrameLayout
            // Positional order matters. progress, close and logout are all View, and title,
            // message and description are all TextView. Swapping arguments of the same type
            // compiles silently and binds the wrong view.
            return ChangePhoneStatusBinding(
                root, root.findViewById(R.id.progress), root.findViewById(R.id.statusTitle),
                root.findViewById(R.id.statusMessage), root.findViewById(R.id.changePhoneDescription),
                root.findViewById(R.id.changePhoneActionButton), root.findViewById(R.id.changePhoneClose),
                root.findViewById(R.id.changePhoneLogout)
            )
        }
    }
}
