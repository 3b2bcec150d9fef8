/*
 * Lists the kinds of bill line, each with a fixed integer code in rawValue; Gson reads each
 * constant from its capitalised name or, through alternate, from its lower-case spelling.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName

enum class BillItemType(
    val rawValue: Int
){
    @SerializedName(alternate = ["default"], value = "Default")
    Default(0),

    @SerializedName(alternate = ["center"], value = "Center")
    Center(1),

    @SerializedName(alternate = ["total"], value = "Total")
    Total(2),

    @SerializedName(alternate = ["separator"], value = "Separator")
    Separator(3),

    @SerializedName(alternate = ["plus"], value = "Plus")
    Plus(4)
}
