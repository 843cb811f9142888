package gardalio.co.hsp;

import androidx.appcompat.app.AppCompatActivity;

public class N_Renovar extends AppCompatActivity {
}
