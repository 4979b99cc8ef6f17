package callfilter.app;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionManagerActivity extends AppCompatActivity {
}
