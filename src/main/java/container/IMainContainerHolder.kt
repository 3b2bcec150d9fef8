package container

import ru.yandex.mobile.gasstations.view.main.MainRouter
import ru.yandex.mobile.gasstations.view.map.MapWrapper

/** The main screen as the views inside it see it: its map and its router. */
interface IMainContainerHolder {
    val map: MapWrapper
    val mainRouter: MainRouter
}
