package callfilter.app;

import androidx.appcompat.app.AppCompatActivity;

public class UnsafeSettings extends AppCompatActivity {
}
