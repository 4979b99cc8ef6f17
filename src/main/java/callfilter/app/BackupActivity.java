package callfilter.app;

import androidx.appcompat.app.AppCompatActivity;

public class BackupActivity extends AppCompatActivity {
}
