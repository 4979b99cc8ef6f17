/*
 * One black or white list row; the fourth argument is not kept.
 */
package storage

class BwEntry(val type: Int, val phone: String, val name: String, fourth: Any?)
