package transactionsview

import com.github.terrakok.cicerone.Screen
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import models.ListItem

/** The transactions widget that screens show, and the transactions screens it opens. */
interface TransactionsViewFeature {

    /** The widget's row: its title opens [onTitleClick], a transaction [onTransactionClick] with its id. */
    fun transactionsWidgetDelegate(onTitleClick: () -> Unit, onTransactionClick: (String) -> Unit): AdapterDelegate<List<ListItem>>

    /** The list of the transactions of the account [agreementId]. */
    fun transactionsScreen(agreementId: String): Screen

    /** The details of the transaction [transactionId]. */
    fun transactionInfoScreen(transactionId: String): Screen
}
