/*
 * Tests the login screen against the server. A valid account opens the main screen with the drawer
 * header filled in, and a wrong password shows the server's reason and clears the fields. A blank
 * user is refused before any request, and stored credentials skip the form unless the server
 * reports a newer app version. loginWith types only the user and the password, leaves the domain
 * empty, and returns without pumping, so each test chooses what to wait for.
 */
package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends HspTestBase {

    private LoginActivity loginWith(String usuario, String clave) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_usuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.txt_password)).setText(clave);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * A LoginActivity-typed copy of the base class's text helper, with the same behaviour.
     */
    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void demoAccountOpensMainWithTheDrawerHeaderFilled() {
        MainActivity main = login("DEMO1", "demo1").get();
        assertEquals("Demo Cobrador", ((TextView) main.findViewById(R.id.txt_usuario)).getText().toString());
        // The profile line joins the user's profile with the domain typed at login.
        assertEquals("COBRADOR - demo", ((TextView) main.findViewById(R.id.txt_perfil)).getText().toString());
        assertEquals("Versión: 1.0", ((TextView) main.findViewById(R.id.txt_ver)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndClearsTheFields() {
        LoginActivity login = loginWith("DEMO1", "nope");
        // String.valueOf turns a missing toast into "null", so startsWith does not throw before
        // any toast has appeared.
        pumpUntil("the error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        assertEquals("Error: Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // Joining the three fields checks in a single assert that all of them are empty.
        assertEquals("", text(login, R.id.txt_usuario) + text(login, R.id.txt_password) + text(login, R.id.txt_dominio));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyUserIsRefusedBeforeAnyCall() {
        // A user made of one space is refused like an empty one. The toast is checked without
        // pumping because no request is made.
        loginWith(" ", "demo1");
        assertEquals("El USUARIO es Obligatorio.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedCredentialsGoStraightToMainUnlessTheAppMustBeUpdated() throws Exception {
        // The first login stores the user in the "credenciales" preferences, and the next
        // LoginActivity finds it there.
        login("DEMO1", "demo1");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The new screen checks the version with the server, starts MainActivity and finishes
        // itself; isFinishing signals that the check is done.
        pumpUntil("the version check", again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // "NO" is the fallback for a missing key, so reading "1" shows the stored user id is still
        // present.
        assertEquals("1", again.getSharedPreferences("credenciales", Context.MODE_PRIVATE).getString("idusuario", "NO"));

        // Setting the server's version to 1.1, above the app's 1.0 shown in the drawer header,
        // makes the next check show an update dialog and stay on the login screen.
        server.update("UPDATE app SET version = '1.1'");
        LoginActivity outdated = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pumpUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!outdated.isFinishing());
        assertNull(shadowOf(outdated).getNextStartedActivity());
    }
}
