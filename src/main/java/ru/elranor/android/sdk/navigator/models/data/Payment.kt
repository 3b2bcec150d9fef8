/*
 * Holds one payment method and builds display text from its type, system and name. The label masks
 * card names down to their last four characters. The system is either given or guessed from the
 * card number's leading digits. The display name joins the system and the label. Several fields
 * have private setters, so outside code can only read them.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

open class Payment: Serializable {

    var id: String? = null
    var type: String? = null
    var system: String? = null
    var name: String? = null
    var subscription: String? = null
    var urlIco: String? = null
    var badge: Badge? = null
        private set

    var corporationKind: CorporationKind? = null
        private set

    var detail: String? = null

    var isRemoved: Boolean = false
        private set

    var usePlus: Boolean = false
        private set

    var enableVehicles: Boolean? = null
        private set

    /**
     * Only these three type strings count as cards, so only they get masking and system detection.
     */
    private val isCreditCard: Boolean
        get() = type == "Tinkoff" || type == "Yandex" || type == "Test"

    /**
     * A card name such as "4111111111111111" becomes "• 1111", while names of four characters or
     * fewer, and non-card names, pass through unchanged.
     */
    fun getDisplayLabel(): String? = when {
        isCreditCard && name != null -> when {
            name!!.length <= 4 -> name
            else -> "• " + name!!.substring(name!!.length - 4, name!!.length)
        }
        else -> name
    }

    fun getDisplayName(): String? = when {
        // GooglePay is checked only when no system is found.
        !getDisplaySystem().isNullOrEmpty() -> getDisplaySystem() + " " + getDisplayLabel()
        isGooglePay() -> "GooglePay"
        else -> getDisplayLabel()
    }

    /**
     * A non-empty stored system wins over detection.
     */
    fun getDisplaySystem(): String? = when {
        !system.isNullOrEmpty() -> system
        isCreditCard -> when {
            name?.startsWith("6") == true -> Maestro
            name?.startsWith("4") == true -> VISA
            // These prefixes are tested before the broad "2" MasterCard branch, so "2201…" gives
            // Mir while "2300…" gives MasterCard.
            name?.startsWith("2200") == true ||
            name?.startsWith("2201") == true ||
            name?.startsWith("2202") == true ||
            name?.startsWith("2203") == true ||
            name?.startsWith("2204") == true -> Mir
            name?.startsWith("35") == true -> Jcb
            name?.startsWith("5") == true || name?.startsWith("2") == true -> MasterCard
            else -> null
        }
        else -> null
    }

    fun getMask(): String? = when {
        // Elvis binds tighter than >=, so a null name counts as length 0 and returns null, while
        // "12345" gives "2345".
        name?.length ?: 0 >= 4 -> name?.takeLast(4)
        else -> name
    }

    fun isGooglePay() = type == "GooglePay"
    fun isSbp() = type == "Sbp"

    companion object {
        const val SBP_PAYMENT_ID = "sbp_qr"
        const val SBP_PAYMENT_ID_NEW = "new_sbp_token"

        const val VISA = "VISA"
        const val MasterCard = "MasterCard"
        const val Maestro = "Maestro"
        const val Mir = "Mir"
        const val Jcb = "JCB"
    }
}
