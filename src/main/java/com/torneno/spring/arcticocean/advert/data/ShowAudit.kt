package com.torneno.spring.arcticocean.advert.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All-default parameters give Gson a no-arg constructor, so missing flags stay true, except
 * BackHomeI, which stays false.
 */
@Keep
data class ShowAudit(
    @SerializedName("LoadingI")
    val LoadingI: Boolean = true,
    @SerializedName("HomeN")
    val HomeN: Boolean = true,
    @SerializedName("ConnectI")
    val ConnectI: Boolean = true,
    @SerializedName("DisconnectI")
    val DisconnectI: Boolean = true,
    @SerializedName("ResultConN")
    val ResultConN: Boolean = true,
    @SerializedName("ResultDisconN")
    val ResultDisconN: Boolean = true,
    @SerializedName("BackHomeI")
    val BackHomeI: Boolean = false
)
