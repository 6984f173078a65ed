package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of stop_lists. */
data class IikoTransportStopList(
    val correlationId: String? = null,
    val terminalGroupStopLists: List<TerminalGroupStopLists> = listOf()
)
