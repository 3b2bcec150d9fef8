package services

/** Opens the page of a link (a refused transfer's support page). */
fun interface NavigationHelper {
    fun openUrl(url: String)
}
