package utils

import com.google.gson.annotations.SerializedName

/**
 * The film that the page hands to JSI.showResult: {"title": ..., "year": ...}.
 */
class MovieResponse(
    @SerializedName("title") val title: String?,
    @SerializedName("year") val year: String?
)
