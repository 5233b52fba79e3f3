/*
 * One process-wide mutable value, shared by every caller of the object.
 */
package app

/**
 * The app's session state: 1 once the main screen has been destroyed.
 */
object AppSession {
    var state = 0
}
