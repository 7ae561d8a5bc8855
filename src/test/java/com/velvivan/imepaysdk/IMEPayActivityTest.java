/*
 * Each test starts a payment through IMEPayment the way a merchant would and builds IMEPayActivity
 * from the intent it fires. It then types and clicks through the screens while TestGateway answers
 * each path with canned replies. setUp points the imepaysdk.baseUrl property at the gateway so the
 * SDK's requests go there, and tearDown clears it. The paused choreographer means screens only
 * advance when the main looper is idled through idle or waitFor; waitFor also sleeps, which gives
 * the request threads time to run.
 */
package com.velvivan.imepaysdk;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;
import com.velvivan.imepaysdk.presentation.view.fragment.ConfirmationFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.DownloadImePayFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.MsisdnPromptFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.OtpValidationFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.SplashFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.TryAgainFragment;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the payment screens as a merchant app and its user do, against an in-test gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class IMEPayActivityTest {

    /**
     * These are paths under the base URL set in setUp. MERCHANT is the merchant url passed to
     * performPayment, and the splash posts the token there.
     */
    private static final String GET_TOKEN = "/api/Web/GetToken";
    private static final String MERCHANT = "/merchant";
    private static final String VALIDATE_USER = "/api/Web/V2/ValidateUser";
    private static final String CONFIRM = "/api/Web/Confirm";

    private TestGateway gateway;
    private IMEPayActivity activity;
    /**
     * The merchant callback in start fills this list in call order, one array of six values per
     * call; tests read index 0 as the single result.
     */
    private final List<Object[]> merchantCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // While frames are paused, layout and fragment work waits until the looper clock moves,
        // which is why every interaction ends in idle.
        ShadowChoreographer.setPaused(true);
        gateway = new TestGateway();
        System.setProperty("imepaysdk.baseUrl", gateway.url("/api/"));
    }

    @After
    public void tearDown() {
        // Releases anything still waiting on gateway.hold before the gateway stops, for tests that
        // set it and never count it down.
        if (gateway.hold != null) gateway.hold.countDown();
        gateway.stop();
        // Clearing the property keeps the next test from inheriting this gateway's address.
        System.clearProperty("imepaysdk.baseUrl");
    }

    /** Starts the payment the way a merchant app does, and opens the activity that it asks for. */
    private void start(String amount) {
        Application app = RuntimeEnvironment.getApplication();
        // The lambda records the six values the SDK reports. ENVIRONMENT.TEST is still overridden
        // by the base-URL property from setUp.
        new IMEPayment(app, ENVIRONMENT.TEST).performPayment("MER01", "Demo Shop", gateway.url(MERCHANT),
                amount, "REF-1", "shop", "user", "secret",
                (code, description, transactionId, msisdn, paid, refId) ->
                        merchantCalls.add(new Object[]{code, description, transactionId, msisdn, paid, refId}));
        // performPayment starts the activity from the application, so the intent is taken from the
        // application's started-activity queue. setup then takes the activity through create,
        // start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(IMEPayActivity.class, intent).setup().get();
        idle();
    }

    /** Returns the splash screen's logo, which the confirmation screen has replaced. */
    private View toConfirmation(String amount) throws Exception {
        // The token reply supplies tok-1 to the merchant post, and that post's ResponseCode 0 lets
        // the splash move on.
        gateway.reply(GET_TOKEN, 200, "{\"ResponseCode\":0,\"TokenId\":\"tok-1\"}")
                .reply(MERCHANT, 200, "{\"ResponseCode\":0,\"ResponseDescription\":\"Accepted\"}");
        // Holding the gateway keeps the splash on screen long enough to capture its logo before
        // the replies are released.
        gateway.hold = new CountDownLatch(1);
        start(amount);
        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, "9800000001", R.id.fragmentMsisdnPrompt_btnSubmit);
        View logo = view(R.id.fragmentSplash_imgViewLogo);
        gateway.hold.countDown();
        waitFor(() -> screen() instanceof ConfirmationFragment);
        return logo;
    }

    /**
     * Returns the fragment currently in the activity's container, whichever step that is.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_sajilo_pay_viewcontainer);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int editId, String text, int buttonId) {
        ((EditText) view(editId)).setText(text);
        view(buttonId).performClick();
        idle();
    }

    /** Long enough for a frame, which lets the messages queued behind it run. */
    private void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the looper a little at a time, the clock included, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 600 passes of 5 ms real sleep and 50 ms looper time, about 30 seconds of
        // looper clock. The condition is checked again after the loop, so a timeout fails at
        // assertTrue.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsOnTheMobileNumberAndTenDigitsGoOnToSplash() {
        gateway.hold = new CountDownLatch(1);
        start("100");
        assertTrue(screen() instanceof MsisdnPromptFragment);
        // Nine digits keep the prompt. Ten move on to the splash, whose progress view shows while
        // the held token request is pending.
        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, "980000000", R.id.fragmentMsisdnPrompt_btnSubmit);
        assertTrue(screen() instanceof MsisdnPromptFragment);
        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, "9800000001", R.id.fragmentMsisdnPrompt_btnSubmit);
        assertTrue(screen() instanceof SplashFragment);
        assertEquals(View.VISIBLE, view(R.id.fragmentSplash_prgView).getVisibility());
    }

    @Test
    public void splashFetchesATokenPostsItToTheMerchantAndShowsTheConfirmation() throws Exception {
        View logo = toConfirmation("100");
        // Three more seconds of looper time leave the captured logo's alpha unchanged after the
        // confirmation has replaced the splash.
        float alpha = logo.getAlpha();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(alpha, logo.getAlpha(), 0f);
        TestGateway.Request token = gateway.requests(GET_TOKEN).get(0);
        assertEquals("POST", token.method);
        // Authorization carries the encoded credentials, and Module carries the same encoding of
        // "shop" that the utilities test checks.
        assertEquals("Basic dXNlcjpzZWNyZXQ=", token.header("Authorization"));
        assertEquals("c2hvcA==", token.header("Module"));
        assertEquals("REF-1", new JSONObject(token.body).getString("RefId"));
        // The splash passes the token and the merchant's reference on to the merchant url.
        JSONObject merchant = new JSONObject(gateway.requests(MERCHANT).get(0).body);
        assertEquals("tok-1", merchant.getString("TokenId"));
        assertEquals("REF-1", merchant.getString("ReferenceId"));
        assertEquals("Rs. 100", text(R.id.fragmentConfirmation_txtAmount));
        assertEquals("Demo Shop", text(R.id.fragmentConfirmation_txtMerchantName));
        assertEquals("9800000001", text(R.id.fragmentConfirmation_txtMobile));
    }

    @Test
    public void confirmationChecksThePinThenRequestsTheOtp() throws Exception {
        toConfirmation("100");
        gateway.reply(VALIDATE_USER, 200, "{\"ResponseCode\":100,\"ResponseDescription\":\"OTP sent\"}");
        type(R.id.fragmentConfirmation_edTxtWalletPin, "123", R.id.fragmentConfirmation_btnSubmit);
        // A three-digit PIN stops at a toast and sends nothing to the gateway.
        assertEquals("Pin must be of four digit length.", ShadowToast.getTextOfLatestToast());
        assertTrue(gateway.requests(VALIDATE_USER).isEmpty());
        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234", R.id.fragmentConfirmation_btnSubmit);
        waitFor(() -> screen() instanceof OtpValidationFragment);
        JSONObject sent = new JSONObject(gateway.requests(VALIDATE_USER).get(0).body);
        assertEquals("9800000001", sent.getString("Msisdn"));
        assertEquals("1234", sent.getString("Pin"));
    }

    private void payWith(String confirmReply) throws Exception {
        toConfirmation("100");
        // Replies for the whole chain are queued up front: PIN check, OTP check, payment, then the
        // confirmation reply under test. Waiting for isFinishing means the activity has reported
        // its result and closed.
        gateway.reply(VALIDATE_USER, 200, "{\"ResponseCode\":100,\"ResponseDescription\":\"OTP sent\"}")
                .reply("/api/Web/V2/ValidateOTP", 200, "{\"ResponseCode\":0,\"ResponseDescription\":\"Valid\"}")
                .reply("/api/Web/Payment", 200, "{\"ResponseCode\":0,\"ResponseDescription\":\"Paid\",\"TransactionId\":\"TX-9\"}")
                .reply(CONFIRM, 200, confirmReply);
        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234", R.id.fragmentConfirmation_btnSubmit);
        waitFor(() -> screen() instanceof OtpValidationFragment);
        type(R.id.fragmentOTP_edTxtOtp, "5555", R.id.fragmentOTP_submitBtn);
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void otpPaymentAndConfirmationReachTheMerchant() throws Exception {
        payWith("{\"ResponseCode\":0,\"ResponseDescription\":\"Confirmed\"}");
        // Gateway ResponseCode 0 on confirmation reaches the merchant as 100, together with the
        // payment's TransactionId, the typed number and the amount as a string.
        assertArrayEquals(new Object[]{100, "Confirmed", "TX-9", "9800000001", "100", "REF-1"}, merchantCalls.get(0));
        JSONObject payment = new JSONObject(gateway.requests("/api/Web/Payment").get(0).body);
        assertEquals("1234", payment.getString("Pin"));
        assertEquals("tok-1", payment.getString("TokenId"));
        assertEquals("TX-9", new JSONObject(gateway.requests(CONFIRM).get(0).body).getString("TransactionId"));
    }

    @Test
    public void aPendingConfirmationIsRetriedOnceThenEndsWith101() throws Exception {
        payWith("{\"ResponseCode\":1,\"ResponseDescription\":\"Pending\"}");
        // A pending answer (ResponseCode 1) is asked once more, giving two Confirm requests in
        // all. The merchant then gets 101 with the description Pending.
        assertEquals(2, gateway.requests(CONFIRM).size());
        assertArrayEquals(new Object[]{101, "Pending", "TX-9", "9800000001", "100", "REF-1"}, merchantCalls.get(0));
    }

    @Test
    public void tryAgainRestartsAtSplashWithANewTokenAndCancelCloses() throws Exception {
        // Two replies queued on one path are served in order: the first token request gets 401 and
        // the retry gets tok-2, which the merchant then refuses.
        gateway.reply(GET_TOKEN, 401, "")
                .reply(GET_TOKEN, 200, "{\"ResponseCode\":0,\"TokenId\":\"tok-2\"}")
                .reply(MERCHANT, 200, "{\"ResponseCode\":1,\"ResponseDescription\":\"Unknown token\"}");
        start("100");
        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, "9800000001", R.id.fragmentMsisdnPrompt_btnSubmit);
        waitFor(() -> screen() instanceof TryAgainFragment);
        // The 401 is tagged x101 as a token-step failure, the same text the presenter rules
        // produce.
        assertEquals("Unauthorized. (ErrorCode: x101).", text(R.id.fragmentTryAgain_txtMessage));
        view(R.id.fragmentTryAgain_btnTryAgain).performClick();
        // The screen is already TryAgainFragment before the retry finishes, so the condition also
        // waits for the merchant request; without it the wait would pass at once.
        waitFor(() -> screen() instanceof TryAgainFragment && gateway.requests(MERCHANT).size() == 1);
        assertEquals("Unknown token (ErrorCode: x102).", text(R.id.fragmentTryAgain_txtMessage));
        assertEquals("tok-2", new JSONObject(gateway.requests(MERCHANT).get(0).body).getString("TokenId"));
        view(R.id.resultFragmentCancelTxtView).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Answers the abort question with the given button, after checking that it was asked. */
    private void answerAbort(int button) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Do you really want to abort the payment?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(button).performClick();
        idle();
    }

    @Test
    public void abortAsksAndYesClosesWithoutCallingTheMerchant() throws Exception {
        toConfirmation("100");
        // The cancel button and the toolbar image each ask, and No keeps the payment open. Back
        // then asks again, and Yes closes the activity without any merchant callback.
        view(R.id.fragmentConfirmation_btnCancel).performClick();
        answerAbort(DialogInterface.BUTTON_NEGATIVE);
        activity.findViewById(R.id.imageView).performClick();
        answerAbort(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answerAbort(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(merchantCalls.isEmpty());
    }

    @Test
    public void progressDialogShowsItsMessageDuringARequestAndGoesAfter() throws Exception {
        toConfirmation("100");
        gateway.reply(VALIDATE_USER, 200, "{\"ResponseCode\":100,\"ResponseDescription\":\"OTP sent\"}");
        // Holding the PIN check keeps the progress dialog up long enough to read its message, and
        // releasing the hold lets the reply dismiss it.
        gateway.hold = new CountDownLatch(1);
        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234", R.id.fragmentConfirmation_btnSubmit);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Requesting for OTP Code...",
                ((TextView) progress.findViewById(R.id.imeProgressDialogTextView)).getText().toString());
        gateway.hold.countDown();
        waitFor(() -> !progress.isShowing());
    }

    private Button hostDownloadScreen(int status, String description) {
        DownloadImePayFragment download = new DownloadImePayFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("Status", status);
        arguments.putString("Description", description);
        download.setArguments(arguments);
        // The fragment is added straight into the container, so any Status and Description can be
        // shown without reaching this screen through the gateway.
        activity.addFragment(R.id.activity_sajilo_pay_viewcontainer, download, false);
        idle();
        return (Button) view(R.id.btn_downloadImepay);
    }

    @Test
    public void downloadScreenFollowsItsStatusAndOpensTheStore() {
        start("100");
        // Status 105 shows the description and the add_now label, and a click opens the store page
        // with ACTION_VIEW; status 104 leaves the button invisible.
        Button button = hostDownloadScreen(105, "Please add balance.");
        assertEquals("Please add balance.", text(R.id.tv_desc));
        assertEquals(activity.getString(R.string.add_now), button.getText().toString());
        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velvivan.imepay", store.getDataString());
        assertEquals(View.INVISIBLE, hostDownloadScreen(104, "Limit reached.").getVisibility());
    }

    @Test
    public void utilitiesEncodeAndShowAndHideDialogs() {
        assertEquals("YTpi", GeneralUtils.getConvertedStringBase64("a", "b"));
        assertEquals("c2hvcA==", GeneralUtils.getConvertedStringBase64("shop"));
        start("100");
        GeneralUtils.showSimpleDialog(activity, "Hello");
        AlertDialog simple = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((TextView) simple.findViewById(android.R.id.message)).getText().toString());
        simple.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(simple.isShowing());
        GeneralUtils.showProgressDialog("Please wait", activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second progress dialog is shown over the first, and a single hideProgressDialog leaves
        // neither one showing.
        GeneralUtils.showProgressDialog("Still waiting", activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        GeneralUtils.hideProgressDialog();
        idle();
        assertFalse(first.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void cashbackTiersAtTheirEdges() {
        // Each pair is an amount and its expected cashback label, with null meaning hidden: 49
        // none, 50 to 124 Rs. 10, 125 to 249 Rs. 40, 250 Rs. 100, and 251 none again.
        String[][] cases = {{"49", null}, {"50", "Rs. 10"}, {"124", "Rs. 10"}, {"125", "Rs. 40"},
                {"249", "Rs. 40"}, {"250", "Rs. 100"}, {"251", null}};
        for (String[] tier : cases) {
            start(tier[0]);
            // Calling the splash completion directly with a token brings up the confirmation
            // without any request; each amount gets a fresh payment and activity.
            activity.onSplashProcessCompletion(true, "tok-1");
            idle();
            boolean shown = view(R.id.rlCashbackLayout).getVisibility() == View.VISIBLE;
            // The amount is the assertion message, so a failure names the tier edge that broke.
            assertEquals(tier[0], tier[1] != null, shown);
            if (shown) assertEquals(tier[0], tier[1], text(R.id.tv_cashback));
        }
    }
}
