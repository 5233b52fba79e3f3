// Stand-in for DivKit's error monitor (ErrorModel's binding listener owner, renamed), which cannot be had here: DivKit is not served.
package app.dispatch

class ErrorMonitor(val holder: StateHolder)
