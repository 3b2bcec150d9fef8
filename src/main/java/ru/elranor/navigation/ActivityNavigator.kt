package ru.elranor.navigation

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.github.terrakok.cicerone.androidx.AppNavigator

/** Applies a router's commands to [activity]: fragment screens go in [containerId]. */
open class ActivityNavigator(
    activity: FragmentActivity,
    containerId: Int = android.R.id.content,
    fragmentManager: FragmentManager = activity.supportFragmentManager,
) : AppNavigator(activity, containerId, fragmentManager)
