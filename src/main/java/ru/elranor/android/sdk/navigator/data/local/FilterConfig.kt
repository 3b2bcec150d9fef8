/*
 * Serializable value holders for a filter entry and its optional car settings. Their hand-written
 * equals, hashCode and toString cover every constructor field. Two configs are equal only when all
 * fields match, with Car compared through its own equals, so both classes behave as values in sets
 * and map keys.
 */
package ru.elranor.android.sdk.navigator.data.local

import java.io.Serializable

class FilterConfig(
    val id: String,
    val title: String,
    val layerType: Int,
    val carFilterConfig: Car?
) : Serializable {

    class Car(
        private val carId: String,
        val tags: Set<String>,
        val filters: Map<Int, List<String>>,
        val filterImageUrl: String?
    ) : Serializable {

        /**
         * Combines the field hashes with the multiplier 31, so the order of the fields matters. A
         * null filterImageUrl contributes 0.
         */
        override fun hashCode(): Int {
            var result = carId.hashCode()
            result = 31 * result + tags.hashCode()
            result = 31 * result + filters.hashCode()
            result = 31 * result + (filterImageUrl?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Car(carId=$carId, tags=$tags, filters=$filters, filterImageUrl=$filterImageUrl)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Car) return false

            // carId is private but still counts toward equality, so Cars with the same tags and
            // filters but different ids are not equal.
            if (carId != other.carId) return false
            if (tags != other.tags) return false
            if (filters != other.filters) return false
            if (filterImageUrl != other.filterImageUrl) return false

            return true
        }
    }

    /**
     * layerType is added as its raw Int. When carFilterConfig is null, the last step reduces to 31
     * * result.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + layerType
        result = 31 * result + (carFilterConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FilterConfig(id=$id, title=$title, layerType=$layerType, carFilterConfig=$carFilterConfig)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterConfig) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (layerType != other.layerType) return false
        if (carFilterConfig != other.carFilterConfig) return false

        return true
    }
}
