package callfilter.app;

import androidx.appcompat.app.AppCompatActivity;

public class HelpUsActivity extends AppCompatActivity {
}
