/*
 * Shows the user's personal organizations as a list and turns a tap on a row into a task that
 * selects that organization. The constructor inflates the layout and sets up the RecyclerView. On
 * attach, the organization list and the current organization id are combined, and each emission
 * replaces the adapter data. When the list is not empty, a fixed entry with id 0 is put in front
 * of it. Clicks come back through the adapter's onOrganizationClick callback.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.Brick
import com.yandex.messaging.domain.personal.GetPersonalOrganizationsUseCase
import com.yandex.messaging.extension.flow.launchIn
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.avatar.AvatarCreator
import com.yandex.messaging.ui.settings.PersonalOrganizationsAdapter.Organization
import decoration.SimpleDividerDecoration
import drawables.getDrawableCompat
import kotlinx.coroutines.flow.combine
import organizations.GetCurrentOrganizationUseCase
import ru.yandex.mobile.gasstations.R
import tasks.SelectOrganizationTask
import usecase.flow

class PersonalOrganizationsBrick(
    activity: Activity,
    private val getPersonalOrganizationsUseCase: GetPersonalOrganizationsUseCase,
    private val getCurrentOrganizationUseCase: GetCurrentOrganizationUseCase,
    private val organizationsAdapter: PersonalOrganizationsAdapter,
    private val actions: Actions,
    private val avatarCreator: AvatarCreator,
) : Brick() {
    /**
     * Built once per brick and reused on every emission; its avatar is keyed by the string "0",
     * with the zero-organization drawable as placeholder.
     */
    private val zeroOrganization =
        Organization(0,
                     activity.getString(R.string.messaging_zero_organization_name),
                     avatarCreator.createAvatar(0L.toString(),
                                                placeholder = ContextCompat.getDrawable(activity, R.drawable.msg_ic_zero_org)))
    private val rootView: View

    init {
        val divider = SimpleDividerDecoration(activity.getDrawableCompat(R.drawable.msg_divider_settings_items))
        rootView = inflate<View>(activity, R.layout.msg_b_organization_chooser)
        (rootView.findViewById(R.id.organizations_recycler) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity).apply {
                isMeasurementCacheEnabled = true
            }
            adapter = organizationsAdapter
            // No animator, so replacing the data on each emission rebinds rows without change
            // animations.
            itemAnimator = null
            addItemDecoration(divider)
        }
    }

    override fun onBrickAttach() {
        super.onBrickAttach()

        val organizationsFlow = getPersonalOrganizationsUseCase.flow()
        val currentOrganizationIdFlow = getCurrentOrganizationUseCase.flow()
        // Hidden until the first combined value arrives; combine emits only after both flows have
        // produced at least one value.
        rootView.isGone = true

        // Collected in brickScope, and a change in either the list or the current id triggers a
        // full setData.
        combine(organizationsFlow, currentOrganizationIdFlow) { organizations, id -> Pair(organizations, id) }.launchIn(
            brickScope(),
            { (personalOrganizations, id) ->
                rootView.isGone = personalOrganizations.isEmpty()
                // Example: two personal organizations give three rows with the zero entry first,
                // while an empty list gives no rows and the view stays gone.
                organizationsAdapter.setData(
                    (if (personalOrganizations.isEmpty()) listOf()
                    else listOf(zeroOrganization)).plus(
                        personalOrganizations.map {
                            Organization(it)
                        }),
                    id
                )
            }
        )
        // Reassigned on each attach; the method reference replaces any earlier callback.
        organizationsAdapter.onOrganizationClick = ::onItemClick
    }

    private fun onItemClick(organization: Organization) {
        // Selection is not applied here; it is posted to the logic handler as a task carrying only
        // the organization id.
        actions.logicHandlerLazy.get()
            .post(SelectOrganizationTask(actions,
                                         organization.id))
    }

    override fun getView() = rootView
}
