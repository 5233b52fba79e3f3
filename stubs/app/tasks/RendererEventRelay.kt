// Stand-in for ExoPlayer's renderer event listener of ExoPlayerImpl (renamed Media3 internal), which cannot be had here: ExoPlayer is not on the class path.
package app.tasks

import app.analytics.EventDispatcher
import app.player.MediaFormat

class RendererEventRelay(val player: Player) {

    class Player(val core: Core)

    class Core(val eventDispatcher: EventDispatcher) {
        var currentFormat: MediaFormat? = null
    }
}
