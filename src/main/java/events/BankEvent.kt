package events

sealed interface BankEvent {
    /** [amount] was sent from the account to the bank [bankId]. */
    data class ChangeAmountEvent(val amount: String, val bankId: String) : BankEvent
}
