/*
 * ItemDelegate is the adapter-delegates library's AdapterDelegate under a shorter name.
 */
package listdelegates

typealias ItemDelegate<T> = com.hannesdorfmann.adapterdelegates4.AdapterDelegate<T>
