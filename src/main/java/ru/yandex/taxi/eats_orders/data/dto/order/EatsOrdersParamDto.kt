package ru.yandex.taxi.eats_orders.data.dto.order

/** The body of a food-order tracking request (TrackingApi.orders). */
class EatsOrdersParamDto
