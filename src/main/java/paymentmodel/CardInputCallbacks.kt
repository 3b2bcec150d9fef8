package paymentmodel

import android.net.Uri

/** What the card form's host can ask of it. */
interface CardInputCallbacks {
    fun onSubmit()
    fun onReset()
    fun onEmpty()
    fun onUri(uri: Uri)
}
