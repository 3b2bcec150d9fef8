/*
 * Turns one response object into an AvatarFragment; UserAvatarQueryUserReader hands it the reader
 * for the avatar fragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import graphqlfragment.AvatarFragment

internal object AvatarFragmentReader : Function1<ResponseReader, AvatarFragment> {
  /**
   * Each !! throws NullPointerException when its field is null or missing, so the type name, flag
   * and URL are all required.
   */
  override fun invoke(reader: ResponseReader): AvatarFragment = {
    val __typename = reader.readString(AvatarFragment.fields[0])!!
    val hasAvatar = reader.readBoolean(AvatarFragment.fields[1])!!
    val avatarUrl = reader.readString(AvatarFragment.fields[2])!!
    AvatarFragment(
      __typename = __typename,
      hasAvatar = hasAvatar,
      avatarUrl = avatarUrl
    )
  }()
}
