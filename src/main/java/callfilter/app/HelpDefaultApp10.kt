package callfilter.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

// How to make this app the one that screens calls, from Android 10: the caller ID & spam role
class HelpDefaultApp10 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Shares activity_help with the other help screens; only the text differs.
        findViewById<TextView>(R.id.helpText).setText(R.string.sHelpDefaultApp10)
    }
}
