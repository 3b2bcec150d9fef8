package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName

/**
 * Order types
 *
 * @property Money Order by money
 * @property Liters Order by liters
 * @property FullTank Order full tank
 */
enum class OrderType {

    /** Order by money */
    @SerializedName(value = "money", alternate = ["Money"])
    Money,

    /** Order by liters */
    @SerializedName(value = "liters", alternate = ["Liters"])
    Liters,

    /** Order full tank */
    @SerializedName(value = "fullTank", alternate = ["FullTank"])
    FullTank
}
