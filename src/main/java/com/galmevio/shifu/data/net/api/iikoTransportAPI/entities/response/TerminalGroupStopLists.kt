package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** The stop lists of one organization, per terminal group. */
data class TerminalGroupStopLists(
    val organizationId: String = "",
    val items: List<TerminalGroupStopList> = listOf()
)

data class TerminalGroupStopList(
    val terminalGroupId: String? = null,
    val items: List<StopListItem>? = null
)

data class StopListItem(
    val productId: String = "",
    val balance: Double = 0.0
)
