/*
 * Holds ad cache timing and daily show and click limits parsed from JSON.
 */
package com.torneno.spring.arcticocean.advert.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and Gson keeps these values
 * for any key the JSON omits.
 */
@Keep
data class GenConfig(
    @SerializedName("cachesTime")
    val cachesTime: Int = 3000,
    @SerializedName("dailyShows")
    val dailyShows: Int = 30,
    @SerializedName("dailyClicks")
    val dailyClicks: Int = 5,
    @SerializedName("clickOnly")
    val clickOnly: Boolean = true
)
