/*
 * Another name for ViewBindings, which finds a child view by id.
 */
package viewlookup

typealias ViewLookup = androidx.viewbinding.ViewBindings
