/*
 * Three integer version parts; LazyInitializer kind 2 packs them into one BigInteger.
 */
package versioning

class Version(val major: Int, val minor: Int, val patch: Int)
