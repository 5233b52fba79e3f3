// Stand-in for an ExoPlayer listener-set entry (renamed Media3 internal), which cannot be had here: ExoPlayer is not on the class path.
package app.events

class ListenerEntry(val listener: Any)
