package callfilter.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

// How to make this app the one that screens calls on Android 7-9: the default phone app
class HelpDefaultApp79 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Shares activity_help with the other help screens; only the text differs.
        findViewById<TextView>(R.id.helpText).setText(R.string.sHelpDefaultApp79)
    }
}
