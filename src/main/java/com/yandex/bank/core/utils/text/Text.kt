/*
 * Describes user-visible text as a closed set of kinds that are resolved against a Context only
 * when shown, so it can be kept in state and sent through Parcels before any string exists. Each
 * subclass writes its fields in a fixed order, and its private Creator reads them back in that
 * same order. WithHtmlLink, TextArg and Join nest other Texts, and the Formatted args are nested
 * the same way, with writeParcelable. That call records the concrete class, so the right CREATOR
 * is found on read. The companion factories build Constant and Formatted values.
 */
package com.yandex.bank.core.utils.text

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

sealed class Text : Parcelable {

    /**
     * The private constructor allows only the EMPTY instance, and EmptyCreator returns that same
     * instance, so identity checks on Empty still hold after a Parcel round trip.
     */
    class Empty private constructor() : Text() {
        override fun describeContents(): Int = 0

        private class EmptyCreator : Parcelable.Creator<Empty> {
            override fun createFromParcel(parcel: Parcel): Empty {
                // Consumes the marker int written by writeToParcel so that the Parcel stays
                // aligned for whatever is read next; the value itself is ignored.
                parcel.readInt()
                return EMPTY
            }

            override fun newArray(size: Int): Array<Empty?> = arrayOfNulls(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            val EMPTY: Empty = Empty()

            @JvmField
            val CREATOR: Parcelable.Creator<Empty> = EmptyCreator()
        }
    }

    /**
     * Holds the CharSequence as given, so a Spanned keeps its spans until it is resolved.
     */
    data class Constant(
        val text: CharSequence
    ) : Text() {
        override fun describeContents(): Int = 0

        /**
         * TextUtils.writeToParcel stores the characters, plus the spans it can parcel for Spanned
         * input; CHAR_SEQUENCE_CREATOR reads that format back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            TextUtils.writeToParcel(text, dest, flags)
        }

        private class ConstantCreator : Parcelable.Creator<Constant> {
            override fun createFromParcel(parcel: Parcel): Constant {
                return Constant(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Constant?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Constant> = ConstantCreator()
        }
    }

    /**
     * Only the resource id is parceled, so the string is looked up again in the current Context
     * each time it is resolved.
     */
    data class Resource(
        @StringRes val stringResId: Int
    ) : Text() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(stringResId)
        }

        private class ResourceCreator : Parcelable.Creator<Resource> {
            override fun createFromParcel(parcel: Parcel): Resource {
                return Resource(parcel.readInt())
            }

            override fun newArray(size: Int): Array<Resource?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Resource> = ResourceCreator()
        }
    }

