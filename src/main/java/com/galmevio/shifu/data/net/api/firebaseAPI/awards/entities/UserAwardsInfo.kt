package com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities

/** The user's medal [balance] and the ids of the awards already paid out. */
class UserAwardsInfo(
        var balance: Int = 0,
        var receivedAwards: List<String> = listOf()
)
