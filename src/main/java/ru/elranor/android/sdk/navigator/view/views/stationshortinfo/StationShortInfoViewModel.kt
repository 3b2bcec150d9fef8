/*
 * Subclasses ViewScreenViewModel without adding or overriding any members.
 */
package ru.elranor.android.sdk.navigator.view.views.stationshortinfo

import ru.elranor.viewmodel.ViewScreenViewModel

class StationShortInfoViewModel : ViewScreenViewModel()
