/*
 * Names callbacks.CallbackQueue as ListenerList; both name one type.
 */
package observers

typealias ListenerList<T> = callbacks.CallbackQueue<T>
