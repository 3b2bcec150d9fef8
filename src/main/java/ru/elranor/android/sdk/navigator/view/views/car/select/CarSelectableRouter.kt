package ru.elranor.android.sdk.navigator.view.views.car.select

import android.content.DialogInterface
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo

/** Where the car choice of an order goes: on with the chosen car, to adding a car, or to another account. */
interface CarSelectableRouter {
    fun onCarSelected()

    fun openCarInfo()

    fun changeAccount()
}

/** The confirmed removal of [car] from the user's cars. */
internal class CarDeleteClickListener(private val view: CarSelectableView, private val car: CarInfo) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        view.viewModel.onDeleteCarClick(car)
    }
}
