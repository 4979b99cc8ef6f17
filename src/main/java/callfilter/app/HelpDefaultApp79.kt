package callfilter.app

import androidx.appcompat.app.AppCompatActivity

class HelpDefaultApp79 : AppCompatActivity()
