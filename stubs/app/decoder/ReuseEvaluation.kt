// Stand-in for ExoPlayer's DecoderReuseEvaluation (renamed Media3 internal), which cannot be had here: ExoPlayer is not on the class path.
package app.decoder

class ReuseEvaluation
