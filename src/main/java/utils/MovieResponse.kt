package utils

import com.google.gson.annotations.SerializedName

/**
 * The film that the page hands to JSI.showResult: {"title": ..., "year": ...}.
 */
class MovieResponse(
    @SerializedName("title") private val title: String?,
    @SerializedName("year") private val year: String?
) {
    fun a() = title

    fun b() = year
}
