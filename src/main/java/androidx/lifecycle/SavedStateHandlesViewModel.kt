/*
 * An empty ViewModel with no state or behaviour of its own.
 */
package androidx.lifecycle

class SavedStateHandlesViewModel : ViewModel()
