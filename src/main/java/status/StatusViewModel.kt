package status

import androidx.lifecycle.q0_2

class StatusViewModel : q0_2()
