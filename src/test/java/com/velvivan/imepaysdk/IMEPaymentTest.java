/*
 * Checks IMEPayment without running the activity. performPayment must hand every argument to
 * IMEPayActivity as intent extras, and must refuse each bad argument with its own
 * IllegalArgumentException message before anything starts. The environment chosen in the
 * constructor sets UrlConfig's base URL unless the imepaysdk.baseUrl property overrides it.
 */
package com.velvivan.imepaysdk;

import android.app.Application;
import android.content.Intent;

import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMEPaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The merchant callback does nothing here; only how it is carried in the intent is checked.
     */
    private final IMEPaymentCallback merchant = (code, description, transactionId, msisdn, amount, refId) -> { };

    private void pay(String code, String name, String url, String amount, String refId, String module, String user, String password) {
        new IMEPayment(app, ENVIRONMENT.TEST).performPayment(code, name, url, amount, refId, module, user, password, merchant);
    }

    @Test
    public void performPaymentStartsThePaymentScreenWithEveryExtra() {
        pay("MER01", "Demo Shop", "https://shop.example/ime", "100.50", "REF-1", "shop", "user", "secret");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IMEPayActivity.class.getName(), intent.getComponent().getClassName());
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String[][] extras = {{"merchantCode", "MER01"}, {"merchantName", "Demo Shop"},
                {"merchantUrl", "https://shop.example/ime"}, {"amount", "100.50"}, {"refId", "REF-1"},
                {"module", "shop"}, {"user", "user"}, {"password", "secret"}};
        for (String[] extra : extras)
            assertEquals(extra[1], intent.getStringExtra(extra[0]));
        // The merchant callback travels wrapped as an IMEPaymentCallbackProxy under the Listener
        // extra.
        assertTrue(intent.getSerializableExtra("Listener") instanceof IMEPaymentCallbackProxy);
    }

    @Test
    public void performPaymentRefusesEachBadArgumentWithItsMessage() {
        String url = "https://shop.example/ime";
        // Each row holds the expected message followed by the eight arguments in pay's order, with
        // one bad argument per row. Examples are a url without a scheme, a ten-character code, an
        // amount with a trailing dot or a thousands comma, and an empty module, user or password.
        String[][] cases = {
                {"The merchant Url is not valid", "MER01", "Demo Shop", "shop.example", "100", "R", "m", "u", "p"},
                {"Invalid Merchant Code.", null, "Demo Shop", url, "100", "R", "m", "u", "p"},
                {"Invalid Merchant Code.", "1234567890", "Demo Shop", url, "100", "R", "m", "u", "p"},
                {"Invalid Merchant Name.", "MER01", "", url, "100", "R", "m", "u", "p"},
                {"Invalid Amount: 12.. Please enter proper amount", "MER01", "Demo Shop", url, "12.", "R", "m", "u", "p"},
                {"Invalid Amount: 1,000. Please enter proper amount", "MER01", "Demo Shop", url, "1,000", "R", "m", "u", "p"},
                {"Invalid Reference Id.", "MER01", "Demo Shop", url, "100", null, "m", "u", "p"},
                {"Invalid Module.", "MER01", "Demo Shop", url, "100", "R", "", "u", "p"},
                {"Invalid User.", "MER01", "Demo Shop", url, "100", "R", "m", "", "p"},
                {"Invalid password.", "MER01", "Demo Shop", url, "100", "R", "m", "u", ""},
        };
        for (String[] c : cases) {
            try {
                pay(c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8]);
                // fail throws AssertionError, which the catch below doesn't take, so an accepted
                // argument ends the test with that row's message.
                fail("accepted: " + c[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(c[0], e.getMessage());
            }
        }
        // No row got as far as starting the activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void environmentPicksTheBaseUrlAndTheSettingReplacesIt() {
        new IMEPayment(app, ENVIRONMENT.LIVE);
        assertEquals("https://payment.paygateway.example:7979/api/", UrlConfig.getBaseURL());
        new IMEPayment(app, ENVIRONMENT.TEST);
        assertEquals("https://stg.paygateway.example:7979/api/", UrlConfig.getBaseURL());
        // The property wins over the environment's URL while it is set, and finally clears it so
        // later tests see the environment's value again.
        System.setProperty("imepaysdk.baseUrl", "http://127.0.0.1:7979/api/");
        try {
            assertEquals("http://127.0.0.1:7979/api/", UrlConfig.getBaseURL());
        } finally {
            System.clearProperty("imepaysdk.baseUrl");
        }
    }
}
