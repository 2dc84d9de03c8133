/*
 * Maps user profiles to stored entities and back. The entity's second argument is always an empty
 * string, and reading back ignores it.
 */
package app.user.convert

import com.norvino.beneficiary.data.user.persistency.UserEntity
import user.UserProfile2

internal fun UserProfile2.toUserEntity(): UserEntity = UserEntity(
    id,
    "",
    firstName,
    lastName,
    email,
)

internal fun UserEntity.toUserModel(): UserProfile2 = UserProfile2(
    id,
    firstName,
    lastName,
    email,
)
