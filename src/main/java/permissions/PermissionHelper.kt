package permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import java.util.ArrayDeque
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Asks for runtime permissions one request at a time: requests wait in [pendingRequests] (the last pushed is asked first) and
 * [requestPermissions] asks for the next one once the previous answer came. Each answer (permission
 * to granted) goes to [results]. Must be created before the activity is started.
 */
class PermissionHelper(val activity: ComponentActivity) {

    val pendingRequests = ArrayDeque<Array<String>>()

    private val mutableResults = MutableSharedFlow<Map<String, Boolean>>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val results: SharedFlow<Map<String, Boolean>> = mutableResults

    private var requesting = false

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        requesting = false
        mutableResults.tryEmit(it)
        requestPermissions()
    }

    fun requestPermissions() {
        if (requesting) return
        val next = pendingRequests.pollFirst() ?: return
        requesting = true
        launcher.launch(next)
    }
}
