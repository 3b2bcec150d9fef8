/*
 * Lists the kinds of referenced objects, such as map objects, routes, views and indoor plans.
 */
package ru.brarinor.flutter_yandex_mapkit

enum class ReferenceType {
    MAP_OBJECT,
    GEO_OBJECT,
    DRIVING_ROUTE,
    ROUTE_VIEW,
    BALLOON_VIEW,
    TRANSPORT_ROUTE,
    TRANSPORT_ROUTE_VIEW,
    TRANSPORT_BALLOON_VIEW,
    TOKEN_LISTENER,
    MAP_OBJECTS_COLLECTION,
    REPORT_DATA,
    INDOOR_PLAN
}
