/*
 * Presents the plaque area of a view: it loads plaque entities for the current plaque context and
 * picks the highest-priority entity whose root predicate matches the context's condition values.
 * It shows that entity after its delay, once the view is visible. Context changes, account
 * changes, lifecycle callbacks and update notifications either write into the models state flow or
 * trigger a reload through the loading scheduler, and collecting that flow drives the choice of
 * entity. A tablet plaque from the badge presenter's listener can replace the shown entity, and
 * show and close bookkeeping is written back through the context helper's state. Clicks either run
 * a plus action or are forwarded on the public event flow.
 */
package com.yandex.plus.home.plaque.widget

import account.AccountState
import badge.PlusBadgePresenter

import com.yandex.plus.core.state.UpdateTargetEvent
import com.yandex.plus.home.badge.api.BadgeDisplayMode
import com.yandex.plus.home.common.utils.cancelAllJobs
import com.yandex.plus.home.common.utils.collectIn
import com.yandex.plus.home.common.utils.createEventFlow
import com.yandex.plus.home.common.utils.subscribeIn
import com.yandex.plus.home.plaque.data.context.PlaqueContextProvider
import com.yandex.plus.home.plaque.data.context.PlusPlaqueContextHelper
import com.yandex.plus.home.plaque.data.utils.LoadingScheduler

import conditions.resolveFor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import plaqueanalytics.PlaqueReporter

import plaquecondition.ConditionValue

import plaquecontext.PlaqueContext

import plaquedomain.PlaqueEntity
import plaquedomain.PlaqueInteractor
import plaquedomain.PlusAction
import plaquedomain.ReportPlaqueSeenInteractor

import plaquemodel.Action
import plaquemodel.PlaqueComponent
import plaquemodel.PlaqueWidget

import plaquewidget.PlusPlaqueEvent
import plaquewidget.PlusPlaqueView
import plaquewidget.PlusPlaqueViewPresenter
import plaquewidget.PlusPlaqueWidget
import plaquewidget.TabletPlaqueBadgePresenter

import ru.yandex.taxi.plaque.api.models.PlaqueModel
import ru.yandex.taxi.plaque.api.models.PlaqueModel.TabletPlaqueModel

import com.yandex.plus.core.state.UpdateTargetNotifier

/**
 * Collectors and the scheduled show and close run in scopes built on mainDispatcher; only loadData
 * and the seen report move to ioDispatcher.
 */
