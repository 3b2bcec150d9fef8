package storydialog

import com.yandex.plus.ui.core.gradient.ResourcesProvider
import viewcontainer.ViewContainerFactoryParams

/** What a story's dialogs are built with: the links' security policy, the strings and the info button's action. */
class StoriesDialogParams(
    val viewContainerFactoryParams: ViewContainerFactoryParams,
    val stringsResolver: ResourcesProvider,
    val infoButtonCallback: () -> Unit,
)
