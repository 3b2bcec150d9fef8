/*
 * Builds UserAvatarQuery.Avatar: it reads the type name, then wraps the AvatarFragment parsed by
 * AvatarFragmentReader in a Fragments holder.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import graphqlfragment.AvatarFragment

internal object UserAvatarQueryUserReader : Function1<ResponseReader, UserAvatarQuery.Avatar> {
  /**
   * A null fragment result throws at !!, so every avatar must carry the AvatarFragment fields.
   */
  override fun invoke(reader: ResponseReader): UserAvatarQuery.Avatar = {
    val __typename = reader.readString(UserAvatarQuery.Avatar.fields[0])!!
    val fragments = UserAvatarQuery.Avatar.Fragments(
      avatar =
        reader.readFragment<AvatarFragment>(UserAvatarQuery.Avatar.Fragments.fields[0]) { reader ->
        AvatarFragmentReader.invoke(reader) }!!
    )
    UserAvatarQuery.Avatar(
      __typename = __typename,
      fragments = fragments
    )
  }()
}
