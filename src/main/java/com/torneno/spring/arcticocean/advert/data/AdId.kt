/*
 * A single ad unit entry that Gson fills from the JSON keys id, type, priority and platform.
 */
package com.torneno.spring.arcticocean.advert.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdId(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("platform")
    val platform: String
)
