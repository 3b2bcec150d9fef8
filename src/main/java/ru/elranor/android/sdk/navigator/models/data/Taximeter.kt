/*
 * Groups immutable, Serializable data models for a home screen payload and a limit response under
 * one object namespace. Home bundles a balance with optional tiles, order history, loyalty cards,
 * split payments and debts. Only is_selfemployed has an explicit Gson name; amounts are kept as
 * strings, not numbers.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

object Taximeter {

    /**
     * Only balance is non-nullable, so every other section may be absent and needs a null check
     * before use.
     */
    data class Home(
        val balance: Balance,
        val widgets: List<Tile>?,
        val orders: List<HistoryOrder>?,
        val bonusCards: Promo?,
        @field:SerializedName("is_selfemployed") val isSelfEmployed: Boolean?,
        val split: Split?,
        val debts: Debts?,
        val helpLink: String?
    ) : Serializable {


        data class HistoryOrder(
            val id: String,
            val fuelName: String,
            val stationName: String?,
            val date: Date,
            val sum: String,
            val iconUrl: String?
        ) : Serializable


        data class Balance(
            val amount: String,
            val amountSplit: String?,
            val limit: String?,
            val hint: String?,
            val isYandexBank: Boolean?,
            val canChangeLimit: Boolean?,
            val iconUrl: String?,
            val proCardBalance: String?
        ) : Serializable

        data class Promo(
            val title: String?,
            val subtitle: String?,
            val availableCount: Int?,
            val cards: List<LoyaltyCard>?
        ) : Serializable


        data class LoyaltyCard(
            val name: String,
            val iconUrl: String?
        ) : Serializable

        /**
         * Every split field is nullable, including the next payment date.
         */
        data class Split(
            val countPays: Int?,
            val sumPays: String?,
            val nextPayDate: Date?
        ) : Serializable

        /**
         * Except hint, Debts fields are non-null; maxItems is a separate count from the size of
         * items.
         */
        data class Debts(
            val title: String,
            val subtitle: String,
            val totalSum: String,
            val maxItems: Int,
            val hint: String?,
            val items: List<Debt>
        ) : Serializable

        data class Debt(
            val corpId: String,
            val corpName: String,
            val debtSum: String
        ) : Serializable

    }

    /**
     * Pairs a required limit string with an optional hint.
     */
    data class Limit(
        val limit: String,
        val hint: String?
    ) : Serializable
}
