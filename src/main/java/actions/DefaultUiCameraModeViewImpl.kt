package actions

/** The shown screen that binds a new card when asked (ActionService.paymentAction). */
interface DefaultUiCameraModeViewImpl {
    fun bindCard()
}
