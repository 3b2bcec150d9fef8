/*
 * Describes a screen built from groups of items that Gson reads from JSON, with enum fields
 * handled by the named adapter factory. Every item is one flat Item whose type picks which role
 * interface's display rule applies: text, HTML, title, separator, button, link, image or
 * side-by-side. Buttons and links also carry an action, and canBeClicked checks that the field
 * that action needs is filled. Rendering code can check canBeDisplayed to skip items that lack
 * required content or have an Unknown type.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.BaseTextItemStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.BaseViewStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.ButtonItemStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.GroupStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.HtmlItemStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.ItemAggregateStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.ListItemStyle
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.SideBySideStyle
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as Fallback

/**
 * Top-level screen model; groups keep their list order, and backgroundColor is an optional raw
 * string.
 */
data class ConstructorViewData(
    val groups: List<Group>,
    val backgroundColor: String? = null
) : Serializable {

    interface BaseViewData : Serializable {
        val key: String?
        val style: BaseViewStyle?
    }

    interface BaseItemData : BaseViewData {
        val type: Type

        /**
         * Default rule is that any known type can be displayed; each role interface below replaces
         * it with a content check.
         */
        val canBeDisplayed: Boolean
            get() = type != Type.Unknown

        @JsonAdapter(value = AdapterFactory::class)
        enum class Type {
            Html,
            Separator,
            Button,
            Link,
            Title,
            Text,
            Image,
            SideBySide,
            /**
             * Marked as the fallback constant for the adapter factory, and canBeDisplayed treats
             * it as hidden.
             */
            @Fallback
            Unknown
        }
    }

    interface BaseTextItemData : BaseItemData {
        /**
         * Blank counts as missing, so a title of "  " hides the item just as null does.
         */
        override val canBeDisplayed: Boolean
            get() = !title.isNullOrBlank()

        override val style: BaseTextItemStyle?
        val title: String?
    }

    interface TextItemData : BaseTextItemData
    interface HtmlItemData : BaseTextItemData {
        override val style: HtmlItemStyle?
    }

    interface TitleItemData : BaseTextItemData
    interface SeparatorItemData : BaseItemData {
        /**
         * Separators have no content to check, so they are always shown.
         */
        override val canBeDisplayed: Boolean
            get() = true
    }

    interface ButtonItemData : BaseItemData, ClickableViewData {
        /**
         * Needs both a title and a usable action; for example, title "Pay" with action WebView and
         * a blank value is hidden.
         */
        override val canBeDisplayed: Boolean
            get() = !title.isNullOrBlank() && canBeClicked

        override val style: ButtonItemStyle?
        val title: String?
    }

    /**
     * Backs the Link type; unlike a button, its display rule checks only the title, not
     * canBeClicked.
     */
    interface ListItemData : BaseItemData, ClickableViewData {
        val additionalText: String?

        override val canBeDisplayed: Boolean
            get() = !title.isNullOrBlank()

        override val style: ListItemStyle?
        val title: String?
    }

    interface SideBySideData : BaseItemData {
        override val canBeDisplayed: Boolean
            get() = !title.isNullOrBlank() && !value.isNullOrBlank()

        override val style: SideBySideStyle?
        val title: String?
        val value: String?
    }

    interface ImageItemData : BaseItemData {
        override val canBeDisplayed: Boolean
            get() = !value.isNullOrBlank()

        val value: String?
    }

    interface ClickableViewData : Serializable {
        val action: ActionType?

        val canBeClicked: Boolean
            get() = when (action) {
                ActionType.Back -> true
                ActionType.Custom -> !key.isNullOrBlank()
                ActionType.WebView -> !value.isNullOrBlank()
                ActionType.DeepLink -> !value.isNullOrBlank()
                ActionType.Unknown, null -> false
            }

        /**
         * Same names as the key in BaseViewData and the value in SideBySideData and ImageItemData,
         * so Item fills all of them with one property each.
         */
        val key: String?
        val value: String?

        enum class StandardKeys(val rawValue: String) {
            Ok("ok")
        }

        @JsonAdapter(value = AdapterFactory::class)
        enum class ActionType {
            Back,
            DeepLink,
            WebView,
            Custom,
            @Fallback
            Unknown,
        }
    }

    data class Group(
        val items: List<Item>,
        override val style: GroupStyle? = null,
        override val key: String? = null,
    ) : BaseViewData

    /**
     * Fields that a given type does not use stay at their null defaults; style must be an
     * ItemAggregateStyle because it has to satisfy every narrowed style override at once.
     */
    data class Item(
        override val key: String? = null,
        override val type: BaseItemData.Type,
        override val style: ItemAggregateStyle? = null,

        override val title: String? = null,
        override val action: ClickableViewData.ActionType? = null,
        override val value: String? = null,
        override val additionalText: String? = null,
    ) : TextItemData,
        HtmlItemData,
        SeparatorItemData,
        ButtonItemData,
        ListItemData,
        TitleItemData,
        ImageItemData,
        SideBySideData {

        // Uses the display check of the interface that matches the item's type.
        override val canBeDisplayed: Boolean
            get() = when (type) {
                BaseItemData.Type.Separator -> super<SeparatorItemData>.canBeDisplayed
                // For example, type Button with title "Back" and action Back is shown, while the
                // same item with a null action is hidden.
                BaseItemData.Type.Button -> super<ButtonItemData>.canBeDisplayed
                BaseItemData.Type.Link -> super<ListItemData>.canBeDisplayed
                BaseItemData.Type.Text -> super<TextItemData>.canBeDisplayed
                BaseItemData.Type.Title -> super<TitleItemData>.canBeDisplayed
                BaseItemData.Type.Html -> super<HtmlItemData>.canBeDisplayed
                BaseItemData.Type.Image -> super<ImageItemData>.canBeDisplayed
                BaseItemData.Type.SideBySide -> super<SideBySideData>.canBeDisplayed
                // Matches the base rule, so an unrecognised type is never shown.
                BaseItemData.Type.Unknown -> false
            }
    }
}
