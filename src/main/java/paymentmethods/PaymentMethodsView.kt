package paymentmethods

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import replenishstate.BottomSheetViewState
import ru.yandex.mobile.gasstations.R

/** What the top-up's sheets tell their screen. */
interface PaymentMethodsListener {
    fun onFieldsCleared()
    fun onAddAccountClicked()
    fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity)
    fun onAccountPaymentMethodSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity)
    fun onBottomSheetDismissed()
    fun onBottomSheetActionClicked()
    fun onAdditionalButtonClicked(additionalButtonEntity: AdditionalButtonEntity)
}

/** An account of the user's in another bank that money can come from. */
data class AccountPaymentMethodEntity(val id: String, val title: String)

/** A button under the methods; [action] is the link it opens. */
data class AdditionalButtonEntity(val title: String, val action: String)

/** The methods to pay with, one a row, the selected one checked; a tap selects a method. */
@SuppressLint("ViewConstructor")
internal class PaymentMethodsView(
    context: Context,
    state: BottomSheetViewState.PaymentMethods,
    listener: PaymentMethodsListener,
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        state.methods.forEach { method ->
            addView(RadioButton(context).apply {
                text = method.title
                isChecked = method.id == state.selected?.id
                setOnClickListener { listener.onPaymentMethodSelected(method) }
            })
        }
        addView(TextView(context).apply {
            setText(R.string.bank_sdk_deposit_add_account)
            setOnClickListener { listener.onAddAccountClicked() }
        })
    }
}

/** How to top the account up by a transfer from another bank. */
@SuppressLint("ViewConstructor")
internal class TopUpInstructionView(context: Context, listener: PaymentMethodsListener) : TextView(context) {
    init {
        setText(R.string.bank_sdk_deposit_top_up_instruction)
        setOnClickListener { listener.onBottomSheetActionClicked() }
    }
}

/** How to top the account up from another bank by SBP. */
@SuppressLint("ViewConstructor")
internal class SbpTopUpInstructionView(context: Context, listener: PaymentMethodsListener) : TextView(context) {
    init {
        setText(R.string.bank_sdk_deposit_sbp_top_up_instruction)
        setOnClickListener { listener.onBottomSheetActionClicked() }
    }
}
