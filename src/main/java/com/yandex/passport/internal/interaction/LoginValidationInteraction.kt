/*
 * Runs a backend login check on a background task and reports each stage through the
 * validationResult LiveData. The value starts as INDETERMINATE and switches to PROGRESS when a
 * check starts. It then becomes the container returned by the request, or INVALID if the task
 * fails. Starting a new check first cancels the previously stored task.
 */
package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.legacy.lx.CancellableTask
import com.yandex.passport.legacy.lx.Task
import com.yandex.passport.legacy.lx.TaskBuilder

/**
 * Interaction with backend for login validation
 *
 * This interaction sends login validation request to backend and publishes
 * the outcome through [validationResult].
 */
class LoginValidationInteraction(private val loginValidationRequest: LoginValidationRequest) : Interaction() {

    /**
     * Holds the most recent task so the next validateLogin call can cancel it before starting
     * another.
     */
    private var loginTask: CancellableTask? = null
    val validationResult: MutableLiveData<ValidateLoginContainer>

    init {
        validationResult = MutableLiveData()
        // Set with setValue during construction, so observers see INDETERMINATE as soon as they
        // subscribe.
        validationResult.value = ValidateLoginContainer(ValidateLoginResult.INDETERMINATE)
    }

    fun validateLogin(baseTrack: BaseTrack, loginValidationParams: String) {
        loginTask?.cancel()
        // postValue lets this be called from any thread. PROGRESS is posted before the request
        // task is built.
        validationResult.postValue(ValidateLoginContainer(ValidateLoginResult.PROGRESS))
        val task = TaskBuilder(Task.Callable {
            loginValidationRequest.validate(baseTrack, loginValidationParams)
        })
            .execute(
                { container -> validationResult.postValue(container) },
                { _ -> validationResult.postValue(ValidateLoginContainer(ValidateLoginResult.INVALID)) }
            )
        // The cast requires execute to return a CancellableTask.
        loginTask = task as CancellableTask
        addTask(task)
    }

    enum class ValidateLoginResult {
        INDETERMINATE, PROGRESS, VALID, INVALID
    }

    data class ValidateLoginContainer(
        val result: ValidateLoginResult,
        // untranslatable error
        val validationError: String = "unknown error"
    )
}
