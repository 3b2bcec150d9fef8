/*
 * Converts a TankerSdkEnvironment to and from a JSON object holding an environment name plus url
 * and isBlackBox. The name is the simple class name of the variant, for example "Testing" or
 * "Custom". Deserialize maps it back by comparing against the same simple names. Unknown, missing
 * or malformed names all resolve to Production.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment.Custom
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment.Debug
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment.PreStable
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment.Production
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment.RitTesting
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment.Testing

internal class TankerEnvironmentSerializerDeserializer :
    JsonDeserializer<TankerSdkEnvironment>,
    JsonSerializer<TankerSdkEnvironment> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TankerSdkEnvironment {
        val envJsonPrimitive = json.asJsonObject["environment"] as? JsonPrimitive
        // A missing, null or non-string environment leaves envName null. Null matches no branch
        // and ends in Production.
        val envName = if (envJsonPrimitive?.isString == true) {
            envJsonPrimitive.asString
        } else null

        return when (envName) {
            Testing::class.simpleName -> {
                TankerSdkEnvironment.Testing
            }

            Debug::class.simpleName -> {
                TankerSdkEnvironment.Debug
            }

            PreStable::class.simpleName -> {
                TankerSdkEnvironment.PreStable
            }

            RitTesting::class.simpleName -> {
                TankerSdkEnvironment.RitTesting
            }

            Custom::class.simpleName -> {
                // Custom needs both url and isBlackBox. If either is missing or of the wrong type,
                // the exception is swallowed and Production is returned.
                runCatching {
                    TankerSdkEnvironment.Custom(
                        url = json.asJsonObject["url"].asString,
                        isBlackBox = json.asJsonObject["isBlackBox"].asBoolean
                    )
                }.getOrNull() ?: TankerSdkEnvironment.Production
            }

            else -> {
                TankerSdkEnvironment.Production
            }
        }
    }

    override fun serialize(
        src: TankerSdkEnvironment,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            // Production is written under its fully qualified Java name, which matches none of the
            // simple names deserialize checks. Reading it back therefore reaches the else branch,
            // which again gives Production.
            val envName = when (src) {
                is Testing -> Testing::class.simpleName
                is Debug -> Debug::class.simpleName
                is PreStable -> PreStable::class.simpleName
                is Custom -> Custom::class.simpleName
                is RitTesting -> RitTesting::class.simpleName
                else -> Production::class.java.name
            }
            addProperty("environment", envName)
            // The url and isBlackBox fields are written for every variant, but deserialize reads
            // them back only for Custom.
            addProperty("url", src.url)
            addProperty("isBlackBox", src.isBlackBox)
        }
    }


}
