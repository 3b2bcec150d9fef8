package nativepay

/** Shows the bank's 3-D Secure page of a card payment and hides it again. */
interface ThreeDsRequestHandler {
    fun show3dsRequest(url: String)
    fun hide3dsRequest()
}
