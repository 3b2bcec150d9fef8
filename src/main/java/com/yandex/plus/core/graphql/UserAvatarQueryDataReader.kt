/*
 * Builds UserAvatarQuery.User from its type name, a uid custom scalar and a nested avatar object
 * that UserAvatarQueryUserReader parses.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseReader

internal object UserAvatarQueryDataReader : Function1<ResponseReader, UserAvatarQuery.User> {
  /**
   * fields[1] is cast to CustomTypeField because readCustomType takes one; the cast throws
   * ClassCastException otherwise, and a null uid or avatar throws at !!.
   */
  override fun invoke(reader: ResponseReader): UserAvatarQuery.User = {
    val __typename = reader.readString(UserAvatarQuery.User.fields[0])!!
    val uid = reader.readCustomType<kotlin.String>(UserAvatarQuery.User.fields[1] as
        ResponseField.CustomTypeField)!!
    val avatar =
        reader.readObject<UserAvatarQuery.Avatar>(UserAvatarQuery.User.fields[2]) { reader ->
        UserAvatarQueryUserReader.invoke(reader) }!!
    UserAvatarQuery.User(
      __typename = __typename,
      uid = uid,
      avatar = avatar
    )
  }()
}
