package navigation

/** A screen that owns a router and sets its navigator while it is resumed. */
interface NavigatorHost {
    val router: Router
}
