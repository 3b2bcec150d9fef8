package savingsitems

import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import divdata.BankDivData
import images.ImageModel
import listitem.Banner

/** A widget row of a savings account's screen. */
sealed interface DocumentItem : Banner {
    /** The account's details: a title that opens them, and a row per value (copied when tapped). */
    data class Details(val id: String, val title: Text, val buttons: List<Button>) : DocumentItem {
        data class Button(val label: Text, val value: Text)
    }

    /** The account's documents: a button per document, with its icon, opening its link. */
    data class Document(val id: String, val title: Text, val buttons: List<Button>) : DocumentItem {
        data class Button(val text: Text, val image: ImageModel?, val action: String)
    }

    /** A widget the server draws as a div; its links open as the screen's. */
    data class Div(val data: BankDivData) : DocumentItem

    /** The interest: its total, and a cell per month (tinted as the server says); a tap opens its link. */
    data class InterestWidgetItem(
        val id: String,
        val title: Text,
        val balance: Text,
        val subtitle: Text?,
        val action: String?,
        val details: List<DetailsItem>,
    ) : DocumentItem {
        data class DetailsItem(val label: Text, val labelColor: ColorModel?, val text: Text, val textColor: ColorModel?, val backgroundColor: ColorModel?)
    }
}
