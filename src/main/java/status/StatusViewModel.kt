/*
 * Empty view model; LazyInitializerTest expects one in the status fragment's store.
 */
package status

import androidx.lifecycle.ViewModel

class StatusViewModel : ViewModel()
