// Stand-in for ExoPlayer's MediaPeriodId and MediaLoadData (renamed Media3 internals), which cannot be had here: ExoPlayer is not on the class path.
package app.source

data class PeriodId(val periodUid: Any)

class LoadData
