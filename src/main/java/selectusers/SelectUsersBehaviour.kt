package selectusers

/**
 * What the user picker does with a tapped user ([addAdmin]: adds them as the picker is for), and which users it
 * shows as already in ([getAdminGuids]); told when the picker opens and closes.
 */
interface SelectUsersBehaviour {
    fun addAdmin(itemGuid: String)

    fun getAdminGuids(): Set<String>

    fun onCreate()

    fun onDestroy()
}
