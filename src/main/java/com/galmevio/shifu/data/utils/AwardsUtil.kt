package com.galmevio.shifu.data.utils

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel

object AwardsUtil {

    /**
     * Pays every award that the order history reaches (orders >= ordersCount) and that was not
     * received yet: its medals are added to the balance and its id is recorded as received.
     * The inputs are left unchanged.
     */
    @JvmStatic
    fun calculateAwards(awardsInfo: AwardsInfo, userAwardsInfo: UserAwardsInfo, orders: List<MyOrdersParentModel>): UserAwardsInfo {
        var balance = userAwardsInfo.balance
        val received = ArrayList(userAwardsInfo.receivedAwards)
        for (award in awardsInfo.availableAwards) {
            if (award.id !in received && orders.size >= award.ordersCount) {
                balance += award.medals
                received.add(award.id)
            }
        }
        return UserAwardsInfo(balance, received)
    }
}
