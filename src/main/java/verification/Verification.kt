package verification

import android.net.Uri

/** A payment's card check (3-D Secure) as the payer sees it. */
interface Verification {
    sealed interface Status : CheckFeatureAPI.Status {
        object Idle : Status

        /** The card's bank asks the payer to confirm the payment on its page [params]. */
        data class Required(val params: Uri) : Status
    }
}
