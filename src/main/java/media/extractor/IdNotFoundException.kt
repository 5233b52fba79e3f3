/*
 * Exception with either a fixed "ID not found" message or a given message.
 */
package media.extractor

class IdNotFoundException : Exception {
    constructor(id: String) : super("ID not found with key $id")
    
    constructor(message: String, i: Int) : super(message)
}
