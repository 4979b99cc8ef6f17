package callfilter.app;

import androidx.appcompat.app.AppCompatActivity;

public class DbUpdateSetActivity extends AppCompatActivity {
}
