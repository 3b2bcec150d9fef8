package homeview

/** What the host does when the user acts on the home page. */
interface HomeActions {
    fun onUserTappedSubscription()
}
