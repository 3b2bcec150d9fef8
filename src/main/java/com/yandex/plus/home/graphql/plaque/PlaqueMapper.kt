/*
 * Turns a GraphQL plaque schema into display models in stages: first widgets, then widget groups,
 * then levels, then plaques. Each stage keeps an item only when every piece it needs survived the
 * stage before. mapPlaques drives the whole pipeline and calls the per-type widget mappers. Those
 * mappers share mapUnits, mapTextProperty and mapAlignedText to build FormattedText, and use
 * TextTemplatesReplacer to fill in template variables. Groups and levels look widgets up by id,
 * and plaques look levels up by id, so one dropped widget can drop the groups, levels and plaques
 * that name it. Plaque visibility conditions come from mapPredicate, which turns a flat,
 * index-linked predicate list into a tree.
 */
package com.yandex.plus.home.graphql.plaque

import android.graphics.drawable.Drawable
import android.view.Gravity
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import conditions.compareWith
import fragment.PlaqueContentDescription
import fragment.PlaqueDefinitions
import fragment.PlaquePredicate
import fragment.PlaqueTextProperty
import fragment.PlaqueUnit
import fragment.PlaqueWidget
import graphqlfragment.PlaqueAlignedText
import imageloader.ImageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import mappers.ActionMapper
import mappers.ConditionMapper
import mappers.DisplaySettingsMapper
import microwidget.ContentDescription
import microwidget.MicroWidget
import microwidget.MicroWidgetLevel
import microwidget.WidgetAction
import paymentswitch.SwitchModel
import plaquemodel.MappedPlaque
import plaquemodel.PlusPlaqueAction
import predicates.Predicate
import resources.ResourcesProxy
import ru.yandex.taxi.common_models.net.FormattedText
import ru.yandex.taxi.plaque.api.models.PlaqueModel
import textformat.FormattedTextConverter
import type.ARG_CHECKING_PREDICATE_TYPE
import type.COMMON_PREDICATE_TYPE
import type.COMPARISON_PREDICATE_TYPE
import type.ELEMENT_LEVEL_TYPE
import type.HORIZONTAL_RULE
import type.UNIFYING_PREDICATE_TYPE
import type.VERTICAL_RULE
import type.WIDGET_TYPE
import type.WIDTH_TYPE
import widgetlayout.LayoutSettings
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds only injected collaborators and no mutable state of its own, so each mapPlaques call
 * builds fresh lists and maps.
 */
