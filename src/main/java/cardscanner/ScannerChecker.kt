package cardscanner

import android.view.View

/** A card scanner that the card form can offer next to the number field. */
interface ScannerChecker {
    fun isAvailable(): Boolean
    fun onScannerClick(view: View)
}
