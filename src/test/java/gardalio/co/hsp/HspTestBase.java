package gardalio.co.hsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HspStandIn;

/** Starts the stand-in server on the port of the app's `hsp` URL, logs in through the app and pumps the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class HspTestBase {
    protected HspStandIn server;

    @Before
    public void startStandIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = HspStandIn.start(Uri.parse(context.getString(R.string.hsp)).getPort());
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds (10 s at the most). */
    protected static void pumpUntil(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            pumpFor(10);
        }
    }

    protected static void pumpFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Logs in through LoginActivity, as a person would, and returns the MainActivity it opens. */
    protected ActivityController<MainActivity> login(String usuario, String clave) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_usuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.txt_password)).setText(clave);
        ((TextView) login.findViewById(R.id.txt_dominio)).setText("demo");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = waitForStarted(login, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        pumpFor(50);
        return controller;
    }

    protected static Intent waitForStarted(Activity from, Class<? extends Activity> target) {
        Intent[] started = new Intent[1];
        pumpUntil(target.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(target.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    /** The text of view `id` in each row the list shows. */
    protected static List<String> column(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
