/*
 * Loyalty program list. The programs key is read under either spelling, programs or Programs, and
 * defaults to an empty list.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

import com.google.gson.annotations.SerializedName

/** Answer of loyalty/iiko/program. */
data class IikoTransportPrograms(
    @SerializedName(value = "programs", alternate = ["Programs"])
    val programs: List<IikoTransportProgram> = listOf()
)

data class IikoTransportProgram(
    val id: String? = null,
    val name: String? = null
)
