/*
 * Holds a subject string and an untyped object list, both initially empty.
 */
package text.rich

internal data class RichElement(
    var richSubject: String = "",
    val richObjectList: ArrayList<Any> = ArrayList()
)
