package caches

import com.yandex.messaging.internal.entities.GroupData
import java.util.concurrent.ConcurrentHashMap

/** The organization groups that the server has named, by id within their organization. */
class GroupsCache {
    data class Key(val id: Long, val organizationId: Long)

    val cache = ConcurrentHashMap<Key, GroupData>()

    fun add(group: GroupData) {
        cache[Key(group.id, group.organizationId)] = group
    }
}
