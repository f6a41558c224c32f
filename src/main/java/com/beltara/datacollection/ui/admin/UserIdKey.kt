/*
 * Keys a user entity by its id for lazy-list item keys.
 */
package com.beltara.datacollection.ui.admin

import com.beltara.datacollection.data.local.entity.UserEntity

internal object UserIdKey : (UserEntity) -> Any? {
    override fun invoke(item: UserEntity): Any? = item.id

}
