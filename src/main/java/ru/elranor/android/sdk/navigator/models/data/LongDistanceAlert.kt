/*
 * Each answer carries its rawValue string, for example RefuelSelf maps to refuel_self.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class LongDistanceAlert(val rawValue: String) { RefuelSelf("refuel_self"), RefuelAnother("refuel_another") }
