/*
 * Holds per-user settings parsed from JSON with Gson and kept Java-serializable. Every constructor
 * value is nullable, and refueller is read from the JSON key refuller.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

import ru.elranor.android.sdk.navigator.services.settings.SupportSettings

data class UserSettings(
    val isDeveloper: Boolean?,
    val filters: FilterSettings?,
    val md5: String?,
    val insurance: Insurance?,
    val routeStation: Experiment?,
    val routeStationCount: Int?,
    val googlePay3ds: Experiment?,
    val orderCount: Int?,
    val profileId: String?,
    @com.google.gson.annotations.SerializedName("refuller")
    val refueller: Refueller.Settings?,
    val designSpeed: Float?,
    val orderRange: OrderRange?,
    val businessAccount: BusinessAccount?,
    val enableChatSupport: Boolean?,
    val newFlow: Boolean?,
    val sbpAvailable: Boolean?,
    val inAppReviewAvailable: Boolean?,
    val showPrice: MapPricesFilter?,
    val helpNearby: HelpNearby?,
    val newFilters: Boolean?,
    val supportSettings: SupportSettings?,
    val menuFlags: MenuFlags?,
    val settings: Additional?,
) : Serializable {

    /**
     * Read by Gson from the lowercase strings enabled and disabled.
     */
    enum class Experiment {
        @com.google.gson.annotations.SerializedName("enabled")
        Enabled,

        @com.google.gson.annotations.SerializedName("disabled")
        Disabled
    }

    /**
     * Getter-only, so it has no backing field: equals, toString and Gson skip it, and it is null
     * when settings or b2bGo is missing.
     */
    val b2bGoSettings: Additional.B2BGo?
        get() = settings?.b2bGo

    data class BusinessAccount(val name: String) : Serializable

    data class Additional(val b2bGo: B2BGo?) : Serializable {
        data class B2BGo(
            val sdkUrl: String?,
            val welcomeStoryId: String?,
        ) : Serializable
    }
}
