package shared

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State that an SDK activity shares with its screens: whether the payer is asked to confirm leaving. */
class SharedViewModel : ViewModel() {
    val confirmDialog = MutableLiveData(false)

    fun showConfirmDialog() {
        confirmDialog.value = true
    }
}
