/*
 * Per-slot switches read from the showToAuditUser JSON object, with one Boolean for each named ad
 * slot.
 */
package com.torneno.spring.arcticocean.advert.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every switch defaults to true except backHomeI, which stays false unless the JSON sets
 * BackHomeI.
 */
@Keep
data class ShowAudit(
    @SerializedName("LoadingI")
    val loadingI: Boolean = true,
    @SerializedName("HomeN")
    val homeN: Boolean = true,
    @SerializedName("ConnectI")
    val connectI: Boolean = true,
    @SerializedName("DisconnectI")
    val disconnectI: Boolean = true,
    @SerializedName("ResultConN")
    val resultConN: Boolean = true,
    @SerializedName("ResultDisconN")
    val resultDisconN: Boolean = true,
    @SerializedName("BackHomeI")
    val backHomeI: Boolean = false
)
