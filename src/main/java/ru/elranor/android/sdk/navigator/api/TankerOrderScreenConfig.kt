/*
 * Groups two Serializable configuration shapes for the order screen. Landing carries a single URL.
 * Columns pairs a header style with a style for the Select column title, and defaults to
 * NetworkNameAndAddress and PulsingBottom when built without arguments. Every class here with
 * fields compares and hashes by those field values rather than by identity. So two configs built
 * from equal arguments are equal, and they act as the same key in hash-based collections.
 */
package ru.elranor.android.sdk.navigator.api

import java.io.Serializable

class TankerOrderScreenConfig {
    class Landing(val landingUrl: String) : Serializable {
        override fun toString(): String {
            return "Landing(landingUrl=$landingUrl)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Landing) return false

            if (landingUrl != other.landingUrl) return false

            return true
        }

        override fun hashCode(): Int {
            return landingUrl.hashCode()
        }
    }

    class Columns(
        val headerStyle: HeaderStyle = HeaderStyle.NetworkNameAndAddress,
        val selectColumnTitleStyle: SelectColumnTitleStyle = SelectColumnTitleStyle.PulsingBottom
    ) : Serializable {
        /**
         * Sealed, so a when over header styles only has to cover these two cases. Serializable, so
         * a style can travel inside a serialized Columns instance.
         */
        sealed interface HeaderStyle : Serializable {
            /**
             * Optional: Show network name and address
             */
            object NetworkNameAndAddress : HeaderStyle


            class CustomTitleAndNetworkName(
                /**
                 * Optional: Customize the title
                 */
                val customTitle: String
            ) : HeaderStyle {
                override fun toString(): String {
                    return "CustomTitleAndNetworkName(customTitle=$customTitle)"
                }

                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is CustomTitleAndNetworkName) return false

                    if (customTitle != other.customTitle) return false

                    return true
                }

                override fun hashCode(): Int {
                    return customTitle.hashCode()
                }
            }
        }

        enum class SelectColumnTitleStyle {
            /**
             * Optional: Hide "Select" column title
             */
            Hidden,

            /**
             * Optional: Show "Select" column title pulsing at the bottom
             */
            PulsingBottom,

            /**
             * Optional: Show "Select" column title pulsing at the top
             */
            PulsingTop,

            /**
             * Optional: Show "Select" column title made bold at the top
             */
            BoldTop
        }

        override fun toString(): String {
            return "Columns(headerStyle=$headerStyle, selectColumnTitleStyle=$selectColumnTitleStyle)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Columns) return false

            if (headerStyle != other.headerStyle) return false
            if (selectColumnTitleStyle != other.selectColumnTitleStyle) return false

            return true
        }

        /**
         * Combines the two field hashes with the usual 31 multiplier. Equal Columns always give
         * equal hashes, because the same two fields drive equals.
         */
        override fun hashCode(): Int {
            var result = headerStyle.hashCode()
            result = 31 * result + selectColumnTitleStyle.hashCode()
            return result
        }
    }
}
