/*
 * Chooses a concrete class at runtime when Gson deserializes types annotated as runtime-type
 * parents or children. A discriminator enum field, found by annotation on the class, is read from
 * the JSON object and mapped through RuntimeTypeResolver to the class to decode into. Child
 * adapters push the resolved subtype onto a per-thread stack while delegating, so a nested parent
 * whose type field sits in the enclosing object can read it from the top of that stack. Writing
 * hands off to plain Gson serialization or to the delegate adapter.
 */
package com.yandex.plus.home.network.adapter

import runtimetype.RuntimeTypeChild
import runtimetype.RuntimeTypeParent
import runtimetype.SerializedName
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.network.annotations.BaseGsonModelTypeField
import java.util.Stack
import serialization.NonNullSerializedName
import jsonstream.JsonReader2
import jsonstream.JsonWriter2

internal class RuntimeTypeEnumAdapterFactory : TypeAdapterFactory {

    /**
     * Base for the parent adapters: writing serializes the value with the same Gson and emits the
     * result as a raw JSON value, so only reading is type-aware.
     */
    abstract class Adapter<T : Any?>(private val gson: Gson) : TypeAdapter<T>() {
        final override fun write(out: JsonWriter2, value: T?) {
            out.jsonValue(gson.toJson(value))
        }
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawClass: Class<*> = type.rawType
        // The parent annotation wins if both are present; returning null lets Gson fall through to
        // its other factories for unannotated types.
        val annotation = rawClass.getAnnotation(RuntimeTypeParent::class.java)
            ?: rawClass.getAnnotation(RuntimeTypeChild::class.java) ?: return null

        if (annotation is RuntimeTypeParent && annotation.typeFieldInParent) {
            // Any::class means no default, leaving defaultType null so that an unresolved subtype
            // makes read return null.
            val defaultType = annotation.defaultClass.takeIf { it != Any::class }?.java

            return object : Adapter<T>(gson) {
                override fun read(reader: JsonReader2): T? {
                    val jsonObject = gson.fromJson<JsonObject>(reader, JsonObject::class.java) ?: return null
                    // The subtype is the one most recently pushed by an enclosing child adapter on
                    // this thread; if that entry is null, the default class is used instead.
                    val subtype = currentStack().peek()?.type ?: defaultType ?: return null
                    try {
                        return gson.fromJson(jsonObject, subtype) as T
                    } catch (e: JsonSyntaxException) {
                        throw wrapWithParentPath(e, reader)
                    }
                }
            }
        } else {
            // Only fields declared directly on this class are searched, not inherited ones, and
            // the first annotated one found is used.
            val typeField = rawClass.declaredFields.firstOrNull { field ->
                field.isAnnotationPresent(BaseGsonModelTypeField::class.java)
            }

            if (typeField == null) {
                PlusSdkLogger.error(PlusLogTag.SDK, "Class marked @BaseGsonModel should contains field marked @BaseGsonModelTypeField")
                return null
            }

            // The JSON key of the discriminator comes from either serialized-name annotation, with
            // SerializedName checked first.
            val typeFieldName = typeField.getAnnotation(SerializedName::class.java)?.value
                ?: typeField.getAnnotation(NonNullSerializedName::class.java)?.value

            if (typeFieldName == null) {
                PlusSdkLogger.error(PlusLogTag.SDK, "Field marked @BaseGsonModelTypeField should also marked @SerializedName or @NonNullSerializedName")
                return null
            }

            val enumClass = typeField.type
            if (!enumClass.isEnum) {
                PlusSdkLogger.error(PlusLogTag.SDK, "Field marked @BaseGsonModelTypeField should return enum")
                return null
            }

            // Only interfaces the enum declares directly are checked, so a resolver interface
            // reached through another interface fails here.
            if (enumClass.interfaces.none { it == RuntimeTypeResolver::class.java }) {
                PlusSdkLogger.error(PlusLogTag.SDK, "typeEnum should implement RuntimeTypeResolver for ${rawClass.simpleName}")
                return null
            }

            if (annotation is RuntimeTypeParent) {
                val defaultType = annotation.defaultClass.takeIf { it != Any::class }?.java

                return object : Adapter<T>(gson) {
                    override fun read(reader: JsonReader2): T? {
                        // JSON null is consumed so the reader moves past it before null is
                        // returned.
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue()
                            return null
                        }
                        val jsonObject: JsonObject? = gson.fromJson(reader, JsonObject::class.java)
                        if (jsonObject == null) return null

                        // Example: for {"kind": "X", ...} with typeFieldName "kind", the value "X"
                        // is decoded into the enum constant whose type gives the class to decode;
                        // a missing key or a null type falls back to defaultType.
                        val subtype: Class<*> = resolveSubtype(gson, jsonObject, typeFieldName, enumClass)
                            ?.type ?: defaultType ?: return null

                        return try {
                            gson.fromJson(jsonObject, subtype) as T
                        } catch (e: JsonSyntaxException) {
                            throw wrapWithParentPath(e, reader)
                        }
                    }
                }
            } else {
                // The delegate is the adapter Gson would use without this factory, so the child
                // decodes through normal Gson handling instead of coming back here.
                val delegate = gson.getDelegateAdapter(this, type)

                return object : TypeAdapter<T>() {
                    override fun read(reader: JsonReader2): T? {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue()
                            return null
                        }
                        val jsonObject = gson.fromJson<JsonObject>(reader, JsonObject::class.java) ?: return null
                        val subtype = resolveSubtype(gson, jsonObject, typeFieldName, enumClass)
                        // Pushed before decoding so nested parent-type fields with
                        // typeFieldInParent see this subtype; a null resolution is pushed too,
                        // keeping pushes and pops paired.
                        currentStack().push(subtype)

                        return try {
                            delegate.fromJsonTree(jsonObject)
                        } catch (e: JsonSyntaxException) {
                            throw wrapWithParentPath(e, reader)
                        } finally {
                            // Popped in finally so a failed read leaves no stale subtype for later
                            // reads on this thread.
                            currentStack().pop()
                        }
                    }

                    override fun write(out: JsonWriter2, value: T) {
                        delegate.write(out, value)
                    }
                }
            }
        }
    }

    /**
     * Returns null when the key is absent; otherwise the decoded enum constant itself is the
     * resolver.
     */
    private fun resolveSubtype(gson: Gson, jsonObject: JsonObject, typeFieldName: String, enumClass: Class<*>): RuntimeTypeResolver<*>? {
        return jsonObject.get(typeFieldName)?.let {
            gson.fromJson(it, enumClass)
        } as RuntimeTypeResolver<*>?
    }

    /**
     * Keeps the original exception as the cause and appends the reader's current path, which
     * locates the enclosing object because the failure arose while decoding from an already-read
     * tree.
     */
    private fun wrapWithParentPath(e: JsonSyntaxException, reader: JsonReader2) = JsonSyntaxException(
        "${e.message} at parent path ${reader.path}",
        e
    )

    companion object {
        // Subtypes resolved by parent adapters, read by child adapters on the same thread
        private val typeStack = ThreadLocal<Stack<RuntimeTypeResolver<*>?>>()
        // Each thread gets its own stack, created on first use, so concurrent deserializations
        // never see each other's subtypes.
        fun currentStack(): Stack<RuntimeTypeResolver<*>?> = typeStack.get() ?: Stack<RuntimeTypeResolver<*>?>().also { typeStack.set(it) }
    }
}
