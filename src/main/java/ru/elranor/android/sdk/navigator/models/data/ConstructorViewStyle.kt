/*
 * Describes how constructor views are styled, as Gson-mapped data. Interfaces declare the nullable
 * properties each kind of item view reads. ItemAggregateStyle implements all of them in one data
 * class, so a single deserialized style object can be handed to a text, HTML, button, list or
 * side-by-side view. GroupStyle covers containers with a border style and text settings. Every
 * field defaults to null, so absent JSON keys stay null rather than failing.
 */
package ru.elranor.android.sdk.navigator.models.data

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as Default
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

object ConstructorViewStyle {

    /**
     * Extends Serializable so that style objects can pass through java.io serialization along with
     * the models that hold them.
     */
    interface BaseViewStyle : Serializable {

        val margin: Indent?
        val padding: Indent?
        val height: Int?
        val width: Int?
        val backgroundColor: String?

        companion object {
            // Sizes are plain Ints, so these two negative values share the field with real sizes
            // and match Android's ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT constants.
            const val MATCH_PARENT = -1
            const val WRAP_CONTENT = -2
        }
    }

    /**
     * The JSON keys "left" and "right" are read into start and end, so the incoming payload keeps
     * left/right naming.
     */
    data class Indent(
        val top: Int? = null,
        val bottom: Int? = null,
        @SerializedName("left")
        val start: Int? = null,
        @SerializedName("right")
        val end: Int? = null
    ) : Serializable

    /**
     * Adds text properties on top of the common view style. HtmlItemStyle extends it further with
     * a link colour.
     */
    interface BaseTextItemStyle : BaseViewStyle {
        val textColor: String?
        val textSize: Int?
        val textAlign: TextAlignment?

        @JsonAdapter(AdapterFactory::class)
        enum class TextAlignment {
            // Left is the only TextAlignment constant annotated with the EnumFallback marker
            // (imported as Default) that the AdapterFactory adapter on this enum is given.
            @Default
            Left,
            Center,
            Right,
            Justify
        }
    }

    interface HtmlItemStyle : BaseTextItemStyle {
        val linkColor: String?
    }

    interface ButtonItemStyle : BaseViewStyle {
        val borderColor: String?
        val cornerRadius: Int?
        val borderWidth: Int?
        val textColor: String?
        val textSize: Int?
    }

    interface ListItemStyle : BaseViewStyle {
        val titleColor: String?
        val additionalTextColor: String?
        val titleSize: Int?
        val additionalTextSize: Int?
        val showArrow: Boolean?
        val arrowColor: String?
    }

    interface SideBySideStyle : BaseViewStyle {
        val leftColor: String?
        val rightColor: String?
        val leftSize: Int?
        val rightSize: Int?
    }

    /**
     * textColor and textSize are declared in both BaseTextItemStyle and ButtonItemStyle with the
     * same types, so one override here satisfies both interfaces.
     */
    data class ItemAggregateStyle(
        override val margin: Indent? = null,
        override val padding: Indent? = null,
        override val height: Int? = null,
        override val width: Int? = null,
        override val backgroundColor: String? = null,
        override val textColor: String? = null,
        override val textSize: Int? = null,
        override val textAlign: BaseTextItemStyle.TextAlignment? = null,

        override val linkColor: String? = null,

        override val borderColor: String? = null,
        override val cornerRadius: Int? = null,
        override val borderWidth: Int? = null,

        override val titleColor: String? = null,
        override val additionalTextColor: String? = null,
        override val titleSize: Int? = null,
        override val additionalTextSize: Int? = null,
        override val showArrow: Boolean? = null,
        override val arrowColor: String? = null,

        override val leftColor: String? = null,
        override val rightColor: String? = null,
        override val leftSize: Int? = null,
        override val rightSize: Int? = null
    ) : BaseViewStyle,
        BaseTextItemStyle,
        HtmlItemStyle,
        ButtonItemStyle,
        ListItemStyle,
        SideBySideStyle

    /**
     * Holds the text colour and alignment that GroupStyle carries beyond the common view
     * properties.
     */
    interface InheritedStyleParams : Serializable {
        val textColor: String?
        val textAlign: BaseTextItemStyle.TextAlignment?
    }

    data class GroupStyle(
        val borderStyle: BorderStyle? = null,

        override val margin: Indent? = null,
        override val padding: Indent? = null,
        override val height: Int? = null,
        override val width: Int? = null,
        override val backgroundColor: String? = null,

        override val textColor: String? = null,
        override val textAlign: BaseTextItemStyle.TextAlignment? = null
    ) : BaseViewStyle, InheritedStyleParams {

        @JsonAdapter(AdapterFactory::class)
        enum class BorderStyle {
            Rounded,
            RoundedTop,
            /**
             * None is the BorderStyle constant given the same marker as TextAlignment.Left, and it
             * is also the borderless choice.
             */
            @Default
            None
        }
    }
}
