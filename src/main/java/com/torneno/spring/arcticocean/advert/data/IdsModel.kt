/*
 * Root of the ad JSON, combining the general configs, the showToAuditUser switches and the Inter
 * and Native AdId lists.
 */
package com.torneno.spring.arcticocean.advert.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An absent key falls back to a default object or an empty list, so these fields are not null for
 * missing keys.
 */
@Keep
data class IdsModel(
    @SerializedName("configs")
    val configs: GenConfig = GenConfig(),
    @SerializedName("showToAuditUser")
    val showAudit: ShowAudit = ShowAudit(),
    @SerializedName("Inter")
    val interIds: List<AdId> = emptyList(),
    @SerializedName("Native")
    val nativeIds: List<AdId> = emptyList()
)
