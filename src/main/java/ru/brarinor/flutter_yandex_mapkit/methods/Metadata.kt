/*
 * Converts the metadata that a GeoObject carries into nested maps of plain values, with one enum
 * constant for each kind of metadata. Every constant except ROAD_EVENT_METADATA looks up its own
 * metadata class in the object's metadataContainer and returns null when that item is absent.
 * ROAD_EVENT_METADATA hands both the lookup and the conversion to RoadEventHelper and
 * ObjectMapHelper. Inside a result, every key is always present: SDK lists become Kotlin lists,
 * nested objects become maps, and optional parts that are missing appear as null values rather
 * than as absent keys.
 */
package ru.brarinor.flutter_yandex_mapkit.methods

import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.directions.carparks.CarparksCarparkTapInfo
import com.yandex.mapkit.map.GeoObjectSelectionMetadata
import com.yandex.mapkit.search.BillboardObjectMetadata
import com.yandex.mapkit.search.BusinessObjectMetadata
import com.yandex.mapkit.search.RoutePointMetadata
import com.yandex.mapkit.uri.UriObjectMetadata

import converters.toPropertiesMap

import mappers.ObjectMapHelper

import ru.brarinor.flutter_yandex_mapkit.helper.RoadEventHelper

/**
 * Типы метаданных объектов карты и их преобразование в словари.
 */
internal enum class Metadata {
    /**
     * Disclaimers are reduced to their text alone. The properties of actions and creatives go
     * through toPropertiesMap, so their shape depends on that converter.
     */
    BILLBOARD_OBJECT_METADATA {
        override fun getItem(geoObject: GeoObject) =
            geoObject.metadataContainer.getItem(BillboardObjectMetadata::class.java)?.let {
                mapOf(
                    "title" to it.title,
                    "address" to it.address,
                    "disclaimers" to it.disclaimers.map { it.text },
                    "actions" to it.actions.map { action ->
                        mapOf(
                            "type" to action.type,
                            "properties" to action.properties.toPropertiesMap()
                        )
                    },
                    "creatives" to it.creatives.map { creative ->
                        mapOf(
                            "id" to creative.id,
                            "type" to creative.type,
                            "properties" to creative.properties.toPropertiesMap()
                        )
                    },
                )
            }
    },
    /**
     * RoadEventHelper does the lookup here; when it returns null, the serializer is not called and
     * the result is null.
     */
    ROAD_EVENT_METADATA {
        override fun getItem(geoObject: GeoObject) =
            RoadEventHelper.getRoadEventMetadata(geoObject)?.let { ObjectMapHelper.serializeRoadEvent(it) }
    },
    /**
     * The address is read without a null check and always yields a map. Each component kind goes
     * through ObjectMapHelper.serializeKind.
     */
    BUSINESS_OBJECT_METADATA {
        override fun getItem(geoObject: GeoObject) = geoObject.metadataContainer
            .getItem(BusinessObjectMetadata::class.java)?.let {
                mapOf(
                    "oid" to it.oid,
                    "name" to it.name,
                    "address" to it.address.let { address ->
                        mapOf(
                            "formattedAddress" to address.formattedAddress,
                            "additionalInfo" to address.additionalInfo,
                            "postalCode" to address.postalCode,
                            "countryCode" to address.countryCode,
                            "components" to address.components.map { component ->
                                mapOf(
                                    "name" to component.name,
                                    "kinds" to component.kinds.map { ObjectMapHelper.serializeKind(it) }
                                )
                            },
                        )
                    },
                    "workingHours" to it.workingHours?.let { workingHours ->
                        mapOf(
                            "text" to workingHours.text,
                            "availabilities" to workingHours.availabilities.map { availability ->
                                mapOf(
                                    "days" to availability.days,
                                    "timeRanges" to availability.timeRanges.map { range ->
                                        mapOf(
                                            "isTwentyFourHours" to range.isTwentyFourHours,
                                            "from" to range.from,
                                            "to" to range.to
                                        )
                                    }
                                )
                            },
                            "state" to workingHours.state?.let { state ->
                                mapOf(
                                    "isOpenNow" to state.isOpenNow,
                                    "text" to state.text,
                                    "shortText" to state.shortText,
                                    "tags" to state.tags
                                )
                            }
                        )
                    },
                    "features" to it.features.map { feature ->
                        mapOf(
                            "id" to feature.id,
                            "value" to feature.value.let { value ->
                                mapOf(
                                    "booleanValue" to value.booleanValue?.value,
                                    "textValue" to value.textValue,
                                    "enumValue" to value.enumValue?.map { enumValue ->
                                        mapOf(
                                            "id" to enumValue.id,
                                            "name" to enumValue.name,
                                            "imageUrlTemplate" to enumValue.imageUrlTemplate
                                        )
                                    },
                                )
                            },
                            "name" to feature.name,
                            "aref" to feature.aref,
                        )
                    }
                )
            }
    },
    /**
     * The fields are copied flat, exactly as returned, with no nested conversion.
     */
    CARPARKS_TAP_INFO {
        override fun getItem(geoObject: GeoObject) = geoObject.metadataContainer
            .getItem(CarparksCarparkTapInfo::class.java)?.let {
                mapOf(
                    "id" to it.id,
                    "type" to it.type,
                    "uri" to it.uri,
                    "group" to it.group,
                    "price" to it.price
                )
            }
    },
    /**
     * Carries only identifiers; each key matches the GeoObjectSelectionMetadata property it is
     * read from.
     */
    SELECTION_METADATA {
        override fun getItem(geoObject: GeoObject) = geoObject.metadataContainer
            .getItem(GeoObjectSelectionMetadata::class.java)?.let {
                mapOf(
                    "objectId" to it.objectId,
                    "dataSourceName" to it.dataSourceName,
                    "layerId" to it.layerId,
                    "groupId" to it.groupId,
                )
            }
    },
    /**
     * Each entrance point is split into lat and lon, and a missing direction becomes null. For
     * example, one entrance at 55.7, 37.6 with no direction gives entrances = [{name, point = {lat
     * 55.7, lon 37.6}, direction = null}]. An object with no entrances gives an empty list.
     */
    ROUTE_POINT_METADATA {
        override fun getItem(geoObject: GeoObject) = geoObject.metadataContainer
            .getItem(RoutePointMetadata::class.java)?.let {
                mapOf(
                    "routePointContext" to it.routePointContext,
                    "entrances" to it.entrances.map { entrance ->
                        mapOf(
                            "name" to entrance.name,
                            "point" to entrance.point.let { point ->
                                mapOf(
                                    "lat" to point.latitude,
                                    "lon" to point.longitude
                                )
                            },
                            "direction" to entrance.direction?.let { direction ->
                                mapOf(
                                    "tilt" to direction.tilt,
                                    "azimuth" to direction.azimuth
                                )
                            }
                        )
                    }
                )
            }
    },
    /**
     * Only the value string of each URI is kept, in the order the metadata lists them.
     */
    URI_OBJECT_METADATA {
        override fun getItem(geoObject: GeoObject) = geoObject.metadataContainer
            .getItem(UriObjectMetadata::class.java)?.let {
                mapOf("uris" to it.uris.map { uri -> uri.value })
            }
    };

    /**
     * Returns null when the object lacks this kind of metadata, so a null result means absent
     * rather than empty.
     */
    abstract fun getItem(geoObject: GeoObject): Map<String, Any?>?
}
