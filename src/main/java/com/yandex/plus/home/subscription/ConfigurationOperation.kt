/*
 * Models the outcomes of fetching a web configuration as pay-trace operations: a success carrying
 * a WebConfiguration for home or for one story, and an error carrying an optional message, an
 * optional place and the Throwable. Every case is kotlinx-serializable and also hand-written
 * Parcelable. Each CREATOR reads fields in exactly the order its writeToParcel writes them, so the
 * two methods must change together. The story variants differ from the home ones only by a leading
 * storyId.
 */
package com.yandex.plus.home.subscription

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.data.subscription.WebConfiguration
import com.yandex.plus.core.paytrace.PlusPayOperation
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

internal sealed interface ConfigurationOperation : PlusPayOperation {

    sealed interface GetConfiguration : ConfigurationOperation {

        @Serializable
        data class Home(val configuration: WebConfiguration) : GetConfiguration, Parcelable {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                    // writeParcelable also records the class name, so reading it back needs a
                    // class loader that can resolve WebConfiguration.
                    writeParcelable(configuration, flags)
                }
            }

            override fun describeContents(): Int {
                // Zero because no file descriptors are written into the parcel.
                return 0
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Home> {
                    // The loader of Home is used to resolve WebConfiguration, and the non-null
                    // assertion throws if the parcel held null instead of building a Home with no
                    // configuration.
                    override fun createFromParcel(parcel: Parcel) = with(parcel) {
                        Home(
                            configuration = readParcelable(Home::class.java.classLoader)!!
                        )
                    }

                    override fun newArray(size: Int): Array<Home?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        @Serializable
        data class Story(val storyId: String, val configuration: WebConfiguration) : GetConfiguration, Parcelable {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                    // storyId goes first, so createFromParcel must read it before the
                    // configuration.
                    writeString(storyId)
                    writeParcelable(configuration, flags)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Story> {
                    // Both asserted non-null; storyId was written from a non-null property, so
                    // only a malformed parcel reaches the throw.
                    override fun createFromParcel(parcel: Parcel) = with(parcel) {
                        Story(
                            storyId = readString()!!,
                            configuration = readParcelable(Story::class.java.classLoader)!!
                        )
                    }

                    override fun newArray(size: Int): Array<Story?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    sealed interface GetConfigurationError : ConfigurationOperation {
        @Serializable
        data class Home(
            val message: String?,
            val place: String?,
            @Contextual val error: Throwable
        ) : GetConfigurationError, Parcelable {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                    writeString(message)
                    writeString(place)
                    // Java serialization of the throwable includes its cause chain and fields, so
                    // a non-serializable field anywhere in it makes this write throw.
                    writeSerializable(error)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Home> {
                    // message and place come back null exactly when they were written null; the
                    // readSerializable result is cast to non-null Throwable, which throws if the
                    // parcel held null.
                    override fun createFromParcel(parcel: Parcel) = with(parcel) {
                        Home(
                            message = readString(),
                            place = readString(),
                            error = readSerializable() as Throwable
                        )
                    }

                    override fun newArray(size: Int): Array<Home?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        @Serializable
        data class Story(
            val storyId: String,
            val message: String?,
            val place: String?,
            @Contextual val error: Throwable
        ) : GetConfigurationError, Parcelable {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                    // Write order is storyId, message, place, error; the reads in createFromParcel
                    // below follow the same sequence.
                    writeString(storyId)
                    writeString(message)
                    writeString(place)
                    writeSerializable(error)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Story> {
                    override fun createFromParcel(parcel: Parcel) = with(parcel) {
                        // storyId is asserted non-null like in the success case, while message and
                        // place stay nullable.
                        Story(
                            storyId = readString()!!,
                            message = readString(),
                            place = readString(),
                            error = readSerializable() as Throwable
                        )
                    }

                    override fun newArray(size: Int): Array<Story?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
