package chatchooser

import android.app.Activity
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import businesssearch.BusinessSearchUseCase
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.domain.contacts.ContactListUseCase
import com.yandex.messaging.internal.GetSuggestUseCase
import com.yandex.messaging.ui.selectusers.RequestUserForActionUi
import com.yandex.messaging.ui.selectusers.RequestUserForActionViewController
import dagger.Lazy
import experiments.ExperimentConfig
import javax.inject.Provider
import ru.yandex.mobile.gasstations.R
import selectusers.SelectUsersBehaviour
import userlistview.UserListViewComponent.UserListComponentBuilder
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.metrica.MetricaEvent
import kotlinx.parcelize.Parcelize

/** The members chooser's arguments: the chat to make once its members are chosen, and where it was opened from. */
@Parcelize
class ChatCreateChooserArguments(val chatRequest: ChatRequest, val metricaEvent: MetricaEvent) : Parcelable

/** How the chooser goes on: with [allowsNoMembers], the chat may be made with no member chosen. */
class ChatCreateChooserModule(val allowsNoMembers: Boolean)

/** Told of the members chosen, in the order they were picked. */
interface MembersSelectionListener {
    fun onMembersSelected(members: Array<BusinessItem>)
}

/**
 * The members chooser: the user picker ([ui], its list from [viewProvider], its search from [presenterProvider]) whose
 * taps check and uncheck users, over the button that hands the checked ones to [membersSelectionListener].
 */
class ChatCreateChooserBrick(
    private val activity: Activity,
    private val viewProvider: Provider<UserListComponentBuilder>,
    private val presenterProvider: Provider<GetSuggestUseCase>,
    private val permissionManager: PermissionManager,
    metricaEvent: MetricaEvent,
    private val experimentConfig: ExperimentConfig,
    private val membersSelectionListener: MembersSelectionListener,
    private val ui: Lazy<RequestUserForActionUi>,
    private val module: ChatCreateChooserModule,
) : Brick() {

    private val selected = LinkedHashSet<String>()

    private val doneButton = Button(activity).apply {
        id = R.id.chat_create_chooser_done
        setText(R.string.btn_create_info_ready)
        isEnabled = module.allowsNoMembers
        setOnClickListener { membersSelectionListener.onMembersSelected(selected.map { BusinessItem.User(it) }.toTypedArray()) }
    }

    private val behaviour: SelectUsersBehaviour = object : SelectUsersBehaviour {
        override fun addAdmin(itemGuid: String) {
            if (!selected.remove(itemGuid)) selected.add(itemGuid)
            doneButton.isEnabled = module.allowsNoMembers || selected.isNotEmpty()
            viewController.refreshSelection()
        }

        override fun getAdminGuids(): Set<String> = selected

        override fun onCreate() = Unit

        override fun onDestroy() = Unit
    }

    private val viewController: RequestUserForActionViewController = ui.get().let { ui ->
        RequestUserForActionViewController(
            activity, ui, ui.toolbarUi, ContactListUseCase(), presenterProvider.get(), BusinessSearchUseCase(), viewProvider.get(),
            behaviour, experimentConfig, permissionManager,
        )
    }

    private val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(ui.get().root, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(doneButton)
    }

    override fun getView(): View = root

    override fun onBrickAttach() {
        super.onBrickAttach()
        viewController.onAttach(brickScope())
    }

    override fun onBrickDetach() {
        viewController.onDetach()
        super.onBrickDetach()
    }
}
