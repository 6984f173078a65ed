package com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI

/** Answer of clients.createClient / clients.updateClient; response is null when Poster answers with an error. */
data class PosterClientResponse(
    val response: Any? = null
)
