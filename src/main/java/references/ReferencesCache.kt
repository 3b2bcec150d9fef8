package references

import ru.brarinor.flutter_yandex_mapkit.ReferenceType
import java.util.UUID

/**
 * The objects that the map plugin has handed to the Dart side, by type and id: the Dart side names
 * them back by the id. An object keeps the id it was first registered under.
 */
class ReferencesCache {
    val referencesByType = HashMap<ReferenceType, MutableMap<String, Any>>()

    fun register(type: ReferenceType, value: Any): String =
        referencesByType[type]?.entries?.firstOrNull { it.value === value }?.key ?: addReference(type, value)

    /** Registers [value] under a new id, even when it is registered already. */
    fun addReference(type: ReferenceType, value: Any): String =
        UUID.randomUUID().toString().also { referencesByType.getOrPut(type) { LinkedHashMap() }[it] = value }

    fun referenceId(type: ReferenceType, value: Any) = register(type, value)

    fun generate(type: ReferenceType, value: Any) = register(type, value)

    fun getId(type: ReferenceType, value: Any) = register(type, value)

    fun getReference(id: String, type: ReferenceType): Any =
        referencesByType[type]?.get(id) ?: throw IllegalArgumentException("No ${type.name} with id $id")

    @Suppress("UNCHECKED_CAST")
    fun <T> get(id: String, type: ReferenceType): T = getReference(id, type) as T
}
