/*
 * Lets code in this package use adapters.DelegatesAdapter without importing it.
 */
package delegates

typealias DelegatesAdapter<T> = adapters.DelegatesAdapter<T>
