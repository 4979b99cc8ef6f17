package callfilter.app;

import androidx.appcompat.app.AppCompatActivity;

public class PassiveModeActivity extends AppCompatActivity {
}
