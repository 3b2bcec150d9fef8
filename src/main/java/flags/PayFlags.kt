package flags

import kotlin.reflect.KClass

/** The pay SDK's set of flags. */
public interface FeatureFlags : PlusFlags

/** A value fixed in the code; null when it is not of the flag's type. */
public sealed class HardcodedValue<T : Any>(public val value: T?) {
    public class BoolValue(value: Boolean?) : HardcodedValue<Boolean>(value)
    public class StringValue(value: String?) : HardcodedValue<String>(value)
    public class StringSetValue(value: Set<String>?) : HardcodedValue<Set<String>>(value)
    public class IntValue(value: Int?) : HardcodedValue<Int>(value)
    public class FloatValue(value: Float?) : HardcodedValue<Float>(value)
}

/** A flag holding one hardcoded value. */
public sealed class FeatureFlagValue<T : Any>(private val hardcoded: HardcodedValue<T>) : FeatureFlag<T> {
    override val value: T? get() = hardcoded.value

    public class BoolValue(value: HardcodedValue.BoolValue) : FeatureFlagValue<Boolean>(value)
    public class StringValue(value: HardcodedValue.StringValue) : FeatureFlagValue<String>(value)
    public class StringSetValue(value: HardcodedValue.StringSetValue) : FeatureFlagValue<Set<String>>(value)
    public class IntValue(value: HardcodedValue.IntValue) : FeatureFlagValue<Int>(value)
    public class FloatValue(value: HardcodedValue.FloatValue) : FeatureFlagValue<Float>(value)
}

public fun asStringSet(value: Any): Set<String> = toStringSet(value)

/** The flag that [type] takes, built by its one constructor; flags are Boolean, String, Set<String>, Int or Float only. */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> flagOfType(
    type: KClass<T>,
    booleanConstructor: () -> FeatureFlagValue<Boolean>,
    strConstructor: () -> FeatureFlagValue<String>,
    setConstructor: () -> FeatureFlagValue<Set<String>>,
    intConstructor: () -> FeatureFlagValue<Int>,
    floatConstructor: () -> FeatureFlagValue<Float>,
): FeatureFlag<T> = when (type) {
    Boolean::class -> booleanConstructor()
    String::class -> strConstructor()
    Set::class -> setConstructor()
    Int::class -> intConstructor()
    Float::class -> floatConstructor()
    else -> throw IllegalArgumentException("Unsupported flag type: $type")
} as FeatureFlag<T>
