package com.yandex.messaging.contacts.sync.download

/**
 * Clears the controller's current task, then starts the next queued job, if any, and records it as
 * current.
 */
private class CreateTaskAction(private val controller: ContactDownloadController) : Function0<Unit> {

    override fun invoke() {
        controller.currentTask = null
        controller.pendingJobs.poll()?.let { task ->
            controller.currentTask = task
            task.start()
        }
    }
}