    data class WithHtmlLink(
        /**
         * Текст с подстрокой,
         * для которой надо проставить ссылку
         */
        val origin: Text,
        /**
         * Текст, используемый в качестве ссылки
         */
        val textToLink: Text,
        /**
         * Ссылка для вставки
         */
        val link: String
    ) : Text() {

        override fun describeContents(): Int = 0

        /**
         * Both nested Texts go through writeParcelable, which stores their class first, so any
         * Text subclass can fill either slot.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(origin, flags)
            dest.writeParcelable(textToLink, flags)
            dest.writeString(link)
        }

        private class WithHtmlLinkCreator : Parcelable.Creator<WithHtmlLink> {
            /**
             * Reads the three fields in the order writeToParcel wrote them; a null read from the
             * Parcel throws at the !!.
             */
            override fun createFromParcel(parcel: Parcel): WithHtmlLink {
                return WithHtmlLink(
                    origin = parcel.readParcelable(WithHtmlLink::class.java.classLoader)!!,
                    textToLink = parcel.readParcelable(WithHtmlLink::class.java.classLoader)!!,
                    link = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<WithHtmlLink?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WithHtmlLink> = WithHtmlLinkCreator()
        }
    }

    /**
     * quantity chooses the plural form and, when resolved, also fills the format argument.
     */
    data class Plural(
        @PluralsRes
        val pluralsResId: Int,
        val quantity: Int
    ) : Text() {

        override fun describeContents(): Int = 0

        /**
         * Written as two ints, resource id first; PluralCreator reads them back in that order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(pluralsResId)
            dest.writeInt(quantity)
        }

        private class PluralCreator : Parcelable.Creator<Plural> {
            override fun createFromParcel(parcel: Parcel): Plural {
                return Plural(
                    pluralsResId = parcel.readInt(),
                    quantity = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Plural?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Plural> = PluralCreator()
        }
    }

    /**
     * Arguments stay as Arg descriptions, so a TextArg is not resolved until the whole Formatted
     * is resolved.
     */
    data class Formatted(
        @StringRes val stringResId: Int,
        val args: List<Arg>
    ) : Text() {

        override fun describeContents(): Int = 0

        /**
         * Layout is the resource id, the arg count, then each arg; for example, two args are
         * written as id, 2, arg1, arg2.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(stringResId)
            dest.writeInt(args.size)
            for (arg in args) {
                dest.writeParcelable(arg, flags)
            }
        }

        /**
         * Each argument kind is Parcelable on its own, so it can be nested inside the Formatted
         * Parcel and restored through its own CREATOR.
         */
        sealed class Arg : Parcelable {

            data class StringArg(
                val arg: String
            ) : Arg() {
                override fun describeContents(): Int = 0

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeString(arg)
                }

                private class StringArgCreator : Parcelable.Creator<StringArg> {
                    override fun createFromParcel(parcel: Parcel): StringArg {
                        return StringArg(arg = parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<StringArg?> = arrayOfNulls(size)
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<StringArg> = StringArgCreator()
                }
            }

            /**
             * Wraps a whole Text, so a formatted string can embed another resource, plural or
             * formatted text.
             */
            data class TextArg(
                val arg: Text
            ) : Arg() {
                override fun describeContents(): Int = 0

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeParcelable(arg, flags)
                }

                private class TextArgCreator : Parcelable.Creator<TextArg> {
                    override fun createFromParcel(parcel: Parcel): TextArg {
                        return TextArg(
                            arg = parcel.readParcelable(TextArg::class.java.classLoader)!!
                        )
                    }

                    override fun newArray(size: Int): Array<TextArg?> = arrayOfNulls(size)
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<TextArg> = TextArgCreator()
                }
            }

            /**
             * Kept as an Int, so it reaches the format call as a number rather than as a string.
             */
            data class IntArg(
                val arg: Int
            ) : Arg() {
                override fun describeContents(): Int = 0

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeInt(arg)
                }

                private class IntArgCreator : Parcelable.Creator<IntArg> {
                    override fun createFromParcel(parcel: Parcel): IntArg {
                        return IntArg(arg = parcel.readInt())
                    }

                    override fun newArray(size: Int): Array<IntArg?> = arrayOfNulls(size)
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<IntArg> = IntArgCreator()
                }
            }

            companion object {

                fun stringArg(arg: String): StringArg = StringArg(arg)
            }
        }

        private class FormattedCreator : Parcelable.Creator<Formatted> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Formatted {
                val stringResId = parcel.readInt()
                // The count written by writeToParcel tells how many args follow; an empty list
                // round-trips as count 0 with no entries.
                val size = parcel.readInt()
                val args = ArrayList<Arg?>(size)
                repeat(size) {
                    args.add(parcel.readParcelable(Formatted::class.java.classLoader))
                }
                return Formatted(
                    stringResId = stringResId,
                    args = args as List<Arg>
                )
            }

            override fun newArray(size: Int): Array<Formatted?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Formatted> = FormattedCreator()
        }
    }

    /**
     * Joins several Texts with separator when resolved; the texts and the separator are parceled
     * in that order.
     */
    data class Join(
        val texts: List<Text>,
        val separator: String
    ) : Text() {

        /**
         * The separator is written after all the texts, so JoinCreator must read every text before
         * it reads the separator.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(texts.size)
            for (text in texts) {
                dest.writeParcelable(text, flags)
            }
            dest.writeString(separator)
        }

        override fun describeContents(): Int = 0

        private class JoinCreator : Parcelable.Creator<Join> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Join {
                // Example: three texts with separator ", " come back as 3, then three Texts, then
                // the separator string.
                val size = parcel.readInt()
                val texts = ArrayList<Text?>(size)
                repeat(size) {
                    texts.add(parcel.readParcelable(Join::class.java.classLoader))
                }
                return Join(
                    texts = texts as List<Text>,
                    separator = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Join?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Join> = JoinCreator()
        }
    }

    companion object {

        /**
         * Wraps the text as it is; from and fromString both delegate here.
         */
        fun constant(text: CharSequence): Constant = Constant(
            text = text
        )

        /** The plain [text], shown as it is. */
        fun from(text: CharSequence): Text = constant(text)

        fun fromString(text: String): Text = constant(text)

        /**
         * The vararg array is copied into a List, so later changes to the caller's array do not
         * reach the Formatted.
         */
        fun formatted(@StringRes stringResId: Int, vararg args: Formatted.Arg): Formatted = Formatted(
            stringResId = stringResId,
            args = args.toList()
        )
    }
}
