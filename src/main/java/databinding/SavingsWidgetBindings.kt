/*
 * Builds the savings details widget from three layouts: the titled container, one label-and-value
 * row, and a divider. Each inflate inflates detached, adds the view to the parent only when attach
 * is true, then binds the children by id, so rows and dividers can be inflated straight into a
 * container.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_savings_widget_details: the title, then the rows added under it. */
class DetailsWidgetBinding(private val rootView: LinearLayout, val title: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): DetailsWidgetBinding {
            // False makes inflate return the layout root, which the LinearLayout cast needs; the
            // parent still lends layout params before addView.
            val view = inflater.inflate(R.layout.bank_sdk_savings_widget_details, parent, false) as LinearLayout
            // addView with no index appends at the end, so children keep the order of the inflate
            // calls.
            if (attach) parent.addView(view)
            return DetailsWidgetBinding(view, view.findViewById(R.id.title))
        }
    }
}

/** The views of layout/bank_sdk_savings_widget_details_button: a value's label and the value. */
class DetailsButtonBinding(private val rootView: LinearLayout, val label: TextView, val value: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): DetailsButtonBinding {
            val view = inflater.inflate(R.layout.bank_sdk_savings_widget_details_button, parent, false) as LinearLayout
            if (attach) parent.addView(view)
            return DetailsButtonBinding(view, view.findViewById(R.id.label), view.findViewById(R.id.value))
        }
    }
}

/** The view of layout/bank_sdk_savings_widget_details_divider. */
class BankSdkSavingsWidgetDetailsDividerBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): BankSdkSavingsWidgetDetailsDividerBinding {
            // No cast here, so the divider's root may be any View.
            val view = inflater.inflate(R.layout.bank_sdk_savings_widget_details_divider, parent, false)
            if (attach) parent.addView(view)
            return BankSdkSavingsWidgetDetailsDividerBinding(view)
        }
    }
}
