/*
 * A map object describing a station, layered on MapObject. Only name, address and columns can be
 * assigned from outside; the other properties have private setters, so callers can read but not
 * assign them. Columns are looked up by Int key.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable
import java.util.HashMap

class Station: MapObject() {
    var name: String? = null
    var information: String? = null
        private set
    var warningText: String? = null
        private set
    var paymentType: BillingType? = null
        private set
    var landingUrlButton: String? = null
        private set
    var landingUrlButtonAction: LandingActionButton? = null
        private set
    var address: String? = null
    var columns: HashMap<Int, Columns>? = null
    var iconUrl: String? = null
        private set
    var pin: StationPin? = null
        private set

    /**
     * Its url and title are both nullable, so a button may arrive without a target or a label.
     */
    data class LandingActionButton(
        val url: String?,
        val title: String?
    ): Serializable
}
