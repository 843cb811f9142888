package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends HspTestBase {

    private LoginActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensLoginWithItsVersionAndNoUpdateDialog() {
        LoginActivity login = start();
        System.out.println("Login screen shows: " + ((TextView) login.findViewById(R.id.tv_version)).getText()
                + ", user " + ((TextView) login.findViewById(R.id.txt_usuario)).getText()
                + ", code " + ((TextView) login.findViewById(R.id.txt_dominio)).getText());
        assertEquals("V 1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("DEMO1", ((TextView) login.findViewById(R.id.txt_usuario)).getText().toString());
        pumpFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerBlocksTheApp() throws Exception {
        server.update("UPDATE app SET version = '1.1'");
        LoginActivity login = start();
        pumpUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(!login.isFinishing());
    }
}
