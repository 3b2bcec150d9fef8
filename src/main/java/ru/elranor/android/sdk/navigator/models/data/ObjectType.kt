/*
 * Maps object categories to fixed integer codes and classifies a raw code as fuel or not.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class ObjectType(val rawValue: Int) {
    FuelStation(0),
    GasStation(1),
    CarWash(2),
    IceFree(3),
    BarcodePayment(4),
    ElectroStation(5),
    ElectricPromotion(6),
    Store(7),
    FuelStationAlien(99);

    companion object {
        // Every type counts as fuel except alien fuel stations and stores.
        fun getFuel(type: Int?): Boolean {
            // A null or unlisted code, such as 42, yields true, while getFuel(7) or getFuel(99)
            // yields false.
            val isStore = type?.let { it == Store.rawValue } ?: false
            val isAlienFuel = type?.let { it == FuelStationAlien.rawValue } ?: false
            return !(isAlienFuel || isStore)
        }
    }
}
