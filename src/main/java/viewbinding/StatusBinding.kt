/*
 * Bundles the status screen's views, all passed in at construction and never reassigned.
 * StatusUpdateTask writes its update result into textView13 on the UI thread.
 */
package viewbinding

import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline

class StatusBinding(
    val root: ScrollView,
    val blockedNums: TextView,
    val button21: Button,
    val button22: Button,
    val buttonRefresh: Button,
    val dbSize: TextView,
    val guideline2: Guideline,
    val imageButton2: ImageButton,
    val imageStatus: ImageView,
    val imageStatusDisable: ImageView,
    val lastUpdate: TextView,
    val textStatus: TextView,
    val textUpdateStatus: TextView,
    val textView12: TextView,
    val textView13: TextView
)
