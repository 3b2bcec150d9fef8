/*
 * Models typed feature flags and the readers behind them. A FlagReader hands out raw values by
 * key, and each typed FlagProvider turns such a value into its own type or null. A Flag wraps a
 * fixed FlagValue, while a ComplexFeatureFlag asks its providers again on every read of value. The
 * factory functions take a KClass, run the one constructor lambda that fits it and cast the result
 * back to the caller's type. Only Boolean, String, Set, Int and Float are accepted; any other type
 * throws.
 */
package flags

import kotlin.reflect.KClass

/** A set of flags, read as one holder (see PlusFlagsHolder). */
public interface PlusFlags

/** Raw flag values by key from one source (experiments, SDK configuration); null when unset. */
public fun interface FlagReader {
    /**
     * The result is untyped; the typed providers below check its runtime class and turn any
     * mismatch into null.
     */
    public fun read(key: String): Any?
}

/** One flag's value now; null when no source gives one. */
public interface FeatureFlag<T : Any> {
    public val value: T?
}

/**
 * Null and false both give false, so an unset flag counts as off.
 */
public fun FeatureFlag<Boolean>.isEnabled(): Boolean = value == true

public object FlagValues {
    /**
     * Gives the same answer as the isEnabled extension, which it calls.
     */
    public fun isEnabled(flag: FeatureFlag<Boolean>): Boolean = flag.isEnabled()
}

/** A typed value read from a [FlagReader] under one key. */
public interface FlagProvider<T : Any> {
    public fun get(): T?
}

/** A provider reading the SDK configuration. */
public interface ConfigurationFlagProvider<T : Any> : FlagProvider<T>

public class BooleanFlagProvider(private val reader: FlagReader, private val key: String) : FlagProvider<Boolean> {
    /**
     * Conversion is strict: a real Boolean passes, the strings "true" and "false" parse, and
     * anything else gives null, e.g. "TRUE", "yes" or the number 1.
     */
    override fun get(): Boolean? = when (val raw = reader.read(key)) {
        is Boolean -> raw
        is String -> raw.toBooleanStrictOrNull()
        else -> null
    }
}

public class StringFlagProvider(private val reader: FlagReader, private val key: String) : FlagProvider<String> {
    /**
     * A value of any other type, such as a number, gives null rather than its text.
     */
    override fun get(): String? = reader.read(key) as? String
}

public class StringSetFlagProvider(private val reader: FlagReader, private val key: String) : FlagProvider<Set<String>> {
    /**
     * Any collection is accepted, including the set that ExperimentsFlagReader makes from a JSON
     * array, but only if every item is a String. An empty collection gives an empty set,
     * duplicates collapse, and one null or non-string item makes the whole result null.
     */
    override fun get(): Set<String>? = when (val raw = reader.read(key)) {
        is Collection<*> -> raw.takeIf { items -> items.all { it is String } }?.map { it as String }?.toSet()
        else -> null
    }
}

public class IntFlagProvider(private val reader: FlagReader, private val key: String) : FlagProvider<Int> {
    /**
     * Numbers are truncated while strings must parse whole, so 2.9 as a Double gives 2 but "2.9"
     * as a String gives null.
     */
    override fun get(): Int? = when (val raw = reader.read(key)) {
        is Number -> raw.toInt()
        is String -> raw.toIntOrNull()
        else -> null
    }
}

public class FloatFlagProvider(private val reader: FlagReader, private val key: String) : FlagProvider<Float> {
    /**
     * Numbers and numeric strings both convert, so 1.5 and "1.5" each give 1.5f; other types and
     * unparseable strings give null.
     */
    override fun get(): Float? = when (val raw = reader.read(key)) {
        is Number -> raw.toFloat()
        is String -> raw.toFloatOrNull()
        else -> null
    }
}

/** The hardcoded value of a flag, wrapped by its type. */
public sealed class FlagValue<T : Any>(public val value: T?) {
    public class BooleanValue(value: Boolean?) : FlagValue<Boolean>(value)
    public class StringValue(value: String?) : FlagValue<String>(value)
    public class StringSetValue(value: Set<String>?) : FlagValue<Set<String>>(value)
    public class IntValue(value: Int?) : FlagValue<Int>(value)
    public class FloatValue(value: Float?) : FlagValue<Float>(value)
}

/** A flag with a hardcoded value. */
public sealed class Flag<T : Any>(private val flagValue: FlagValue<T>) : FeatureFlag<T> {
    /**
     * Read through on each access; the wrapped value is set once at construction.
     */
    override val value: T? get() = flagValue.value

    public class BooleanFlag(value: FlagValue.BooleanValue) : Flag<Boolean>(value)
    public class StringFlag(value: FlagValue.StringValue) : Flag<String>(value)
    public class StringSetFlag(value: FlagValue.StringSetValue) : Flag<Set<String>>(value)
    public class IntFlag(value: FlagValue.IntValue) : Flag<Int>(value)
    public class FloatFlag(value: FlagValue.FloatValue) : Flag<Float>(value)
}

