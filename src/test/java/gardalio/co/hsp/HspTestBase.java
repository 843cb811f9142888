/*
 * Shared base for the Robolectric tests. Before each test it starts a fresh HspStandIn on the port
 * taken from the app's `hsp` string resource, and it stops that server after the test. Subclasses
 * use `server` to run SQL and to read the recorded request paths. Volley delivers replies on the
 * main looper, so every wait goes through pumpFor, which advances that looper in 10 ms steps and
 * also sleeps in real time; pumpUntil repeats those steps until a condition holds. The other
 * helpers build on this: login, drawer and report act on the real screens, and column forces a
 * layout so that list rows exist before they are read.
 */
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

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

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
    /**
     * Replaced for each test; subclasses update and query its database and check its `rutas` list
     * of request paths.
     */
    protected HspStandIn server;

    @Before
    public void startStandIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port comes from the app's own URL resource, so the app reaches this server without
        // any test-only configuration.
        server = HspStandIn.start(Uri.parse(context.getString(R.string.hsp)).getPort());
    }

    @After
    public void stopStandIn() throws Exception {
        // Stopping the server after every test frees the port for the next test's start.
        server.stop();
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds (10 s at the most). */
    protected static void pumpUntil(String what, BooleanSupplier done) {
        // The deadline is wall-clock time, so a condition that never holds fails with "timed out
        // waiting for <what>" after about 10 s of pumping.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            pumpFor(10);
        }
    }

    /**
     * Because of the do-while, this runs at least one step even when millis is 0 or negative. For
     * example, pumpFor(20) makes about two steps of 10 ms each.
     */
    protected static void pumpFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idleFor moves the paused main looper's clock forward 10 ms and runs whatever falls
            // due in that window, including posted replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives background threads, such as Volley's network threads, time
                // to post their results to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked so that callers need no throws clause.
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
        // The login screen only starts MainActivity by intent. That intent is captured here and
        // used to build the real activity, so it receives the same extras.
        Intent main = waitForStarted(login, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Gives the new screen's first requests time to answer before the caller reads its views.
        pumpFor(50);
        return controller;
    }

    protected static Intent waitForStarted(Activity from, Class<? extends Activity> target) {
        // A one-element array lets the lambda store the matching intent, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        pumpUntil(target.getSimpleName() + " to start", () -> {
            // getNextStartedActivity takes the intent off the queue, so started intents for other
            // activities are consumed and skipped on the way.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void waitForText(Activity activity, int id, String text) {
        // The expected text also serves as the label of the timeout message.
        pumpUntil(text, () -> text.equals(text(activity, id)));
    }

    protected static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        pumpFor(20);
    }

    /** Waits until the main screen's list shows rows, and returns it. */
    protected static RecyclerView listOf(MainActivity main) {
        pumpUntil("the list", () -> {
            RecyclerView list = main.findViewById(R.id.idRecyclerClientes);
            // Also requires at least one laid-out row, because the adapter can be set before the
            // data arrives.
            return list != null && list.getAdapter() != null && column(list, R.id.txt_nombre).size() > 0;
        });
        return main.findViewById(R.id.idRecyclerClientes);
    }

    /** The route list of a newly opened main screen. */
    protected static RecyclerView route() {
        // A new MainActivity loads the route again, so it shows what the server now holds.
        return listOf(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Taps route row `row` (0-based) and returns the payment screen once it shows `nombre`. */
    protected static N_AbonoActivity openSale(MainActivity main, int row, String nombre) {
        // Waits until the list shows more than `row` rows and MainActivity's static TotalListaRuta
        // is set, and only then taps.
        pumpUntil("the route", () -> listOf(main).getChildCount() > row && MainActivity.TotalListaRuta != null);
        listOf(main).getChildAt(row).performClick();
        // The tap only queues an intent for the payment screen; building the activity from that
        // intent makes it run.
        Intent intent = shadowOf(main).getNextStartedActivity();
        N_AbonoActivity abono = Robolectric.buildActivity(N_AbonoActivity.class, intent).setup().get();
        waitForText(abono, R.id.txt_nombre, nombre);
        return abono;
    }

    /** Opens report tab `tab` and returns its rows as "name: value". */
    protected static List<String> report(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_buttons)).getTabAt(tab).select();
        // Pumps first so the tab change takes effect, then waits for the list adapter. Every
        // report tab uses the same list view id.
        pumpFor(20);
        pumpUntil("report " + tab, () -> ((RecyclerView) main.findViewById(R.id.idRecyclerClientes)).getAdapter() != null);
        RecyclerView list = main.findViewById(R.id.idRecyclerClientes);
        List<String> nombres = column(list, R.id.txt_nombre), valores = column(list, R.id.txt_saldo), rows = new ArrayList<>();
        // Names and values are paired by row index, so "Cobrado" and "5" give "Cobrado: 5". Both
        // columns come from the same rows, so their sizes match.
        for (int i = 0; i < nombres.size(); i++) rows.add(nombres.get(i) + ": " + valores.get(i));
        return rows;
    }

    /** The text of view `id` in each row the list shows. */
    protected static List<String> column(RecyclerView list, int id) {
        // RecyclerView creates its child views only during layout, so without this measure and
        // layout at 480 x 4000 px getChildCount would be 0. Only rows that fit in that height are
        // read.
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
