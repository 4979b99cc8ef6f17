/*
 * Input for LazyInitializer kind 1, which builds a Storage with these same fields.
 */
package storage

import android.content.Context

class StorageConfig(val context: Context, val options: Any?)
