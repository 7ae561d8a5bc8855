package com.velvivan.imepaysdk.presentation.view.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvivan.imepaysdk.IMEPaymentCallbackProxy;
import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.view.component.IMEProgressDialog;
import com.velvivan.imepaysdk.presentation.view.fragment.ConfirmationFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.MsisdnPromptFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.OtpValidationFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.SplashFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.TryAgainFragment;
import com.velvivan.imepaysdk.utils.Constants;

/**
 * <h1>IME Pay Activity Class</h1>
 * <p>
 * This is the class where the entire view component of the module lies. It contains logic to load the view fragments in different states and also perform communication
 * between the parent application and the child view fragments.
 * </p>
 */
public final class IMEPayActivity extends AppCompatActivity implements
        OtpValidationFragment.PaymentTransactionListener,
        SplashFragment.SplashFragmentListener,
        TryAgainFragment.TryAgainFragmentListener,
        MsisdnPromptFragment.MsisdnPromptListener,
        ConfirmationFragment.OTPRequestListener,
        IMEPayActivityContract {

    FragmentManager fragmentManager;
    ActionBar actionBar;
    ImageView imageView;
    Bundle data;
    private ArgsModel params;
    private IMEPaymentCallbackProxy sajiloPaymentCallback;
    private IMEProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ime_pay);

        // Extras are required. A null bundle makes init throw IllegalArgumentException.
        data = getIntent().getExtras();

        init();
    }

    /**
     * Method to initialize all things necessary before the view is loaded intro front.
     */
    private void init() {
        imageView = findViewById(R.id.imageView);
        // The image acts as a back button, so it goes through the same exit confirmation.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Guards showToolbar, which throws when the theme provides no action bar. Without the
        // catch, onCreate would fail.
        try {

            actionBar = getSupportActionBar();

            showToolbar(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The status bar colour only takes effect when the window draws the system bar
                // backgrounds, so the flag is set first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Context.getColor(int) exists from API 23. Below that the colour is read through
                // Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    window.setStatusBarColor(getColor(R.color.ime_paycolorPrimaryDark));
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    window.setStatusBarColor(getResources().getColor(R.color.ime_paycolorPrimaryDark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragmentManager = getSupportFragmentManager();

        params = new ArgsModel();

        if (data != null) {

            try {
                // Bundle.getString returns null for a missing key, and that null replaces the
                // empty-string default in params.
                params.setAmount(data.getString("amount"));
                params.setMerchantCode(data.getString("merchantCode"));
                params.setMerchantName(data.getString("merchantName"));
                params.setMerchantUrl(data.getString("merchantUrl"));
                params.setModule(data.getString("module"));
                params.setPassword(data.getString("password"));
                params.setUser(data.getString("user"));
                params.setRefId(data.getString("refId"));

                // The Listener extra must be an IMEPaymentCallbackProxy. Any other type throws
                // ClassCastException, which this catch does not handle.
                sajiloPaymentCallback = (IMEPaymentCallbackProxy) data.getSerializable("Listener");
            } catch (NullPointerException ex) {
                throw new IllegalArgumentException("Incomplete data is sent.");
            }

            // The MSISDN prompt is always the first screen, shown without animation.
            MsisdnPromptFragment msisdnPromptFragment = new MsisdnPromptFragment();
            addFragment(R.id.activity_sajilo_pay_viewcontainer, msisdnPromptFragment, false);
        } else {
            throw new IllegalArgumentException("No data is sent.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Method to load the fragment into the container, committing while allowing state loss.
     *
     * @param layoutContainerId      {@code int} as the layout id to which the fragment is to be loaded.
     * @param fragment               {@code Fragment} as the fragment to be loaded.
     * @param setTransitionAnimation {@code boolean} to decide whether to add animation or not.
     */
    @Override
    public void addFragment(
            int layoutContainerId,
            Fragment fragment,
            boolean setTransitionAnimation) {
        // Despite the name, this replaces whatever occupies the container. It commits allowing
        // state loss, so it can also run from onCreate.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (setTransitionAnimation) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_right,
                        R.anim.exit_to_left);
            }
            fragmentTransaction.replace(layoutContainerId, fragment);
            // Does not throw after the state is saved, but the change may be lost if the activity
            // is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            throw new NullPointerException("Fragment cannot be null.");
        }
    }

    /**
     * Method to replace the fragment in the container.
     *
     * @param layoutContainerId      {@code int} as the layout id to which the fragment is to be loaded.
     * @param fragment               {@code Fragment} as the fragment to be loaded.
     * @param setTransitionAnimation {@code boolean} to decide whether to add animation or not.
     */
    @Override
    public void replaceFragment(
            int layoutContainerId,
            Fragment fragment,
            boolean setTransitionAnimation) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (setTransitionAnimation) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_right,
                        R.anim.exit_to_left);
            }
            fragmentTransaction.replace(layoutContainerId, fragment);
            // A plain commit throws IllegalStateException if called after onSaveInstanceState.
            fragmentTransaction.commit();
        } else {
            throw new NullPointerException("Fragment cannot be null.");
        }
    }

    /**
     * Method to show or hide the progress bar.
     *
     * @param action  {@code boolean} to decide whether to show or hide the progress bar.
     * @param message {@code String} as the message to be shown to the user.
     */
    @Override
    public void showProgressBar(boolean action, String message) {
        if (action) {
            // Any earlier dialog is dismissed first so that only one is tracked in the field.
            if (dialog != null)
                dialog.dismiss();
            dialog = new IMEProgressDialog();
            dialog.setMessage(message);
            dialog.show(getFragmentManager(), "IMEProgressBar");
        } else {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Method to show toast.
     *
     * @param message {@code String} as the message to be shown in the {@code Toast}.
     */
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to show the dialog to decide whether to abort current transaction and exit payment page or not.
     */
    @Override
    public void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling the dialog leaves the payment running, the same as choosing No.
        builder.setCancelable(true);
        builder.setMessage("Do you really want to abort the payment?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes the activity without calling the merchant listener.
                        finish();
                    }
                });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Method to retrieve the arguments necessary for the communication between the fragments or the parent activity.
     *
     * @return {@code ArgsModel} as the object used for parameter storing.
     */
    @Override
    public ArgsModel getArguments() {
        return params;
    }

    /**
     * Provides the option to show or hide the ActionBar above the parent view of the activity.
     *
     * @param action {@code boolean} to decide whether to show or hide the ActionBar.
     * @throws Exception An {@code Exception} when no actionbar is found.
     */
    @Override
    public void showToolbar(boolean action) throws Exception {
        // With no action bar this throws NullPointerException. init relies on its catch for that
        // case.
        if (action) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Method to set Msisdn in the appropriate parameter for the transaction.
     *
     * @param msisdn {@code String} as the Mobile Number with which a user is claiming to have IME wallet.
     */
    @Override
    public void setMsisdn(String msisdn) {
        // Stores the number and moves on to the splash step, with animation.
        if (params != null) {
            params.setMsisdn(msisdn);
            SplashFragment splashFragment = new SplashFragment();
            addFragment(R.id.activity_sajilo_pay_viewcontainer, splashFragment, true);
        }
    }


    /**
     * Method which decides if the user is validated of not.
     *
     * @param status {@code boolean} to tell whether the user is validated or not.
     * @param message {@code String} response message to be sent to the user.
     */
    @Override
    public void onSplashProcessCompletion(boolean status, String message) {
        // On success, message carries the token produced by the splash step.
        if (status) {
            params.setToken(message);
            ConfirmationFragment confirmationFragment = new ConfirmationFragment();
            replaceFragment(R.id.activity_sajilo_pay_viewcontainer, confirmationFragment, true);
        } else {
            // The token is cleared so that a retry from splash starts without one.
            params.setToken("");
            showTryAgainFragment(Constants.FRAGMENT_SPLASH_ID, message);
        }
    }

    /**
     * Method which decides if the user has successfully generated the OTP or not.
     *
     * @param status    {@code boolean} to tell whether the user has successfully generated the OTP.
     * @param responseMessage {@code String} response message to be sent to the user.
     * @param walletPin {@code String} as the wallet pin set by the user.
     */
    @Override
    public void onOTPRequestCompletion(boolean status, String responseMessage, String walletPin) {
        if (status) {
            // The pin stays in params until getPin reads and clears it.
            params.setPin(walletPin);
            OtpValidationFragment otpValidationFragment = new OtpValidationFragment();
            replaceFragment(R.id.activity_sajilo_pay_viewcontainer, otpValidationFragment, true);
        } else {
            showTryAgainFragment(Constants.FRAGMENT_CONFIRMATION_ID, responseMessage);
        }
    }

    /**
     * Method which decides if the payment has been completed for the transaction.
     *
     * @param status          {@code boolean} to decide if it is a successful payment or not.
     * @param responseCode    {@code int} as the response code got from the transaction.
     * @param responseMessage {@code String} response message to be sent to the user.
     * @param transactionId   {@code String} the transaction ID is sent by the server.
     */
    @Override
    public void onPaymentProcessCompletion(boolean status, int responseCode, String responseMessage, String transactionId) {
        if (status) {
            // Requires the Listener extra. The listener is called only here, once, before the
            // activity closes.
            sajiloPaymentCallback.onSuccess(responseCode, responseMessage, transactionId, params.getMsisdn(), params.getAmount(), params.getRefId());
            finish();
        } else {
            // A failed payment is not reported to the listener. The user stays on the try-again
            // screen.
            showTryAgainFragment(Constants.FRAGMENT_OTPVALIDATION_ID, responseMessage);
        }
    }

    /**
     * Override of the {@code Activity} method to add custom back button intervention.
     */
    @Override
    public void onBackPressed() {

        // Every back press, including taps on the header image, asks for confirmation instead of
        // closing.
        showExitDialog();
    }

    /**
     * Method to show the fragment to tell the user the response obtained from the server and ask to try again.
     * The caller ID handed to the fragment is always the default one.
     *
     * @param fragmentId {@code int} as the ID of caller fragment.
     * @param message    {@code String} as the response obtained from the server to be shown to the user.
     */
    private void showTryAgainFragment(int fragmentId, String message) {
        Bundle tryAgainData = new Bundle();
        tryAgainData.putInt("callerId", Constants.FRAGMENT_SPLASH_ID);
        tryAgainData.putString("tryAgainMessage", message);
        TryAgainFragment tryAgainFragment = new TryAgainFragment();
        tryAgainFragment.setArguments(tryAgainData);
        replaceFragment(R.id.activity_sajilo_pay_viewcontainer, tryAgainFragment, true);
    }

    /**
     * Override of the interface method to reload the fragment matching the caller ID after the user chooses to try again.
     */
    @Override
    public void onTryAgain(int fragmentId) {
        // 700 discards the token, pin and OTP and restarts at splash. 701 reopens confirmation,
        // keeping the token. Any other ID changes nothing.
        switch (fragmentId) {
            case Constants.FRAGMENT_SPLASH_ID:

                if (params != null)
                    params.resetTemporaryData();
                SplashFragment splashFragment = new SplashFragment();
                replaceFragment(R.id.activity_sajilo_pay_viewcontainer, splashFragment, true);
                break;
            case Constants.FRAGMENT_CONFIRMATION_ID:
                ConfirmationFragment confirmationFragment = new ConfirmationFragment();
                replaceFragment(R.id.activity_sajilo_pay_viewcontainer, confirmationFragment, true);
                break;
        }
    }
    /**
     * Object to be passed in between the fragments. It provides the basic objects to be communicated between the parent
     * activity and its child fragments.
     */
    public final class ArgsModel {
        private String merchantCode;
        private String merchantName;
        private String merchantUrl;
        private String user;
        private String password;
        private String module;
        private String msisdn;
        private String refId;
        private String amount;
        private String pin;
        private String otpCode;
        private String token;

        /**
         * merchantUrl, pin and otpCode are not set here and start as null.
         */
        protected ArgsModel() {
            merchantCode = "";
            merchantName = "";
            user = "";
            password = "";
            module = "";
            msisdn = "";
            refId = "";
            amount = "";
            token = "";
        }

        /**
         * The merchant code identifying the merchant.
         *
         * @return {@code String} as the merchant code on which IME Pay is currently serving.
         */
        public String getMerchantCode() {
            return merchantCode;
        }

        /**
         * The merchant code identifying the merchant.
         *
         * @param merchantCode {@code String} as the merchant code.
         */
        private void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        /**
         * The name of the merchant that is sent by the partner.
         *
         * @return {@code String} as the name of the current merchant on which IME Pay is working.
         */
        public String getMerchantName() {
            return merchantName;
        }

        /**
         * The name of the merchant that is sent by the partner.
         *
         * @param merchantName {@code String} as the name of the merchant.
         */
        private void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        /**
         * The URL of the merchant.
         *
         * @return {@code String} as the URL of the merchant specified for posting purpose from IME Pay.
         */
        public String getMerchantUrl() {
            return merchantUrl;
        }

        /**
         * The URL of the merchant.
         *
         * @param merchantUrl {@code String} as the URL of the merchant specified for posting purpose from IME Pay.
         */
        private void setMerchantUrl(String merchantUrl) {
            this.merchantUrl = merchantUrl;
        }

        /**
         * The username of the merchant. Sent by client.
         *
         * @return {@code String} as the username of the merchant.
         */
        public String getUser() {
            return user;
        }

        /**
         * The username of the merchant. Sent by client.
         *
         * @param user {@code String} as the username of the merchant.
         */
        private void setUser(String user) {
            this.user = user;
        }

        /**
         * The password of the merchant. Sent by client.
         *
         * @return {@code String} as the password of the merchant.
         */
        public String getPassword() {
            return password;
        }

        /**
         * The password of the merchant. Sent by client.
         *
         * @param password {@code String} as the password of the merchant.
         */
        private void setPassword(String password) {
            this.password = password;
        }

        /**
         * The module name of the merchant.
         *
         * @return {@code String} as the module name of the merchant.
         */
        public String getModule() {
            return module;
        }

        /**
         * The module name of the merchant.
         *
         * @param module {@code String} as the module name of the merchant.
         */
        private void setModule(String module) {
            this.module = module;
        }

        /**
         * The user's IME wallet phone number.
         *
         * @return {@code String} as the user's IME wallet phone number.
         */
        public String getMsisdn() {
            return msisdn;
        }

        /**
         * The user's IME wallet phone number.
         *
         * @param msisdn {@code String} as the user's IME wallet phone number.
         */
        private void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }

        /**
         * The reference ID sent from the partner for the payment.
         *
         * @return {@code String} as the reference ID of the payment.
         */
        public String getRefId() {
            return refId;
        }

        /**
         * The reference ID sent from the partner for the payment.
         *
         * @param refId {@code String} as the reference ID of the payment.
         */
        private void setRefId(String refId) {
            this.refId = refId;
        }

        /**
         * The amount of the current transaction.
         *
         * @return {@code String} as the current transaction amount in numbers.
         */
        public String getAmount() {
            return amount;
        }

        /**
         * The amount of the current transaction.
         *
         * @param amount {@code String} as the current transaction amount in numbers.
         */
        private void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * The token that is obtained from the server for the payment.
         *
         * @return {@code String} as the token obtained from the server.
         */
        public String getToken() {
            return token;
        }

        /**
         * The token that is obtained from the server for the payment.
         *
         * @param token {@code String} as the token obtained from the server.
         */
        private void setToken(String token) {
            this.token = token;
        }

        /**
         * The IME wallet pin for the transaction.
         *
         * @param pin {@code String} as the payment password for the transaction.
         */
        private void setPin(String pin) {
            this.pin = pin;
        }

        /**
         * The OTP code used to validate the user.
         *
         * @return {@code String} as the OTP value.
         */
        public String getOtpCode() {
            return otpCode;
        }

        /**
         * The OTP code used to validate the user.
         *
         * @param otpCode {@code String} as the OTP value.
         */
        private void setOtpCode(String otpCode) {
            this.otpCode = otpCode;
        }

        /**
         * Inner method to reset the {@code ArgsModel} of the temporary data like token, pin, OTP wht resending the data to the merchant.
         */
        private void resetTemporaryData() {
            // Partner-supplied values and the msisdn survive, so a retry reuses them unchanged.
            this.otpCode = "";
            this.pin = "";
            this.token = "";
        }

        /**
         * String representation of the object params sent along with the request.
         *
         * @return {@code String} that represents the values of the {@code ArgsModel} object.
         */
        @Override
        public String toString() {
            return "ArgsModel{" +
                    "merchantCode='" + merchantCode + '\'' +
                    ", merchantName='" + merchantName + '\'' +
                    ", merchantUrl='" + merchantUrl + '\'' +
                    ", user='" + user + '\'' +
                    ", password='" + password + '\'' +
                    ", module='" + module + '\'' +
                    ", msisdn='" + msisdn + '\'' +
                    ", refId='" + refId + '\'' +
                    ", amount='" + amount + '\'' +
                    ", pin='" + pin + '\'' +
                    ", otpCode='" + otpCode + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }

        /**
         * Returns the stored pin once and clears it.
         */
        public String getPin() {
            // A single-read accessor. A second call returns "" until setPin stores a new pin.
            String tempPin = pin;
            pin = "";
            return tempPin;
        }
    }
}
