/*
 * One call row; sixth and resolved are not written by CallHistoryDbHelper.
 */
package storage

class CallRecord(
    val number: String,
    val time: String,
    var label: String,
    var type: String,
    var typeData: String,
    val sixth: String = ""
) {
    var resolved: Boolean = false
}
