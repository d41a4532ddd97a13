/*
 * Paging state mapped by Gson from its JSON keys. Because every field has a default, Gson falls
 * back to these defaults for any missing key.
 */
package br.com.telridex.domain

import com.google.gson.annotations.SerializedName

data class Pagination(
    @SerializedName("page")
    var page: Int = 0,
    @SerializedName("finished")
    var isFinished: Boolean = true,
    @SerializedName("started_at")
    var startedAt: String = "",
    @SerializedName("per_page")
    var perPage: Int = -1,
)
