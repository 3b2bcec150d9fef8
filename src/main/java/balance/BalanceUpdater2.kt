package balance

/** Refreshes the account's balance after a payment ([updateBalanceOnSuccess] once it went through). */
internal interface BalanceUpdater2 {
    fun updateBalance()

    fun updateBalanceOnSuccess()
}
