package ru.elranor.android.sdk.navigator.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A set of observers in the order they were added; notifying walks a snapshot, so an observer may
 * remove itself while it is notified.
 */
open class ObserverList<T> {

    private val observers = CopyOnWriteArrayList<T>()

    fun add(observer: T) {
        observers.addIfAbsent(observer)
    }

    fun remove(observer: T) {
        observers.remove(observer)
    }

    fun notifyObservers(action: (T) -> Unit) {
        observers.forEach(action)
    }
}
