package requests

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * One call over the messenger socket: the request it sends, filled with the common fields of
 * each attempt, and the answer it waits for, of the type named by its second type argument.
 */
abstract class RequestCallback<Req : Any, Resp : Any>(val requiredFieldFlags: Int) {

    abstract fun applyCommonFields(requiredFieldFlags: Int): Req

    abstract fun onResponse(response: Resp)

    /** The type the answer is read as. */
    open fun responseType(): Type {
        var type: Type? = javaClass.genericSuperclass
        var raw: Class<*>? = javaClass
        while (type !is ParameterizedType || type.rawType != RequestCallback::class.java) {
            raw = raw!!.superclass
            type = raw.genericSuperclass
        }
        return type.actualTypeArguments[1]
    }
}
