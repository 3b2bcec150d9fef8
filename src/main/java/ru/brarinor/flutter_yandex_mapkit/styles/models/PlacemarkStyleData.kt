package ru.brarinor.flutter_yandex_mapkit.styles.models

/** The style of a placemark as the Dart side describes it. */
class PlacemarkStyleData
