package actionrouter

import router.ActionRouter

/** Makes the router that carries out the SDK's navigation actions; a null hook is not told. */
interface ActionRouterProvider {
    fun create(
        purchaseFlowObserver: (() -> Unit)?,
        balanceHomeHostObserver: (() -> Unit)?,
        onShowWebBrowser: ((String) -> Unit)?,
    ): ActionRouter
}
