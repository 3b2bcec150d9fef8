package experiments

import java.lang.reflect.Type

/**
 * A remote setting: its key in the config storages, the JSON type of its value and the value that
 * holds while neither storage has one.
 */
data class ExperimentFlag<T>(
    val key: String,
    val type: Type,
    val defaultValue: T
)

/**
 * A locally set value wins over the remote one, which wins over the default.
 */
class ExperimentValue<T>(private val local: T?, private val remote: T?, private val default: T) {
    val value: T
        get() = local ?: remote ?: default
}
