package startforresult

import activityresult.ActivityResultDispatcher
import webhost.StartForResultManager

/** Starts activities for a result and gets their results through the process's dispatcher. */
class StartForResultManagerImpl(private val resultDispatcher: ActivityResultDispatcher) : StartForResultManager
