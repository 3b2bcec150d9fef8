/*
 * Keeps an immutable map from cell names to string values and serializes it two ways: to and from
 * JSON text, and to and from a Parcel. Changes never touch an existing instance; copyWith returns
 * a new Stash with one cell set or removed and, on request, a companion timestamp entry. Instances
 * also come from legacy pin-code data or from stored JSON through the companion factories.
 * Equality, hashing and the Parcel form depend only on the map, so the clock never travels with a
 * copy or a parcel.
 */
package com.yandex.passport.internal.stash

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.KPassportStashCell
import com.yandex.passport.api.StashAccessor
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.LegacyExtraData
import org.json.JSONObject

/**
 * Неизменяемое хранилище строковых значений ячеек, сохраняемое в JSON и передаваемое через Parcel.
 */
class Stash(
    val storage: Map<String, String>,
) : StashAccessor, Parcelable {

    /**
     * Left out of equals, hashCode, toString and the Parcel, so each copy or unparceled stash
     * starts with a fresh default Clock.
     */
    var clock: Clock = Clock()

    /**
     * Only the map contents are compared, and map equality ignores entry order, so stashes built
     * from JSON, a Parcel or legacy data with the same pairs are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Stash) return false
        if (storage != other.storage) return false
        return true
    }

    override fun hashCode(): Int {
        return storage.hashCode()
    }

    override fun toString(): String {
        return "Stash(storage=$storage)"
    }

    /**
     * Returns `null` if stash storage is empty.
     */
    fun toJson(): String? {
        // An empty stash yields null rather than "{}".
        if (storage.isEmpty()) {
            return null
        }
        return JSONObject(storage).toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the entry count first, then key and value alternately for each entry;
        // StashCreator reads back in exactly this order.
        dest.writeInt(storage.size)
        storage.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * A null value removes the cell and a non-null one adds or replaces it. With touchTimestamp
     * the key "timestamp.v2_" plus the cell name gets the current epoch milliseconds as text, even
     * when the cell itself was removed.
     */
    fun copyWith(cell: StashCell, value: String?, touchTimestamp: Boolean): Stash {

        var mutated = if (value == null) {
            // Even if the entry is missing, `Map.minus` creates a new map instance
            storage - cell.value
        } else {
            storage + (cell.value to value)
        }

        if (touchTimestamp) {
            mutated = mutated + (timestampKey(cell) to System.currentTimeMillis().toString())
        }

        return Stash(mutated)
    }

    fun getByCell(cell: StashCell): String? {
        return storage[cell.value]
    }

    /**
     * Same lookup as getByCell, keyed by the public cell type's value.
     */
    override fun get(
        cell: KPassportStashCell
    ): String? {
        return storage[cell.value]
    }

    class StashCreator : Parcelable.Creator<Stash> {
        override fun createFromParcel(source: Parcel): Stash {
            val size = source.readInt()
            // A LinkedHashMap keeps the entries in parcel order. A null key or value read from the
            // parcel throws.
            val storage = LinkedHashMap<String, String>(size)
            repeat(size) {
                val key = source.readString()!!
                val value = source.readString()!!
                storage[key] = value
            }

            return Stash(storage)
        }

        override fun newArray(size: Int): Array<Stash?> {
            return arrayOfNulls(size)
        }
    }

    private fun timestampKey(cell: StashCell): String {
        return StringBuilder("timestamp.v2_").append(cell.value).toString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Stash> = StashCreator()

        fun empty(): Stash {
            return Stash(emptyMap())
        }

        fun fromLegacyData(legacyData: LegacyExtraData?): Stash {
            if (legacyData == null) {
                return empty()
            }
            with(legacyData) {
                // Only the pin codes that are non-null are stored, so legacy data with neither
                // gives an empty stash.
                val mutableStorage = HashMap<String, String>()
                diskPinCode?.let {
                    mutableStorage[KPassportStashCell.DISK_PIN_CODE.value] = it
                }
                mailPinCode?.let {
                    mutableStorage[KPassportStashCell.MAIL_PIN_CODE.value] = it
                }
                return Stash(mutableStorage)
            }
        }

        /**
         * @throws JSONException if [dbValue] is not a valid JSON
         */
        fun fromJson(dbValue: String): Stash {
            // Entries whose JSON value is null are skipped. getString turns any other value into
            // text, so a number such as 5 is stored as "5".
            val json = JSONObject(dbValue)

            val shadowedBy = HashMap<String, String>()
            for (key in json.keys()) {
                if (!json.isNull(key)) {
                    val value = json.getString(key)
                    shadowedBy[key] = value
                }
            }
            return Stash(shadowedBy)
        }
    }
}
