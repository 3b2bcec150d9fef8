package activityresult

/** Hands the results of activities that the SDK starts back to the one that asked; one for the process. */
class ActivityResultDispatcher {

    object Holder {
        private val instance = ActivityResultDispatcher()

        fun getInstance(): ActivityResultDispatcher = instance
    }
}
