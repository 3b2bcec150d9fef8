/*
 * Inflates layout/bank_sdk_fps_pay_enroll and binds its views by id. The companion inflate builds
 * the root unattached, adds it to the parent only when asked, and finds each child with
 * findViewById. The progress view is not kept as a field of its own; it can only be reached
 * through loadingState.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_fps_pay_enroll; [loadingState] is its progress while the screen loads. */
internal class BankSdkFpsPayEnrollBinding(
    private val rootView: LinearLayout,
    val fpsPayEnrollToolbar: TransferToolbarView,
    val fpsPayEnrollImage: ImageView,
    val fpsPayEnrollTitle: TextView,
    val fpsPayEnrollDescription: TextView,
    val fpsPayEnrollButtonDescription: TextView,
    val fpsPayEnrollButton: BankButtonView,
    val fpsPayEnrollErrorView: ErrorView,
    progress: View,
) : ViewBinding {
    /**
     * A ViewBinding built from a lambda whose getRoot returns the progress view, so code that
     * expects a binding for the loading state can take it.
     */
    val loadingState = ViewBinding { progress }

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): BankSdkFpsPayEnrollBinding {
            // Inflated with attachToRoot false so that inflate returns the layout's own root,
            // which the cast needs; with true it would return the parent.
            val root = inflater.inflate(R.layout.bank_sdk_fps_pay_enroll, parent, false) as LinearLayout
            // With attach true but a null parent, the root stays unattached.
            if (attach) parent?.addView(root)
            // The arguments follow the constructor's order; the last one, the progress view, ends
            // up only inside loadingState.
            return BankSdkFpsPayEnrollBinding(
                root, root.findViewById(R.id.fpsPayEnrollToolbar), root.findViewById(R.id.fpsPayEnrollImage),
                root.findViewById(R.id.fpsPayEnrollTitle), root.findViewById(R.id.fpsPayEnrollDescription),
                root.findViewById(R.id.fpsPayEnrollButtonDescription), root.findViewById(R.id.fpsPayEnrollButton),
                root.findViewById(R.id.fpsPayEnrollErrorView), root.findViewById(R.id.fpsPayEnrollProgress)
            )
        }
    }
}
