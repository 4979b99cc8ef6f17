package recent

import androidx.lifecycle.q0_2

class RecentViewModel : q0_2()