class PlaqueMapper(
    private val resourcesProxy: ResourcesProxy,
    private val formattedTextConverter: FormattedTextConverter,
    private val imageLoader: ImageLoader,
    private val ioDispatcher: CoroutineDispatcher,
    private val displaySettingsMapper: DisplaySettingsMapper,
    private val conditionMapper: ConditionMapper,
    private val actionMapper: ActionMapper,
) {

    suspend fun mapBalanceWidget(
        widget: PlaqueWidget,
        templatesVariables: Map<String, String>,
        actionOrNull: WidgetAction?,
        layoutSettings: LayoutSettings
    ): MicroWidget.Balance? {
        val data = widget.balance
        // A widget without the balance fragment yields null. mapPlaques then drops it, which can
        // in turn drop any group or level that names it.
        val amountSpec = data?.fragments?.plaqueBalanceWidget ?: return null
        // Null units and units without the plaqueUnit fragment are skipped before mapping. The
        // amount text is required, while the prefix and suffix below fall back to
        // FormattedText.EMPTY.
        val textUnits = mapUnits(amountSpec.amount.units.mapNotNull { x -> x?.fragments?.plaqueUnit })
        val balanceAmount = TextTemplatesReplacer.replace(
            formattedTextConverter,
            textUnits,
            templatesVariables
        )
        // Prefix and suffix go through the same template replacement as the amount, so a variable
        // can appear in any of the three parts.
        val prefixUnits = amountSpec.prefix?.units?.mapNotNull { x -> x?.fragments?.plaqueUnit }?.let(::mapUnits)
            ?: FormattedText.EMPTY
        val balancePrefix = TextTemplatesReplacer.replace(
            formattedTextConverter,
            prefixUnits,
            templatesVariables
        )
        val suffixUnits = amountSpec.suffix?.units?.mapNotNull { x -> x?.fragments?.plaqueUnit }?.let(::mapUnits)
            ?: FormattedText.EMPTY
        val balanceSuffix = TextTemplatesReplacer.replace(
            formattedTextConverter,
            suffixUnits,
            templatesVariables
        )

        // The spoken description joins only the non-blank parts, separated by a comma and a space.
        // For example, prefix "", amount "150" and suffix "pts" give formatAmount("150") followed
        // by ", pts", with no leading separator. Only the amount passes through formatAmount;
        // prefix and suffix are used as replaced.
        val actualPlaqueAmount = listOf(
            balancePrefix,
            resourcesProxy.formatAmount(balanceAmount),
            balanceSuffix
        ).filterNot { it.isBlank() }.joinToString(", ")
        // The description role is fixed at 0 here, and each TextData keeps both the replaced text
        // and the unreplaced source units.
        return MicroWidget.Balance(
            widget.id,
            actionOrNull,
            ContentDescription(0, actualPlaqueAmount, ""),
            layoutSettings,
            MicroWidget.TextData(balanceAmount, textUnits),
            MicroWidget.TextData(balancePrefix, prefixUnits),
            MicroWidget.TextData(balanceSuffix, suffixUnits)
        )
    }

    suspend fun mapButtonWidget(
        widget: PlaqueWidget,
        templatesVariables: Map<String, String>,
        actionOrNull: WidgetAction?,
        layoutSettings: LayoutSettings
    ): MicroWidget.Button? {
        val data = widget.button
        // Returns null when the button fragment is missing, so mapPlaques leaves the widget out.
        val title = data?.fragments?.plaqueButtonWidget ?: return null
        val textUnits = mapUnits(title.title.units.mapNotNull { x -> x?.fragments?.plaqueUnit })
        val replaceResult = TextTemplatesReplacer.replace(
            formattedTextConverter,
            textUnits,
            templatesVariables
        )
        // The content description is optional. A null fragment flows through the nullable-receiver
        // map extension below and yields a null description.
        val description = widget.contentDescription?.fragments?.plaqueContentDescription
        val contentDescriptionData = description.map(templatesVariables)
        return MicroWidget.Button(
            widget.id,
            actionOrNull,
            layoutSettings,
            MicroWidget.TextData(replaceResult, textUnits),
            contentDescriptionData
        )
    }

    /**
     * Extension on a nullable receiver, so callers can chain straight from a ?. lookup; a null
     * receiver returns null rather than an empty description. isButton has three states: true maps
     * to role 1, false to 2 and null to 0. Messages that are present go through template
     * replacement, and missing ones become empty strings. The description's conditions are not
     * checked here; mapPlaques checks them.
     */
    fun PlaqueContentDescription?.map(
        templatesVariables: Map<String, String>,
    ): ContentDescription? {
        val self = this ?: return null
        val accessibilityRole =
            when (self.isButton) {
                true -> 1
                false -> 2
                else -> 0
            }
        val statementMessageFormatted =
            self.statementMessage?.let { TextTemplatesReplacer.replaceString(it, templatesVariables) } ?: ""
        val empatheticMessageFormatted =
            self.empatheticMessage?.let { TextTemplatesReplacer.replaceString(it, templatesVariables) } ?: ""
        return ContentDescription(
            accessibilityRole,
            statementMessageFormatted,
            empatheticMessageFormatted
        )
    }

    suspend fun mapIconWidget(
        widget: PlaqueWidget,
        templatesVariables: Map<String, String>,
        actionOrNull: WidgetAction?,
        layoutSettings: LayoutSettings
    ): MicroWidget.Icon? {
        val data = widget.icon
        val icon = data?.fragments?.plaqueIconWidget ?: return null
        // Loading runs on ioDispatcher and yields a Drawable in every case except a non-timeout
        // cancellation. Any other failure, including a timeout, is logged at debug level and
        // replaced by a fresh PlaceholderDrawable, so a bad URL does not drop the icon widget.
        val drawable = withContext(ioDispatcher) {
            val result = try {
                Result.success(
                    imageLoader.load(icon.url).placeholder(FormattedTextConverter.PlaceholderDrawable()).await()
                )
            } catch (e: TimeoutCancellationException) {
                Result.failure<Drawable>(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure<Drawable>(e)
            }
            result.getOrElse {
                PlusSdkLogger.debug(PlusLogTag.SDK, "Failed download image with url ${icon.url}")
                FormattedTextConverter.PlaceholderDrawable()
            }
        }
        val iconData = MicroWidget.IconData(
            drawable,
            icon.url,
            icon.url
        )
        val description = widget.contentDescription?.fragments?.plaqueContentDescription
        val contentDescriptionData = description.map(templatesVariables)
        return MicroWidget.Icon(
            widget.id,
            actionOrNull,
            layoutSettings,
            contentDescriptionData,
            iconData
        )
    }

    /**
     * Vertical alignment defaults to BASELINE when absent. A present value must match a
     * VerticalAlignment constant name exactly, because valueOf is case-sensitive and throws
     * IllegalArgumentException otherwise. Missing text becomes an empty string and missing
     * paddings become 0.
     */
    fun mapAlignedText(aligned: PlaqueAlignedText): FormattedText.AlignedText {
        return FormattedText.AlignedText(
            aligned.id,
            aligned.verticalAlignment
                ?.let { FormattedText.VerticalAlignment.valueOf(it) }
                ?: FormattedText.VerticalAlignment.BASELINE,
            aligned.text ?: "",
            aligned.verticalPadding ?: 0,
            aligned.horizontalPadding ?: 0
        )
    }

    /**
     * Builds the result in four passes whose order matters: widgets; groups, which reference
     * widgets by id; levels, which reference widgets and groups; and plaques, which reference
     * levels. Each pass reads the maps filled by earlier passes, so an item is kept only when
     * every id it lists was already mapped. templatesVariables feed both the condition checks and
     * the text replacement. mapOfCondition supplies switch models keyed by widget id, and
     * rawCondition is the fallback model for widgets without an entry.
     */
    @Suppress("LongMethod", "ComplexMethod", "CyclomaticComplexMethod")
    suspend fun mapPlaques(
        plaquesSchema: PlaqueDefinitions,
        templatesVariables: Map<String, String>,
        mapOfCondition: Map<String, SwitchModel>,
        rawCondition: SwitchModel?
    ): List<MappedPlaque> {

        val mappedWidgetItems = mutableListOf<MicroWidget.Widget>().apply {
            plaquesSchema.widgets.forEach { widgetItem ->
                val widget = widgetItem.fragments.plaqueWidget
                // Widgets with an empty id or an unknown type are logged and skipped, so no group
                // or level can resolve them later.
                val isCorrectWidget = widget.id.isNotEmpty() && widget.type != WIDGET_TYPE.UNKNOWN__
                if (!isCorrectWidget) {
                    PlusSdkLogger.debug(
                        PlusLogTag.SDK,
                        "Incorrect micro widget with id=${widget.id} type=${widget.type}"
                    )
                    return@forEach
                }

                // Missing conditions become an empty list before the check. A false result from
                // compareWith drops the widget silently, with no log line.
                val condition = widget.conditions.orEmpty()
                val isValidCondition = condition.compareWith(templatesVariables)
                if (!isValidCondition) return@forEach

                // The content description's own conditions gate the whole widget, not just its
                // description: if they fail, the widget is skipped.
                val contentDescriptionCondition = widget.contentDescription
                    ?.fragments
                    ?.plaqueContentDescription
                    ?.conditions
                    .orEmpty()
                val isValidContentDescriptionCondition = contentDescriptionCondition.compareWith(templatesVariables)
                if (!isValidContentDescriptionCondition) return@forEach

                // A per-widget switch model takes precedence over rawCondition. When both are
                // null, a SWITCH widget gets the schema action here but is then dropped by the
                // type mapping below.
                val currentModel = mapOfCondition[widget.id] ?: rawCondition
                val isButton = widget.type == WIDGET_TYPE.BUTTON
                // A switch widget with a model gets an action built from the model's enabled flag
                // and amount. Every other widget uses the mapped schema action, which may be null.
                val widgetAction = when {
                    widget.type == WIDGET_TYPE.SWITCH && currentModel != null ->
                        PlusPlaqueAction.Switch(currentModel.isEnabled, currentModel.amount)
                    else -> actionMapper.map(widget.action?.fragments?.plaqueAction)
                }

                val backgroundModel = widget.rules.fragments.plaqueWidgetRules
                val displaySettings = widget.rules.fragments.plaqueWidgetRules.displaySettings.fragments.plaqueDisplaySettings
                // isButton is the only widget-type information passed to the display-settings
                // mapper.
                val padding = displaySettingsMapper.mapDisplaySettings(
                    displaySettings,
                    isButton
                )
                // Width falls back to Fit both for UNKNOWN__ and for FIX without a width, instead
                // of failing. A FIX width is converted with toInt and then passed through
                // sizeConverter.
                val widthSettings = when (backgroundModel.widthType) {
                    WIDTH_TYPE.FIT -> LayoutSettings.Width.Fit
                    WIDTH_TYPE.FILL -> LayoutSettings.Width.Fill
                    WIDTH_TYPE.FIX -> {
                        val fixedWidth = backgroundModel.width
                        fixedWidth?.let {
                            LayoutSettings.Width.Fixed(displaySettingsMapper.sizeConverter.convert(it.toInt()))
                        } ?: LayoutSettings.Width.Fit
                    }
                    WIDTH_TYPE.UNKNOWN__ -> {
                        PlusSdkLogger.debug(
                            PlusLogTag.SDK,
                            "Error with parse widthType=${backgroundModel.widthType}"
                        )
                        LayoutSettings.Width.Fit
                    }
                }
                // Unmatched rules contribute 0, so the or below keeps only the other axis. For
                // example, START with a CENTER vertical rule gives Gravity.LEFT or
                // Gravity.CENTER_VERTICAL, and two unknown rules give 0.
                val horizontalGravity =
                    when (backgroundModel.horizontalRule) {
                        HORIZONTAL_RULE.START -> Gravity.LEFT
                        HORIZONTAL_RULE.END -> Gravity.RIGHT
                        HORIZONTAL_RULE.CENTER -> Gravity.CENTER_HORIZONTAL
                        else -> 0
                    }
                val verticalGravity =
                    when (backgroundModel.verticalRule) {
                        VERTICAL_RULE.TOP -> Gravity.TOP
                        VERTICAL_RULE.BOTTOM -> Gravity.BOTTOM
                        VERTICAL_RULE.CENTER -> Gravity.CENTER_VERTICAL
                        else -> 0
                    }

                val layout = LayoutSettings(
                    padding,
                    widthSettings,
                    horizontalGravity or verticalGravity
                )

                // A null from any branch leaves the widget out of the list. SPACER needs no
                // fragment and is always built once the earlier checks pass.
                val mapWidget = when (widget.type) {
                    WIDGET_TYPE.BUTTON -> mapButtonWidget(widget, templatesVariables, widgetAction, layout)
                    WIDGET_TYPE.TEXT -> mapTextWidget(widget, templatesVariables, widgetAction, layout)
                    WIDGET_TYPE.SPACER -> MicroWidget.Spacer(widget.id, layout)
                    WIDGET_TYPE.ICON -> mapIconWidget(widget, templatesVariables, widgetAction, layout)
                    WIDGET_TYPE.SWITCH ->
                        if (currentModel != null) mapSwitchWidget(widget, currentModel, templatesVariables, widgetAction, layout)
                        else null
                    WIDGET_TYPE.BALANCE ->
                        mapBalanceWidget(widget, templatesVariables, widgetAction, layout)
                    else -> null
                }
                mapWidget?.let(::add)
            }
        }

        // Widgets are keyed by tag. With duplicate tags, the later widget replaces the earlier one
        // in this map, though both stay in mappedWidgetItems.
        val mappedWidgets = mutableMapOf<String, MicroWidget.Widget>().apply {
            mappedWidgetItems.forEach { widgetItem -> put(widgetItem.tag, widgetItem) }
        }

        val mappedGroupItems = mutableMapOf<String, MicroWidget.Group>().apply {
            plaquesSchema.widgetGroups?.forEach { groupItem ->
                val group = groupItem.fragments.plaqueWidgetGroup
                // For a group, only an empty id or failing description conditions are checked
                // here; there is no separate group-level condition check.
                val isCorrectWidget = group.id.isNotEmpty()

                if (!isCorrectWidget) {
                    PlusSdkLogger.debug(PlusLogTag.SDK, "Incorrect micro widget group id")
                    return@forEach
                }

                val contentDescriptionCondition = group.contentDescription
                    ?.fragments
                    ?.plaqueContentDescription
                    ?.conditions
                    .orEmpty()
                val isValidContentDescriptionCondition = contentDescriptionCondition.compareWith(templatesVariables)
                if (!isValidContentDescriptionCondition) return@forEach

                // All-or-nothing rule: with widgetIds [a, b, c] and b dropped earlier, mapNotNull
                // yields two widgets, 2 != 3, and the whole group is skipped. Widgets keep their
                // listed order inside the group.
                val canMapGroupWidgets = group.widgetIds.mapNotNull(mappedWidgets::get)
                if (canMapGroupWidgets.size != group.widgetIds.size) return@forEach

                // The group action may stay null; the Empty fallback applies only to plaques.
                val actionData = actionMapper.map(group.action?.fragments?.plaqueAction)
                val displaySettings = group.displaySettings.fragments.plaqueDisplaySettings
                // Groups always pass false for isButton.
                val widgetAlign = displaySettingsMapper.mapDisplaySettings(displaySettings, false)
                val contentDescription = group.contentDescription
                    ?.fragments
                    ?.plaqueContentDescription
                    .map(templatesVariables)
                val mappedGroupWidget = MicroWidget.Group(
                    group.id,
                    actionData,
                    widgetAlign,
                    canMapGroupWidgets,
                    contentDescription
                )
                // Groups are keyed by tag for level lookup; with duplicate tags, the last one
                // wins.
                put(mappedGroupWidget.tag, mappedGroupWidget)
            }
        }

        val mappedLevels = mutableListOf<MicroWidgetLevel>().apply {
            plaquesSchema.levels.forEach { levelItem ->
                val level = levelItem.fragments.plaqueLevel
                val isCorrectWidget = level.id.isNotEmpty()

                if (!isCorrectWidget) {
                    PlusSdkLogger.debug(PlusLogTag.SDK, "Incorrect micro widget level id")
                    return@forEach
                }

                val stateSchema = level.elements.map { stateItem -> stateItem.fragments.plaqueLevelElement }
                // Elements are resolved in their listed order. An id missing from the maps, a null
                // id, or an element of any other type adds nothing.
                val mappedData: List<MicroWidget> = buildList {
                    stateSchema.forEach { item ->
                        when (item.type) {
                            ELEMENT_LEVEL_TYPE.WIDGET -> {
                                val widget = item.widgetId?.let(mappedWidgets::get)
                                if (widget != null) add(widget)
                            }
                            ELEMENT_LEVEL_TYPE.WIDGET_GROUP -> {
                                val groupWidget = item.groupId?.let(mappedGroupItems::get)
                                if (groupWidget != null) add(groupWidget)
                            }
                            else -> {}
                        }
                    }
                }

                // Any unresolved element drops the whole level, because the built list is then
                // shorter than the schema list. For example, three elements where one has an
                // unknown type give 2 != 3.
                if (mappedData.size != stateSchema.size) return@forEach

                val displaySettings = level.displaySettings.fragments.plaqueDisplaySettings
                val levelAlignment = displaySettingsMapper.mapDisplaySettings(displaySettings, false)

                val action = level.action?.fragments?.plaqueAction
                // The level action stays nullable, like the group action.
                val levelAction = actionMapper.map(action)
                val mappedLevel = MicroWidgetLevel(
                    level.id,
                    mappedData,
                    levelAlignment,
                    levelAction
                )
                add(mappedLevel)
            }
        }

        // Levels are keyed by tag for plaque lookup; with duplicate tags, the last one wins.
        val mappedLevelItems = mutableMapOf<String, MicroWidgetLevel>().apply {
            mappedLevels.forEach { mappedLevel -> put(mappedLevel.tag, mappedLevel) }
        }

        val result = mutableListOf<MappedPlaque>().apply {
            plaquesSchema.plaques.forEach { plaqueItem ->
                val plaque = plaqueItem.fragments.plaque
                // This check does not depend on the plaque: when no level survived, every plaque
                // is skipped, even one that lists no level ids.
                val isIgnored = mappedLevelItems.isEmpty()

                if (isIgnored) {
                    return@forEach
                }

                val plaqueConditionSchema = plaque.condition.fragments.plaqueCondition
                val plaqueConditions = plaqueConditionSchema.predicates.map { conditionItem ->
                    conditionItem.fragments.plaquePredicate
                }

                // A plaque whose condition tree cannot be fully mapped is skipped, rather than
                // shown without conditions.
                val mappedPlaqueConditions = mapPredicate(plaqueConditions, plaqueConditionSchema.rootIndex)

                if (mappedPlaqueConditions == null) {
                    return@forEach
                }

                // Same all-or-nothing rule as for groups and levels: every level id must resolve,
                // and levels keep the listed order.
                val mappedData = plaque.levelIds.mapNotNull { levelTag ->
                    mappedLevelItems[levelTag]
                }

                val isDataMapped = mappedData.size == plaque.levelIds.size

                if (!isDataMapped) {
                    return@forEach
                }

                val align = displaySettingsMapper.mapDisplaySettings(
                    plaque.displaySettings.fragments.plaqueDisplaySettings,
                    false
                )
                val action = plaque.action?.fragments?.plaqueAction
                // A null from actionMapper becomes PlusPlaqueAction.Empty, so every plaque carries
                // a non-null action.
                val mapAction = actionMapper.map(action) ?: PlusPlaqueAction.Empty
                // Delay and duration arrive in seconds and are stored in milliseconds: a duration
                // of 5 gives 5000 in both the schedule and the plaque, and a missing timings block
                // gives 0. The plaque's own content description is always
                // ContentDescription.EMPTY.
                val mappedPlaque = MappedPlaque(
                    PlaqueModel.Data(
                        plaque.id,
                        mappedData,
                        align,
                        mapAction,
                        PlaqueModel.Data.Schedule(
                            plaque.timings
                                ?.duration
                                ?.toLong()
                                ?.let(TimeUnit.SECONDS::toMillis) ?: 0L
                        ),
                        ContentDescription.EMPTY
                    ),
                    mappedPlaqueConditions,
                    plaque.type,
                    plaque.timings
                        ?.delay
                        ?.toLong()
                        ?.let(TimeUnit.SECONDS::toMillis) ?: 0L,
                    plaque.timings
                        ?.duration
                        ?.toLong()
                        ?.let(TimeUnit.SECONDS::toMillis) ?: 0L,
                    plaque.timings
                        ?.interval
                        ?.toLong()
                        ?: 0L,
                    plaque.params
                        ?.fragments
                        ?.plaqueParams
                        ?.entries
                        ?.associate {
                            // Params are copied into a new map; absent params give an empty map.
                            Pair(
                                it.key,
                                it.value
                            )
                        } ?: emptyMap(),
                    plaque.priority
                )
                add(mappedPlaque)
            }
        }

        return result
    }

    // Returns null as soon as any predicate can't be mapped.
    private fun mapPredicate(
        plaqueConditions: List<PlaquePredicate>,
        rootIndex: Int
    ): Predicate? {
        // Predicates are stored at the same index they have in the schema, which NOT, ALL_OF and
        // ANY_OF depend on because they refer to their operands by index.
        val predicates = ArrayList<Predicate>(plaqueConditions.size)
        plaqueConditions.forEach { condition ->
            val predicate: Predicate = when (condition.type) {
                // An argument check of unknown type yields null, which the ?: return below turns
                // into null for the whole condition.
                COMMON_PREDICATE_TYPE.ARG_CHECKING -> condition.argChecking?.let { argChecking ->
                    when (argChecking.type) {
                        ARG_CHECKING_PREDICATE_TYPE.BOOL -> Predicate.IsTrue(argChecking.arg)
                        ARG_CHECKING_PREDICATE_TYPE.IS_NULL -> Predicate.IsNull(argChecking.arg)
                        ARG_CHECKING_PREDICATE_TYPE.NOT_NULL -> Predicate.IsNotNull(argChecking.arg)
                        ARG_CHECKING_PREDICATE_TYPE.UNKNOWN__ -> null
                    }
                }
                COMMON_PREDICATE_TYPE.BOOLEAN -> condition.constant?.let { Predicate.Constant(it.value) }
                // Only the first present value is used, checked in the order int, double, string.
                // A comparison with none of them cannot be mapped.
                COMMON_PREDICATE_TYPE.COMPARISON -> condition.comparison?.let { comparison ->
                    val value: Predicate.ComparisonValue? =
                        comparison.intValue?.let { Predicate.ComparisonValue.IntValue(it) }
                            ?: comparison.doubleValue?.let { Predicate.ComparisonValue.DoubleValue(it) }
                            ?: comparison.stringValue?.let { Predicate.ComparisonValue.StringValue(it) }
                    value?.let {
                        when (comparison.type) {
                            COMPARISON_PREDICATE_TYPE.EQ -> Predicate.Equal(comparison.arg, it)
                            COMPARISON_PREDICATE_TYPE.GT -> Predicate.Greater(comparison.arg, it)
                            COMPARISON_PREDICATE_TYPE.GTE -> Predicate.GreaterOrEqual(comparison.arg, it)
                            COMPARISON_PREDICATE_TYPE.LT -> Predicate.Less(comparison.arg, it)
                            COMPARISON_PREDICATE_TYPE.LTE -> Predicate.LessOrEqual(comparison.arg, it)
                            COMPARISON_PREDICATE_TYPE.UNKNOWN__ -> null
                        }
                    }
                }
                // Int is checked before string, and there is no double form here. Without either
                // value, the condition cannot be mapped.
                COMMON_PREDICATE_TYPE.CONTAINS -> condition.contains?.let { contains ->
                    val value: Predicate.ContainsValue? =
                        contains.intValue?.let { Predicate.ContainsValue.IntValue(it) }
                            ?: contains.stringValue?.let { Predicate.ContainsValue.StringValue(it) }
                    value?.let { Predicate.Contains(contains.arg, it) }
                }
                // Int values take precedence over string values, and duplicates collapse when the
                // values become a set.
                COMMON_PREDICATE_TYPE.IN_SET -> condition.inSet?.let { inSet ->
                    val values: Predicate.SetValues? =
                        inSet.intValues?.let { Predicate.SetValues.IntValues(it.toSet()) }
                            ?: inSet.stringValues?.let { Predicate.SetValues.StringValues(it.toSet()) }
                    values?.let { Predicate.InSet(inSet.arg, it) }
                }
                // The operand is looked up inside a lambda rather than now, so it may name a
                // predicate that comes later in the list, as long as the lambda runs after this
                // loop has filled the list. An index outside the list then throws
                // IndexOutOfBoundsException.
                COMMON_PREDICATE_TYPE.NOT -> condition.not?.let { not ->
                    Predicate.Not { predicates[not.operand] }
                }
                // Operand lists are resolved in the same deferred way. An empty operand list gives
                // an AllOf or AnyOf over no predicates.
                COMMON_PREDICATE_TYPE.UNIFYING -> condition.unifying?.let { unifying ->
                    when (unifying.type) {
                        UNIFYING_PREDICATE_TYPE.ALL_OF ->
                            Predicate.AllOf { unifying.operands.map { predicates[it] } }
                        UNIFYING_PREDICATE_TYPE.ANY_OF ->
                            Predicate.AnyOf { unifying.operands.map { predicates[it] } }
                        UNIFYING_PREDICATE_TYPE.UNKNOWN__ -> null
                    }
                }
                else -> null
            } ?: return null
            predicates.add(predicate)
        }
        // rootIndex selects the root of the tree and must lie within the list; otherwise this
        // lookup throws IndexOutOfBoundsException instead of returning null. For example, with
        // [IsTrue(x), Not over index 0] and rootIndex 1, the result is the Not of IsTrue(x).
        return predicates[rootIndex]
    }

    suspend fun mapSwitchWidget(
        widget: PlaqueWidget,
        currentModel: SwitchModel,
        templatesVariables: Map<String, String>,
        action: WidgetAction?,
        layoutSettings: LayoutSettings
    ): MicroWidget.Switch? {
        val data = widget.switchWidget
        // Without switch text units, the widget falls back to a single medium-weight, size-16 text
        // made solely of the amount template key.
        val units = data?.fragments?.plaqueSwitchWidget?.text?.units?.mapNotNull { x -> x?.fragments?.plaqueUnit }
            ?.let(::mapUnits) ?: run {
            FormattedText.of(
                "\$\$COMPOSITE_PAYMENT_AMOUNT\$\$",
                16,
                null,
                FormattedText.FontWeight.MEDIUM
            )
        }
        val amount = currentModel.amount
        // The model's amount is added under that same key and overrides any caller value with the
        // key. With no amount, only the caller's variables are used.
        val templates = if (amount != null) {
            templatesVariables + ("\$\$COMPOSITE_PAYMENT_AMOUNT\$\$" to amount)
        } else {
            templatesVariables
        }
        val text = TextTemplatesReplacer.replace(
            formattedTextConverter,
            units,
            templates
        )
        // Unlike the text, button and icon widgets, the switch carries no content description.
        return MicroWidget.Switch(
            widget.id,
            action,
            layoutSettings,
            MicroWidget.Switch.PaymentButton(
                MicroWidget.TextData(text, units),
                currentModel.isEnabled
            )
        )
    }

    /**
     * fontStyle and fontWeight are upper-cased before valueOf, so "bold" and "BOLD" both match,
     * while text decorations must already match constant names exactly. Any unmatched name throws
     * IllegalArgumentException. A missing style becomes NORMAL, a missing weight stays null, a
     * missing color becomes an empty string, and null decoration entries are dropped.
     */
    fun mapTextProperty(textProperty: PlaqueTextProperty): FormattedText.Text {
        return FormattedText.Text(
            textProperty.text,
            textProperty.fontStyle
                ?.let { FormattedText.FontStyle.valueOf(it.uppercase()) }
                ?: FormattedText.FontStyle.NORMAL,
            textProperty.fontWeight
                ?.let { FormattedText.FontWeight.valueOf(it.uppercase()) },
            textProperty.fontSize,
            textProperty.textDecorations
                ?.mapNotNull { lineType ->
                    lineType?.let { FormattedText.TextDecoration.valueOf(it) }
                } ?: emptyList(),
            emptyList(),
            textProperty.color ?: "",
            textProperty.darkThemeColor
        )
    }

    suspend fun mapTextWidget(
        widget: PlaqueWidget,
        templatesVariables: Map<String, String>,
        action: WidgetAction?,
        layoutSettings: LayoutSettings
    ): MicroWidget.Text? {
        val data = widget.text
        // Returns null when the text fragment is missing, so mapPlaques leaves the widget out.
        val textSpec = data?.fragments?.plaqueTextWidget ?: return null
        val textUnits = mapUnits(textSpec.text.units.mapNotNull { x -> x?.fragments?.plaqueUnit })
        // The text goes through template replacement like the balance amount, and TextData keeps
        // both the result and the source units.
        val balanceAmount = TextTemplatesReplacer.replace(
            formattedTextConverter,
            textUnits,
            templatesVariables
        )
        val description = widget.contentDescription?.fragments?.plaqueContentDescription
        val contentDescriptionData = description.map(templatesVariables)
        return MicroWidget.Text(
            widget.id,
            action,
            layoutSettings,
            contentDescriptionData,
            MicroWidget.TextData(balanceAmount, textUnits)
        )
    }

    /**
     * Each unit maps to at most one element, checked in the order container, text, link, aligned
     * text. A unit with several fields set uses the first match, and a unit with none is dropped.
     * An empty list gives a FormattedText with no elements.
     */
    fun mapUnits(list: List<PlaqueUnit>): FormattedText {
        return FormattedText(list.mapNotNull { unit ->
            val container = unit.container
            val text = unit.text
            val link = unit.link
            val aligned = unit.alignedText
            when {
                container != null -> {
                    val containerFragment = container.fragments.plaqueContainer
                    // Container items follow the same order minus containers, so containers nest
                    // only one level deep. Null items and items with no field set are skipped.
                    val containerAttributes = containerFragment.groupAttributes?.let { FormattedText.GroupAttributes(it) }
                    val items = containerFragment.items
                        .mapNotNull { item -> item?.fragments?.plaqueContainerItem }
                        .mapNotNull { item ->
                            val itemText = item.text
                            val itemLink = item.link
                            val itemAligned = item.alignedText
                            when {
                                itemText != null -> {
                                    val fragment = itemText.fragments.plaqueTextProperty
                                    mapTextProperty(fragment)
                                }
                                itemLink != null -> {
                                    val fragment = itemLink.fragments.plaqueLinkProperty
                                    FormattedText.Link(
                                        fragment.url,
                                        mapTextProperty(
                                            fragment
                                                .text
                                                .fragments
                                                .plaqueTextProperty
                                        )
                                    )
                                }
                                itemAligned != null -> {
                                    val fragment = itemAligned.fragments.plaqueAlignedText
                                    mapAlignedText(fragment)
                                }
                                else -> null
                            }
                        }
                    FormattedText.Container(containerAttributes, items)
                }
                text != null -> {
                    val textFragment = text.fragments.plaqueTextProperty
                    mapTextProperty(textFragment)
                }
                // A link keeps its URL and styles its label through mapTextProperty, so the same
                // case rules for style and weight apply.
                link != null -> {
                    val textFragment = link.fragments.plaqueLinkProperty
                    FormattedText.Link(
                        textFragment.url,
                        mapTextProperty(
                            textFragment
                                .text
                                .fragments
                                .plaqueTextProperty
                        )
                    )
                }
                aligned != null -> {
                    val alignedFragment = aligned.fragments.plaqueAlignedText
                    mapAlignedText(alignedFragment)
                }
                else -> null
            }
        })
    }
}
