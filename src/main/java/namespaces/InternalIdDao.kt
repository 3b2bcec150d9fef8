package namespaces

/**
 * The one row of internal_id: the next internal id the database hands out.
 */
interface InternalIdDao {
    fun getNextId(): Long?

    fun updateNextId(nextId: Long)
}
