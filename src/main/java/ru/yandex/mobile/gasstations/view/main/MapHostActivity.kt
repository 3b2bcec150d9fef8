package ru.yandex.mobile.gasstations.view.main

import map.MapControl
import ru.yandex.mobile.gasstations.view.map.MapWrapper

/** The activity whose map the search-on-route screens draw on, and the control that moves between those screens. */
interface MapHostActivity {
    val map: MapWrapper
    val mapControl: MapControl
}
