package util

import disposable.Disposable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A chat avatar subscription property: setting it closes the subscription held before. */
class ChatAvatarSubscriptionDelegate : ReadWriteProperty<Any?, Disposable?> {
    private var subscription: Disposable? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>) = subscription

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Disposable?) {
        subscription?.close()
        subscription = value
    }
}
