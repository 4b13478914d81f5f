package wtf.yawn.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat base of the app's screens.
 */
public class BestCompatActivity extends AppCompatActivity {
}
