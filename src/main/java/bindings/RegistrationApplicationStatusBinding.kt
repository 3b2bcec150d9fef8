/*
 * Inflates the application status screen and hands its progress view and its title, message and
 * support texts to the caller through one object.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_application_status. */
class RegistrationApplicationStatusBinding(
    private val rootView: FrameLayout,
    val progress: View,
    val title: TextView,
    val message: TextView,
    val support: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): RegistrationApplicationStatusBinding {
            // parent may be null, and the false flag leaves adding the view to the caller; the
            // cast holds only while the layout's root is a FrameLayout, otherwise it throws a
            // ClassCastException.
            val root = inflater.inflate(R.layout.bank_sdk_screen_application_status, parent, false) as FrameLayout
            return RegistrationApplicationStatusBinding(
                root, root.findViewById(R.id.progress), root.findViewById(R.id.statusTitle),
                root.findViewById(R.id.statusMessage), root.findViewById(R.id.statusSupport)
            )
        }
    }
}