internal class PlusPlaqueViewPresenterImpl(
    private val badgePresenter: PlusBadgePresenter<PlusPlaqueView>,
    private val contextHelper: PlusPlaqueContextHelper,
    private val plaqueContextProvider: PlaqueContextProvider,
    private val accountStateFlow: StateFlow<AccountState>,
    private val plaqueInteractor: PlaqueInteractor,
    private val reportPlaqueSeenInteractor: ReportPlaqueSeenInteractor,
    private val plaqueReporter: PlaqueReporter,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val updateTargetNotifier: UpdateTargetNotifier,
) : PlusPlaqueViewPresenter {
    /**
     * Events are sent with tryEmit, so an event can be dropped instead of suspending the caller
     * when the flow cannot take it at once.
     */
    private val plaqueEvents: MutableSharedFlow<PlusPlaqueEvent> = createEventFlow(1, 2)
    /**
     * Consumers receive clicks that no plus action consumed, and a PlaqueHidden event whenever a
     * shown entity is replaced.
     */
    val plaqueEventsHolder: SharedFlow<PlusPlaqueEvent> = plaqueEvents.asSharedFlow()

    private var view: PlusPlaqueView? = null

    /**
     * This is seeded from the provider's current value so the loading scheduler has a context
     * before attachView starts collecting; updateContext replaces it later.
     */
    private var context: PlaqueContext? = plaqueContextProvider.contextFlow.value
    /**
     * Repeat shows of the same id send no second seen report, and detachView does not clear this.
     */
    private var lastSeenPlaqueId: String? = null
    /**
     * Every new list written here is resolved again by the collector started in attachView;
     * resetModels and a failed load set it to empty.
     */
    private val models = MutableStateFlow<List<PlaqueEntity>>(emptyList())

    /**
     * Set only by the badge listener and cleared when a phone entity is shown, so at most one of
     * this and shownModel is the live plaque.
     */
    private var tabletModel: TabletPlaqueModel? = null
    private var shownModel: PlaqueEntity? = null
    /**
     * Holds the entity chosen but still waiting in scheduleShow; it is set back to null once that
     * entity is shown.
     */
    private var resolvedModel: PlaqueEntity? = null
    /**
     * Set when the account changes while no view is attached or the presenter is not resumed;
     * attachView or onStart consumes it.
     */
    private var needsReload: Boolean = false
    private var isResumed: Boolean = false

    // Set while the container size for the current view is not known yet; plaques are not resolved then
    private var isContainerSizeUnknown = false
    private var accountId: Long? = null

    /**
     * The block answers true after a successful load and also when there is no context yet; it
     * answers false only when the interactor returns null.
     */
    private val loadModelsScheduler = LoadingScheduler(ioDispatcher) {
        context?.let { loadData(it) } ?: true
    }

    /**
     * Only a real change of the tablet plaque acts: any shown entity is announced as hidden, the
     * view switches to the tablet plaque, and shownModel is cleared so currentPlaque returns the
     * tablet one before the show is reported.
     */
    private val badgeListener = object : TabletPlaqueBadgePresenter.Listener {
        override fun onTabletPlaqueChanged(plaque: TabletPlaqueModel?) {
            if (plaque != tabletModel) {
                shownModel?.let {
                    plaqueEvents.tryEmit(PlusPlaqueEvent.PlaqueHidden(it.plaque))
                }
                view?.showPlaque(plaque, 300L)
                shownModel = null
                tabletModel = plaque
                recordPlaqueShown()
            }
        }
    }

    /**
     * When the interactor returns null, models is emptied rather than keeping the previous list.
     */
    private suspend fun loadData(context: PlaqueContext): Boolean = withContext(ioDispatcher) {
        val plaqueList = plaqueInteractor.loadPlaques(
            context.requestParams,
            context.switchStates,
            context.defaultSwitchState,
        )
        models.value = plaqueList ?: emptyList()
        plaqueList != null
    }

    /**
     * Cancels only the close jobs, so a plaque already on screen stays and its close bookkeeping
     * in scheduleClose does not run.
     */
    override fun cancelScheduledClose() {
        cancelAllJobs(closePlaqueScope)
    }

    /**
     * Cancelling mainScope stops every collector and any pending show, so the next attachView
     * starts fresh subscriptions; closePlaqueScope is left running here. Setting isVisible to
     * false makes any later show wait again.
     */
    override fun detachView() {
        view?.setEventListener(null)
        view = null
        badgePresenter.detach()
        (badgePresenter as? TabletPlaqueBadgePresenter)?.setTabletPlaqueListener(null)
        badgePresenter.pause()
        cancelAllJobs(mainScope)
        resolveJob = null
        shownModel = null
        resolvedModel = null
        tabletModel = null
        isVisible.value = false
    }

    /**
     * scheduleShow suspends until this becomes true, so hiding delays the next plaque but does not
     * remove the current one.
     */
    override fun setVisible(visible: Boolean) {
        isVisible.value = visible
    }

    /**
     * This only clears the flag; entities are resolved again only when models or the context next
     * emit.
     */
    override fun onContainerSizeChanged(length: Int, height: Int) {
        contextHelper.onPlaqueContainerSizeChanged(length, height)
        isContainerSizeUnknown = false
    }

    /**
     * A shown phone entity takes precedence over a tablet plaque.
     */
    override fun currentPlaque(): PlaqueModel? {
        return shownModel?.plaque ?: tabletModel
    }

    override fun setBadgeDisplayMode(mode: BadgeDisplayMode) {
        badgePresenter.setDisplayMode(mode)
    }

    /**
     * The account collector resets at once when the uid changes while a view is attached and
     * resumed; otherwise it defers the reset through needsReload.
     */
    override fun attachView(plaqueView: PlusPlaqueView) {
        subscribeIn(accountStateFlow, mainScope) { accountState ->
            val uid = accountState.uidOrNull()
            if (accountId != uid) {
                accountId = uid
                needsReload = !(view != null && isResumed)
                if (!needsReload) {
                    resetModels()
                }
            }
        }

        // handlePlaqueEvent returning true means the click was consumed. Widget and component
        // clicks with no shown entity are forwarded without any click report.
        view = plaqueView
        (plaqueView as PlusPlaqueWidget.EventSource).setOnEventListener { event ->
            when (event) {
                is PlusPlaqueEvent.PlaqueClicked -> {
                    if (!handlePlaqueEvent(event.plaque.id, event.plaque.action)) {
                        plaqueEvents.tryEmit(event)
                    }
                }

                is PlusPlaqueEvent.WidgetClicked -> {
                    val shownModel = shownModel
                    if (shownModel == null || !handlePlaqueEvent(shownModel.plaque.id, event.widget.action)) {
                        plaqueEvents.tryEmit(event)
                    }
                }

                is PlusPlaqueEvent.ComponentClicked -> {
                    val shownModel = shownModel
                    if (shownModel == null || !handlePlaqueEvent(shownModel.plaque.id, event.component.action)) {
                        plaqueEvents.tryEmit(event)
                    }
                }

                is PlusPlaqueEvent.PlaqueHidden -> {}
            }
        }

        badgePresenter.attach(plaqueView)

        (badgePresenter as? TabletPlaqueBadgePresenter)?.setTabletPlaqueListener(badgeListener)

        // Runs a reset deferred by an account change that happened while detached.
        if (needsReload) {
            resetModels()
            needsReload = false
        }

        collectIn(plaqueContextProvider.contextFlow, mainScope) {
            updateContext(it)
        }

        // Emissions are skipped while there is no context or the container size is unknown, so
        // nothing is shown for a view of unknown size.
        collectIn(models, mainScope) { list ->
            val currentContext = context
            if (currentContext != null && !isContainerSizeUnknown) {
                updateModelsForContext(list, currentContext)
            }
        }

        // PLAQUE or ALL update events reload the list without clearing the current models first.
        collectIn(updateTargetNotifier.updates(), mainScope) { events ->
            if (UpdateTargetEvent.PLAQUE in events || UpdateTargetEvent.ALL in events) {
                loadModelsScheduler.reload()
            }
        }
    }

    /**
     * This only sets the flag; onStart also sets it, so either callback marks the presenter as
     * resumed.
     */
    override fun onResume() {
        if (!isResumed) {
            isResumed = true
        }
    }

    /**
     * With a view attached, an empty list triggers a load; otherwise a pending account reset runs.
     * The two never happen together in one call.
     */
    override fun onStart() {
        if (view != null) {
            if (models.value.isEmpty()) {
                loadModelsScheduler.reload()
            } else if (needsReload) {
                resetModels()
                needsReload = false
            }
        }
        isResumed = true
    }

    /**
     * Cancels any running load, and clearing isResumed makes later account changes defer their
     * reset.
     */
    override fun onStop() {
        loadModelsScheduler.cancel()
        isResumed = false
    }

    /**
     * Returns true only for OpenHome, or for OpenHomeWithParams while a tablet plaque is set. The
     * interaction is recorded in the PlaquesInteracted set only while no tablet plaque is set, and
     * the helper state is applied only when adding reports a change.
     */
    private fun handlePlaqueEvent(plaqueId: String, action: Action?): Boolean {
        if (!hasShownPlaque()) {
            if (contextHelper.addPlaqueIdToSet("PlaquesInteracted", plaqueId)) {
                contextHelper.applyState(contextHelper.state)
            }
        }
        val current: Any? = shownModel ?: tabletModel
        val currentContext = context
        if (currentContext != null && current != null) {
            if (current is PlaqueEntity) {
                plaqueReporter.reportClick(current.plaque, current.metricContext, null, currentContext)
            } else if (current is TabletPlaqueModel) {
                plaqueReporter.reportClick(current, null, null, currentContext)
            }
        }
        // A null action or one that is not a PlusAction returns false, so the caller forwards the
        // event.
        val plusAction = action as? PlusAction ?: return false
        when (plusAction) {
            is PlusAction.OpenHome -> badgePresenter.openHome(null)
            is PlusAction.OpenHomeWithParams -> {
                if (!hasShownPlaque()) return false
                badgePresenter.openHome(plusAction.params)
            }
            else -> return false
        }
        return true
    }

    /**
     * All change flags are computed against the old context before it is replaced. For example,
     * with the same request params, no running load, a known container size and switch states
     * changing from {a} to {a, b}, only the switch-state branch runs; going from null to an empty
     * map counts as no change.
     */
    private fun updateContext(newContext: PlaqueContext?) {
        val isRequestParamsChanged = newContext?.requestParams != context?.requestParams
        val isCurrentViewChanged = newContext?.currentViewId != context?.currentViewId
        // The size counts as unknown when the current view id changed, or when the new context has
        // a view id but lacks either container dimension condition.
        isContainerSizeUnknown = isCurrentViewChanged ||
            (newContext != null && newContext.currentViewId != null &&
                !(newContext.conditionValues["PlaquesContainerLength"] != null &&
                    newContext.conditionValues["PlaquesContainerHeight"] != null))
        // Loading counts as idle only when request params are unchanged and no load job is active.
        val isLoadingIdle = !isRequestParamsChanged && loadModelsScheduler.job?.isActive != true
        val isSwitchStatesChanged = if (!isContainerSizeUnknown && isLoadingIdle) {
            val oldStates = context?.switchStates
            val newStates = newContext?.switchStates
            when {
                oldStates != null && newStates == null -> oldStates.isNotEmpty()
                oldStates == null && newStates != null -> newStates.isNotEmpty()
                else -> oldStates != null && newStates != null && oldStates != newStates
            }
        } else {
            false
        }
        // Condition changes are still acted on during a load when there are no models yet.
        val isConditionsChanged = !isContainerSizeUnknown &&
            (isLoadingIdle || models.value.isEmpty()) &&
            newContext?.conditionValues != context?.conditionValues
        // The context is replaced even when the new one is null, so the models collector stops
        // choosing entities until a context arrives.
        context = newContext
        if (newContext == null) return

        if (isCurrentViewChanged) {
            contextHelper.onNewCurrentView()
            view?.setCurrentViewId(newContext.currentViewId)
        }
        // Only one branch runs, in this order: new request params reload, otherwise switch states
        // rebuild the shown plaque, otherwise conditions re-resolve.
        if (isRequestParamsChanged) {
            loadModelsScheduler.reload()
        } else if (isSwitchStatesChanged) {
            // Only the shown entity is rebuilt; writing models.value makes the collector resolve
            // the new list.
            val shown = shownModel
            if (shown != null) {
                // Rebuild the shown plaque with the new switch states
                models.value = models.value.map { entity ->
                    if (entity.plaque.id == shown.plaque.id) {
                        val plaque = shown.plaque
                        val widgets = plaque.widgets.map { widget ->
                            val components = widget.components.map { component ->
                                if (component is PlaqueComponent.Switch) {
                                    // The state is looked up by component id, then the context
                                    // default, then the component's existing checked value; the
                                    // text is always kept.
                                    val switchState = newContext.switchStates[component.id]
                                        ?: newContext.defaultSwitchState
                                    val isChecked = switchState?.isChecked ?: component.state.isChecked
                                    PlaqueComponent.Switch(
                                        component.id,
                                        component.action,
                                        component.style,
                                        PlaqueComponent.Switch.State(component.state.text, isChecked),
                                    )
                                } else {
                                    component
                                }
                            }
                            PlaqueWidget(widget.id, components, widget.style, widget.settings, widget.action)
                        }
                        // The rebuilt entity is always a PhonePlaqueModel; every other entity
                        // field is copied from the shown one.
                        PlaqueEntity(
                            PlaqueModel.PhonePlaqueModel(
                                plaque.id,
                                widgets,
                                plaque.style,
                                plaque.action,
                                plaque.layout,
                                plaque.settings,
                            ),
                            shown.rootPredicate,
                            shown.priority,
                            shown.showDelay,
                            shown.showDuration,
                            shown.hideDelay,
                            shown.metricContext,
                            shown.trackingId,
                        )
                    } else {
                        entity
                    }
                }
            }
        } else if (isConditionsChanged) {
            updateModelsForContext(models.value, newContext)
        }
    }

    private var resolveJob: Job? = null

    /**
     * Cancels any pending show before emptying the list, so no show of a stale entity can start;
     * the empty list then resolves to no winner.
     */
    private fun resetModels() {
        resolveJob?.cancel()
        resolveJob = null
        models.value = emptyList()
        loadModelsScheduler.reload()
        resumeBadge()
    }

    private val mainScope = createScope("mainScope")

    private val closePlaqueScope = createScope("closePlaqueScope")

    /**
     * SupervisorJob keeps the failure of one child from cancelling its siblings in the same scope.
     */
    private fun createScope(name: String): CoroutineScope {
        return CoroutineScope(SupervisorJob() + mainDispatcher + CoroutineName(name))
    }

    private val isVisible = MutableStateFlow(false)

    /**
     * Condition values are converted to typed values for each model; values of other types are
     * dropped. An empty set passes allStrings and becomes a StringSetValue holding null.
     */
    private fun updateModelsForContext(models: List<PlaqueEntity>, context: PlaqueContext) {
        fun Set<Any?>.allStrings() = all { it is String }

        fun Set<Any?>.allInts() = all { it is Int }

        // maxByOrNull keeps the first entity of the highest priority: for priorities 3, 5, 5 the
        // first entity with 5 wins.
        val winner = models
            .mapNotNull { model ->
                val conditions = context.conditionValues
                    .mapNotNull { (key, value) ->
                        when (value) {
                            is Boolean -> ConditionValue.BooleanValue(key, value)

                            is Set<*> -> when {
                                value.allStrings() -> ConditionValue.StringSetValue(
                                    key,
                                    (value as? Set<String>)?.takeIf { it.isNotEmpty() },
                                )
                                value.allInts() -> ConditionValue.IntSetValue(
                                    key,
                                    (value as? Set<Int>)?.takeIf { it.isNotEmpty() },
                                )
                                else -> null
                            }

                            is Double -> ConditionValue.DoubleValue(key, value)

                            is Int -> ConditionValue.IntValue(key, value)

                            is String -> ConditionValue.StringValue(key, value)

                            else -> null
                        }
                    }

                model.takeIf { model.rootPredicate.matches(conditions.resolveFor(model.rootPredicate)) }
            }
            .maxByOrNull(PlaqueEntity::priority)

        // An unchanged winner restarts nothing. A winner equal to shownModel only clears
        // resolvedModel.
        if (winner != resolvedModel) {
            resolveJob?.cancel()
            resolveJob = null
            if (winner != shownModel && winner != null) {
                if (winner.canShowPlaque() && !hasShownPlaque()) resumeBadge()
                resolvedModel = winner

                // The close is scheduled only after the show completes, in its own scope, so
                // cancelScheduledClose can stop it and cancelling resolveJob later does not.
                resolveJob = mainScope.launch {
                    scheduleShow(winner)
                    closePlaqueScope.launch { scheduleClose(winner) }
                }
            } else {
                resolvedModel = null
            }
        }
        // The badge resumes when nothing matches and no tablet plaque is set.
        if (winner == null && !hasShownPlaque()) {
            resumeBadge()
        }
    }

    /**
     * The time left is showDuration minus the time elapsed since the recorded show time. With a
     * duration of 10000 recorded 4000 ms ago it waits 6000; recorded 12000 ms ago, 2000 is left
     * negative and it does not wait.
     */
    private suspend fun scheduleClose(model: PlaqueEntity) {
        val currentContext = context ?: return

        val plaqueId = model.plaque.id
        var remaining = model.showDuration
        currentContext.showTimes[plaqueId]?.let {
            remaining -= System.currentTimeMillis() - it
        }
        val isWaiting = remaining > 0L
        if (isWaiting) {
            // Remember when the plaque started being shown
            val state = contextHelper.state
            if (!state.showTimes.containsKey(plaqueId)) {
                val showTimes = state.showTimes.toMutableMap()
                showTimes[plaqueId] = System.currentTimeMillis()
                contextHelper.state = state.copy(showTimes = showTimes)
                contextHelper.applyState(contextHelper.state)
            }
            delay(remaining)
        }

        val removeTime: Boolean
        val state = contextHelper.state
        if (state.showTimes.containsKey(plaqueId)) {
            val showTimes = state.showTimes.toMutableMap()
            showTimes.remove(plaqueId)
            contextHelper.state = state.copy(showTimes = showTimes)
            removeTime = true
        } else {
            removeTime = false
        }
        // `or` evaluates both sides, so the PlaquesNotInteracted set is updated even when
        // PlaquesShown already changed.
        val markDisplayed = contextHelper.addPlaqueIdToSet("PlaquesShown", plaqueId)
        val interacted = contextHelper.state.conditionValues["PlaquesInteracted"] as? Set<*>
        val isNotInteracted = interacted != null && !interacted.contains(plaqueId)
        val changed = if (isWaiting && isNotInteracted) {
            markDisplayed or contextHelper.addPlaqueIdToSet("PlaquesNotInteracted", plaqueId)
        } else {
            markDisplayed
        }
        // The state is applied once, and only when something changed.
        if (removeTime || changed) {
            contextHelper.applyState(contextHelper.state)
        }
    }

    /**
     * Entities that already have a show time or a non-positive duration skip the delay, then every
     * entity waits until the view is visible.
     */
    private suspend fun scheduleShow(model: PlaqueEntity) {
        if (model.canShowPlaque()) delay(model.showDelay)
        isVisible.first { it }
        shownModel?.let {
            plaqueEvents.tryEmit(PlusPlaqueEvent.PlaqueHidden(it.plaque))
        }
        // The badge is paused while a plaque is on screen.
        badgePresenter.pause()
        view?.showPlaque(model.plaque, 300L)
        shownModel = model
        resolvedModel = null
        tabletModel = null
        recordPlaqueShown()
        model.plaque.id.also { id ->
            if (lastSeenPlaqueId != id) {
                lastSeenPlaqueId = id
                // The report runs in a new scope rather than mainScope, so detachView does not
                // cancel it.
                CoroutineScope(ioDispatcher).launch {
                    reportPlaqueSeenInteractor.reportSeen(id, model.trackingId)
                }
            }
        }
    }

    /**
     * False once the context holds a show time for this id, or when showDuration is zero or less.
     */
    private fun PlaqueEntity.canShowPlaque(): Boolean {
        return context?.showTimes?.containsKey(plaque.id) != true && showDuration > 0L
    }

    /**
     * True only while a tablet plaque is set.
     */
    private fun hasShownPlaque(): Boolean {
        return tabletModel != null
    }

    /**
     * A phone entity is reported only when the context has no show time for it yet; a tablet
     * plaque is reported on every call.
     */
    private fun recordPlaqueShown() {
        val current: Any? = shownModel ?: tabletModel
        val currentContext = context
        if (currentContext != null && current != null) {
            when (current) {
                is PlaqueEntity -> {
                    if (!currentContext.showTimes.containsKey(current.plaque.id)) {
                        plaqueReporter.reportShown(current.plaque, current.metricContext, currentContext)
                    }
                }

                is TabletPlaqueModel -> {
                    plaqueReporter.reportShown(current, null, currentContext)
                }

                else -> {}
            }
        }
    }

    private fun resumeBadge() {
        badgePresenter.resume()
    }
}
