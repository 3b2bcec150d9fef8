package preferences

/**
 * The privacyDao() of the messenger database; its queries are added as their callers join.
 */
interface PrivacyDao {
    /** The privacy settings the cache keeps: who may (0 everybody, 1 contacts, 2 nobody), by setting. */
    fun getPrivacy(): Map<String, Int>

    fun setPrivacy(fieldName: String, value: Int)
}