/**
 * A flag read from its sources in order: [settings] (local overrides) first, then [experiments],
 * then the fallback [defaultValue].
 */
public sealed class ComplexFeatureFlag<T : Any>(
    private val settings: FlagProvider<T>?,
    private val experiments: FlagProvider<T>?,
    private val defaultValue: T?,
) : FeatureFlag<T> {
    /**
     * A null from a source, whether it is unset or fails to convert, falls through to the next
     * one. For example, settings giving null and experiments giving false yields false, never
     * reaching defaultValue.
     */
    override val value: T? get() = settings?.get() ?: experiments?.get() ?: defaultValue

    public class BooleanFlag(settings: BooleanFlagProvider?, experiments: BooleanFlagProvider?, value: Boolean?) :
        ComplexFeatureFlag<Boolean>(settings, experiments, value)

    public class StringFlag(settings: StringFlagProvider?, experiments: StringFlagProvider?, value: String?) :
        ComplexFeatureFlag<String>(settings, experiments, value)

    public class StringSetFlag(settings: StringSetFlagProvider?, experiments: StringSetFlagProvider?, value: Set<String>?) :
        ComplexFeatureFlag<Set<String>>(settings, experiments, value)

    public class IntFlag(settings: IntFlagProvider?, experiments: IntFlagProvider?, value: Int?) :
        ComplexFeatureFlag<Int>(settings, experiments, value)

    public class FloatFlag(settings: FloatFlagProvider?, experiments: FloatFlagProvider?, value: Float?) :
        ComplexFeatureFlag<Float>(settings, experiments, value)
}

/** Runs the one constructor that fits [type]; flags are Boolean, String, Set<String>, Int or Float only. */
@Suppress("UNCHECKED_CAST")
private fun <T : Any, R> ofType(
    type: KClass<T>,
    booleanConstructor: () -> R,
    strConstructor: () -> R,
    setConstructor: () -> R,
    intConstructor: () -> R,
    floatConstructor: () -> R,
): R = when (type) {
    // Only the matching lambda is invoked, so the other four constructors are never built.
    // Set::class matches any Set type, so the string element type comes from the set constructor
    // alone.
    Boolean::class -> booleanConstructor()
    String::class -> strConstructor()
    Set::class -> setConstructor()
    Int::class -> intConstructor()
    Float::class -> floatConstructor()
    else -> throw IllegalArgumentException("Unsupported flag type: $type")
}

/**
 * The cast is unchecked; it holds because ofType pairs each KClass with the provider of that same
 * type, e.g. Int::class runs intConstructor and yields an IntFlagProvider.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> featureFlag(
    type: KClass<T>,
    booleanConstructor: () -> BooleanFlagProvider,
    strConstructor: () -> StringFlagProvider,
    setConstructor: () -> StringSetFlagProvider,
    intConstructor: () -> IntFlagProvider,
    floatConstructor: () -> FloatFlagProvider,
): FlagProvider<T> =
    ofType<T, FlagProvider<*>>(type, booleanConstructor, strConstructor, setConstructor, intConstructor, floatConstructor)
        as FlagProvider<T>

/**
 * Same selection as featureFlag, yielding the ComplexFeatureFlag subclass for the type;
 * Long::class, for instance, throws IllegalArgumentException.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> complexDefaultFeatureFlag(
    type: KClass<T>,
    booleanConstructor: () -> ComplexFeatureFlag.BooleanFlag,
    strConstructor: () -> ComplexFeatureFlag.StringFlag,
    setConstructor: () -> ComplexFeatureFlag.StringSetFlag,
    intConstructor: () -> ComplexFeatureFlag.IntFlag,
    floatConstructor: () -> ComplexFeatureFlag.FloatFlag,
): FeatureFlag<T> =
    ofType<T, FeatureFlag<*>>(type, booleanConstructor, strConstructor, setConstructor, intConstructor, floatConstructor)
        as FeatureFlag<T>

/**
 * Same selection again, for flags with fixed values.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> createFlag(
    type: KClass<T>,
    booleanConstructor: () -> Flag.BooleanFlag,
    strConstructor: () -> Flag.StringFlag,
    setConstructor: () -> Flag.StringSetFlag,
    intConstructor: () -> Flag.IntFlag,
    floatConstructor: () -> Flag.FloatFlag,
): Flag<T> =
    ofType<T, Flag<*>>(type, booleanConstructor, strConstructor, setConstructor, intConstructor, floatConstructor)
        as Flag<T>

/**
 * An empty set counts as a string set, since all is true on no items.
 */
public fun isStringSet(value: Any): Boolean = value is Set<*> && value.all { it is String }

/**
 * Precondition: value is a Set of only strings, as isStringSet checks; otherwise the casts throw.
 * The LinkedHashSet keeps the source's iteration order.
 */
public fun toStringSet(value: Any): Set<String> = (value as Set<*>).mapTo(LinkedHashSet()) { it as String }

/** [value] as a set of strings, or null when it is not one. */
public fun set(value: Any): Set<String>? = if (isStringSet(value)) toStringSet(value) else null
