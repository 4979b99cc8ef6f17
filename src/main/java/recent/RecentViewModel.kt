/*
 * Empty view model; LazyInitializerTest expects one in the recent fragment's store.
 */
package recent

import androidx.lifecycle.ViewModel

class RecentViewModel : ViewModel()
