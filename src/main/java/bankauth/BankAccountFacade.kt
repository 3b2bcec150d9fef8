package bankauth

/** Told whether the host's sign-in succeeded: the bank SDK's ResultListener under its sign-in name. */
typealias TaskExecutor = banksdk.ResultListener

/** The host's sign-in, asked for by the bank SDK. */
interface BankAccountFacade {
    fun onNeedAuthorize(taskExecutor: TaskExecutor)

    fun onAuthorizeCancel(resultListener: TaskExecutor)
}
