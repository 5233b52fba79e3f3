// Stand-in for a renamed DivKit / ExoPlayer event type, which cannot be had here: the library is not served.
package events

open class Event
