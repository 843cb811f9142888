/*
 * Starts the login screen immediately and finishes itself, so going back from login does not
 * return here.
 */
package gardalio.co.hsp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        finish();
    }
}
