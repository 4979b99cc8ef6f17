package callfilter.app

import androidx.appcompat.app.AppCompatActivity

class HelpDefaultApp10 : AppCompatActivity()
