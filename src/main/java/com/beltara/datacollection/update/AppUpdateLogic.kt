/*
 * Compares integer version codes; equal codes count as not newer.
 */
package com.beltara.datacollection.update

object AppUpdateLogic {
    fun isNewer(remoteVersionCode: Int, localVersionCode: Int): Boolean =
        remoteVersionCode > localVersionCode
}
