package com.yandex.messaging.internal.team.gaps

import androidx.annotation.ColorRes

/**
 * The current workflow (absence, duty, ...) of a colleague, whose colour rings the colleague's
 * avatar. Workflows come from staff gaps, which only the team environment has (GetUserGapsUseCase
 * answers none elsewhere); the host's messenger is not the team one, so no user has a workflow.
 */
class CalcCurrentUserWorkflowUseCase {

    class Workflow(@ColorRes val mainColor: Int)

    suspend operator fun invoke(userId: String): Workflow? = null
}
