package caches

import com.yandex.messaging.internal.entities.DepartmentData
import java.util.concurrent.ConcurrentHashMap

/** The organization departments that the server has named, by id within their organization. */
class DepartmentCache {
    data class Key(val id: Long, val organizationId: Long)

    val cache = ConcurrentHashMap<Key, DepartmentData>()

    fun add(department: DepartmentData) {
        cache[Key(department.id, department.organizationId)] = department
    }
}
