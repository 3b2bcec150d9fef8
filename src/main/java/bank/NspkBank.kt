package bank

import android.content.pm.ResolveInfo
import android.net.Uri

/** Banks that take fast payments (SBP), as the bank directory lists them. */
object NspkBank {
    /** A bank of the directory; [bankId] is also the URL scheme its app opens payment links with. */
    data class BankApp(
        val name: String,
        val bankId: String,
        val logoUrl: Uri,
        val description: String,
        val isQrSupported: Boolean,
    )

    /** A bank of the directory whose app is installed here, with the activity that opens it. */
    data class InstalledApp(
        val name: String,
        val bankId: String,
        val appInfo: ResolveInfo,
        val description: String,
        val isQrSupported: Boolean,
    )
}
