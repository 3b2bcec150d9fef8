/*
 * Binds the transfer requisites form: the screen's tabs, form list and toolbar, plus four kinds of
 * form rows, namely a text field, a labelled chip choice, a labelled tick box and a button. Every
 * row binding inflates detached into a non-null parent, adds the view only when attach is true,
 * and binds children by id; the field and button rows are single views that are their own root.
 * All classes here are visible only within their module.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.chip.ChipListView
import com.yandex.bank.widgets.common.tabview.TabView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer_requisite: the receiver-type tabs, the form's list and the toolbar. */
internal class BankSdkTransferRequisiteBinding(
    private val rootView: ConstraintLayout,
    val requisiteForm: RecyclerView,
    val requisiteTabView: TabView,
    val requisiteToolbar: ToolbarView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** A requisites text field: layout/bank_sdk_item_requisite_field. */
internal class ItemRequisiteFieldBinding(private val rootView: LoadableInput) : ViewBinding {
    /**
     * The inferred type keeps LoadableInput for callers of getRoot.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * The cast comes before the also block, so a layout whose root is not a LoadableInput
         * fails before anything is attached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            ItemRequisiteFieldBinding((inflater.inflate(R.layout.bank_sdk_item_requisite_field, parent, false) as LoadableInput).also { if (attach) parent.addView(it) })
    }
}

/** The VAT choice: layout/bank_sdk_item_requisite_chips. */
internal class ItemRequisiteChipsBinding(private val rootView: LinearLayout, val requisiteChipsLabel: TextView, val requisiteChips: ChipListView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): ItemRequisiteChipsBinding {
            // Inflated with false so the returned view is the layout root the LinearLayout cast
            // needs; the parent lends layout params.
            val root = inflater.inflate(R.layout.bank_sdk_item_requisite_chips, parent, false) as LinearLayout
            // addView with no index appends the row after the parent's current children.
            if (attach) parent.addView(root)
            return ItemRequisiteChipsBinding(root, root.findViewById(R.id.requisiteChipsLabel), root.findViewById(R.id.requisiteChips))
        }
    }
}

/** A box to tick: layout/bank_sdk_item_requisite_radio_button. */
internal class ItemRequisiteRadioButtonBinding(
    private val rootView: LinearLayout,
    val requisiteRadioButton: ImageView,
    val requisiteRadioButtonLabel: TextView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): ItemRequisiteRadioButtonBinding {
            // Same detached inflate and LinearLayout cast as the chips row.
            val root = inflater.inflate(R.layout.bank_sdk_item_requisite_radio_button, parent, false) as LinearLayout
            if (attach) parent.addView(root)
            return ItemRequisiteRadioButtonBinding(root, root.findViewById(R.id.requisiteRadioButton), root.findViewById(R.id.requisiteRadioButtonLabel))
        }
    }
}

/** The form's send button: layout/bank_sdk_item_requisite_button. */
internal class ItemRequisiteButtonBinding(private val rootView: BankButtonView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * As with the field row, the root is the button view itself and the cast precedes
         * attaching.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            ItemRequisiteButtonBinding((inflater.inflate(R.layout.bank_sdk_item_requisite_button, parent, false) as BankButtonView).also { if (attach) parent.addView(it) })
    }
}
