/*
 * Holds a context and options; LazyInitializer kind 1 fills both from a StorageConfig.
 */
package storage

import android.content.Context

class Storage(val context: Context, val options: Any?)
