// Stand-in for MasterPass's settings (cardtek.masterpass.util): the service URL, client id, CVV
// requirement, 3-D Secure result URL and language that the wallet calls use.
package cardtek.masterpass.util

object MasterPassInfo {
    var url = ""; private set
    var clientId = ""; private set
    var cvvRequired = false; private set
    var resultUrl3D = ""; private set
    var language = "eng"; private set

    @JvmStatic fun setUrl(value: String) { url = value }
    @JvmStatic fun setClientID(value: String) { clientId = value }
    @JvmStatic fun setCvvRequire(value: Boolean) { cvvRequired = value }
    @JvmStatic fun setResultUrl3D(value: String) { resultUrl3D = value }
    @JvmStatic fun setLanguage(value: String) { language = value }
}
