package menu

/** What the map's pull-up menu asks of the main screen when a tile or its location button is tapped. */
interface MainViewActions {
    fun offerSelected(offer: String)
    fun selfLocationTapped()
    fun filterTapped()
    fun removeDeeplink(deeplink: String)
    fun requestSelfLocation()
    /** Opens the app's own link [screen] (yandexgasstations://…). */
    fun openScreen(screen: String)
    fun openWebScreen(url: String, title: String)
    fun resetMapState()
}
