// Stand-in for WorkManager and ExoPlayer holders (ListenerSet record, Processor reference, WorkGenerationalId; renamed internals), which cannot be had here: neither library is on the class path.
package app.util

class ListenerRecord(val entry: Any)

class ProcessorRef(val processor: Any)

data class WorkId(val id: String, val generation: Int = 0)
