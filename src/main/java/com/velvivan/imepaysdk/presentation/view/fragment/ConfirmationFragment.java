/*
 * Shows the payment amount, merchant and mobile number taken from the host activity's arguments,
 * and collects a four-digit wallet PIN. On attach it reads those arguments from the host, which
 * must implement PaymentTransactionListener. Submit checks the PIN length, then passes the PIN
 * with the stored credentials to the presenter to request an OTP. The OTP result returns through
 * onOTPRecieved and is forwarded to the host, as OTPRequestListener, together with the entered
 * PIN. A cashback banner appears for amounts that fall in fixed tiers.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;
import com.velvivan.imepaysdk.presentation.abs.ConfirmationFragmentContract;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;
import com.velvivan.imepaysdk.utils.Constants;

public final class ConfirmationFragment extends BaseFragment implements ConfirmationFragmentContract.ConfirmationFragmentViewContract, View.OnClickListener {


    TextView txtAmount, txtMerchantName, txtMobile ,cashbackValue;
    EditText edTxtWalletPin;
    Button btnSubmit;
    TextView btnCancel;
    IMEPayActivity.ArgsModel params;
    Context context;
    ConfirmationFragmentContract confirmationFragmentContract;
    OtpValidationFragment.PaymentTransactionListener caller;
    /**
     * These are refilled on each Submit click; pin keeps the last submitted value so onOTPRecieved
     * can hand it to the host.
     */
    private String uname, password, msisdn, pin, module, merchantCode;
    private PinTextWatcher pinTextWatcher;
    private RelativeLayout cashbackLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_confirmation, container, false);
        txtAmount = view.findViewById(R.id.fragmentConfirmation_txtAmount);
        txtMerchantName = view.findViewById(R.id.fragmentConfirmation_txtMerchantName);
        txtMobile = view.findViewById(R.id.fragmentConfirmation_txtMobile);
        edTxtWalletPin = view.findViewById(R.id.fragmentConfirmation_edTxtWalletPin);
        btnSubmit = view.findViewById(R.id.fragmentConfirmation_btnSubmit);
        btnCancel = view.findViewById(R.id.fragmentConfirmation_btnCancel);
        cashbackLayout = view.findViewById(R.id.rlCashbackLayout);
        cashbackValue  = view.findViewById(R.id.tv_cashback);

        // The banner starts hidden; setCashBack shows it only when a tier applies.
        cashbackLayout.setVisibility(View.GONE);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Needs params, which onAttach sets before onCreateView runs.
        setCashBack();
        confirmationFragmentContract = new ConfirmationFragmentPresenterImpl(this);
        pinTextWatcher = new PinTextWatcher();



        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefixes the amount text with "Rs. " and does no formatting, so "100" becomes "Rs. 100".
        txtAmount.setText("Rs. " + params.getAmount());
        txtMerchantName.setText(params.getMerchantName());
        txtMobile.setText(params.getMsisdn());
        edTxtWalletPin.requestFocus();



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        getDataFromActivity(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        getDataFromActivity(context);

    }

    /**
     * Casts the context to PaymentTransactionListener and keeps it as caller; if the cast fails it
     * only logs, leaving caller and params as they were.
     */
    private void getDataFromActivity(Context context) {
        try {
            caller = (OtpValidationFragment.PaymentTransactionListener) context;
            params = caller.getArguments();
        } catch (ClassCastException ex) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement PaymentTransactionListener listener");
        }
        if (caller != null)
            params = caller.getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
        // The watcher is attached only while the fragment is started and is removed in onStop.
        edTxtWalletPin.addTextChangedListener(pinTextWatcher);
    }

    @Override
    public void onStop() {

        super.onStop();
        edTxtWalletPin.removeTextChangedListener(pinTextWatcher);
    }

    @Override
    public void showMessage(String message) {
        ((IMEPayActivityContract) getActivity()).showToast(message);
    }

    @Override
    public void showLoadingDialog(boolean showLoading, String message) {
        ((IMEPayActivityContract) getActivity()).showProgressBar(showLoading, message);
    }

    @Override
    public void onClick(View view) {
        // Each click first resets the fields, then copies credentials from params when present, so
        // no value from an earlier click carries into this request.
        if (view.getId() == R.id.fragmentConfirmation_btnSubmit) {
            uname = "";
            password = "";
            msisdn = "";
            pin = "";
            module = "";
            merchantCode = "";

            if (params != null) {
                uname = params.getUser();
                password = params.getPassword();
                msisdn = params.getMsisdn();
                module = params.getModule();
                merchantCode = params.getMerchantCode();
            }
            pin = edTxtWalletPin.getText().toString();
            // Only the length is checked. "1234" proceeds, while "123" shows the message and stops
            // before the keyboard is hidden or the OTP is requested.
            if (pin.length() != 4) {
                showMessage("Pin must be of four digit length.");
                return;
            }
            hideKeyboard();
            confirmationFragmentContract.proceedToRequestOTP(msisdn, pin, merchantCode, module, uname, password);
        } else if (view.getId() == R.id.fragmentConfirmation_btnCancel) {
            // Cancel asks the host, through caller, to show its exit dialog.
            caller.showExitDialog();
        }
    }

    @Override
    public void showPaymentLoadingDialog(boolean showLoading, String message) {
        ((IMEPayActivityContract) getActivity()).showProgressBar(showLoading, message);
    }

    @Override
    public void onOTPRecieved(String transactionId, String responseMessage, int STATUS) {
        // Any status other than the positive constant is reported as a failure; either way the
        // host receives the message and the PIN entered on this screen.
        if (STATUS == Constants.RESPONSE_STATUS_POSITIVE)
            ((OTPRequestListener) getActivity()).onOTPRequestCompletion(true, responseMessage, pin);
        else {
            ((OTPRequestListener) getActivity()).onOTPRequestCompletion(false, responseMessage, pin);
        }
    }

    /**
     * The host activity must implement this, because onOTPRecieved casts getActivity() to it.
     */
    public interface OTPRequestListener extends BaseFragmentListener {
        void onOTPRequestCompletion(boolean success, String message, String pin);
    }

    private class PinTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Hides the keyboard once the PIN reaches four characters; it does not submit.
         */
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 4) {
                hideKeyboard();
            }
        }
    }


    /**
     * Maps the amount to a fixed cashback: above 49 up to 124 gives 10, above 124 up to 249 gives
     * 40, and above 249 up to 250 gives 100. For example, 100 gives Rs. 10, 200 gives Rs. 40 and
     * 250 gives Rs. 100, while 49 or 300 give 0 and the banner stays hidden.
     */
    private void setCashBack(){

        // getAmount must hold text that Double.parseDouble accepts, such as "250" or "250.0".
        double amountValue = Double.parseDouble(params.getAmount());
        int cashback = 0;

        if (amountValue > 49 && amountValue <= 124)
            cashback = 10;
        else if ((amountValue > 124) && (amountValue <= 249)){
            cashback = 40;
        }else if ((amountValue > 249) && (amountValue <= 250)){
            cashback = 100;
        }

        if (cashback > 0) {
            cashbackLayout.setVisibility(View.VISIBLE);
            cashbackValue.setText("Rs. " + cashback);
        }
    }
}
