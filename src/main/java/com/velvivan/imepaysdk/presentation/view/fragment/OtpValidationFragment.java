/*
 * Collects an OTP and drives a two-step payment. Submit sends the OTP with the host's stored
 * credentials to presenter.validateOTP; a successful onOTPValidation then sends the full payment
 * arguments to presenter.validatePaymentParams. Results come back through the view-contract
 * callbacks and end in onPaymentProcessCompletion on the host activity, which must implement
 * PaymentTransactionListener. Arguments are read from the host in onAttach, the presenter is made
 * in init, and the submit and text listeners are live only between onStart and onStop.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.abs.OTPValidationFragmentContract;
import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;
import com.velvivan.imepaysdk.utils.Constants;

public class OtpValidationFragment extends BaseFragment implements View.OnClickListener, OTPValidationFragmentContract.OTPValidationFragmentViewContract {

    EditText otpEditTxt;
    Button submitBtn;
    /**
     * Holds the host's arguments; they are read in onAttach and used by both validation steps.
     */
    private IMEPayActivity.ArgsModel params;
    private OTPValidationFragmentContract presenter;
    private OTPNumberTextWatcher otpNumberTextWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_validation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        otpEditTxt = view.findViewById(R.id.fragmentOTP_edTxtOtp);
        submitBtn = view.findViewById(R.id.fragmentOTP_submitBtn);
        init();

    }

    private void init() {
        // Creates the presenter once the view exists; onClick can fire only after onStart, so the
        // presenter is set by then.
        presenter = new OTPValidationFragmentPresenterImpl(this);
        otpEditTxt.requestFocus();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard(otpEditTxt);
            }
        }, 200);

        otpNumberTextWatcher = new OTPNumberTextWatcher();


    }

    @Override
    public void onStart() {
        super.onStart();
        submitBtn.setOnClickListener(this);
        otpEditTxt.addTextChangedListener(otpNumberTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        submitBtn.setOnClickListener(null);
        otpEditTxt.removeTextChangedListener(otpNumberTextWatcher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On a support Fragment, onAttach(Context) also calls onAttach(Activity) when the host is
        // an Activity, so the arguments may be read twice with the same result.
        getDataFromActivity(context);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getDataFromActivity(activity);

    }

    /**
     * On a failed cast it only logs, leaving params unset.
     */
    private void getDataFromActivity(Context context) {
        try {
            params = ((OtpValidationFragment.PaymentTransactionListener) context).getArguments();
        } catch (ClassCastException ex) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement PaymentTransactionListener listener");
        }
    }

    @Override
    public void onClick(View view) {
        // Sends the OTP text as typed, with no length check here; the other values come from
        // params, not from any field on screen.
        String msisdn = "", uname = "", module = "", password = "", merchantCode = "";

        msisdn = params.getMsisdn();
        uname = params.getUser();
        password = params.getPassword();
        module = params.getModule();
        merchantCode = params.getMerchantCode();

        presenter.validateOTP(otpEditTxt.getText().toString()
                , msisdn, module, merchantCode, uname, password);
    }

    @Override
    public void showMessage(String message) {
        ((IMEPayActivityContract) getActivity()).showToast(message);
    }

    @Override
    public void onPaymentResultRecieved(String transactionId, String resposneMessage, int STATUS) {
        hideKeyboard();
        // NEGATIVE reports failure with an empty transaction id. COMPLETE and
        // COMPLETE_CONFIRMATION_PENDING both report success with the transaction id. Any other
        // status reports nothing and leaves the screen as it is.
        switch (STATUS) {
            case Constants.RESPONSE_STATUS_NEGATIVE:
                ((OtpValidationFragment.PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(false, STATUS, resposneMessage, "");
                break;
            case Constants.PAYMENT_TRANSACTION_COMPLETE:
            case Constants.PAYMENT_TRANSACTION_COMPLETE_CONFIRMATION_PENDING:
                ((OtpValidationFragment.PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(true, STATUS, resposneMessage, transactionId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOTPValidation(boolean status, String errroMessage) {

        // The locals start empty and are filled only on success. On failure the host is told at
        // once, with RESPONSE_STATUS_NEGATIVE, the error message and an empty transaction id, so
        // the payment step never starts.
        String token = "";
        String uname = "";
        String password = "";
        String merchantCode = "";
        String amount = "";
        String refId = "";
        String msisdn = "";
        String pin = "";
        String module = "";
        // Every payment field, including the PIN from params.getPin(), comes from the host's
        // ArgsModel and not from this screen.
        if (status) {
            token = params.getToken();
            uname = params.getUser();
            password = params.getPassword();
            merchantCode = params.getMerchantCode();
            amount = params.getAmount();
            refId = params.getRefId();
            msisdn = params.getMsisdn();
            module = params.getModule();
            pin = params.getPin();

            // Starts the payment step, sending the token and PIN along with the credentials
            // already used for the OTP.
            presenter.validatePaymentParams(uname, password, merchantCode, module, amount, refId, msisdn, pin, token);
        } else {
            ((OtpValidationFragment.PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(false, Constants.RESPONSE_STATUS_NEGATIVE, errroMessage, "");
        }


    }

    @Override
    public void showLoadingDialog(boolean showLoading, String message) {
        ((IMEPayActivityContract) getActivity()).showProgressBar(showLoading, message);
    }


    /**
     * The host activity must implement this. Its getArguments, reached through this interface,
     * supplies the ArgsModel, and onPaymentProcessCompletion receives the final outcome, with
     * success true only for the completed statuses.
     */
    public interface PaymentTransactionListener extends BaseFragmentListener {
        void onPaymentProcessCompletion(boolean success, int status, String message, String transactionId);
    }

    private class OTPNumberTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Hides the keyboard at four characters only; the OTP is still sent only by the
            // button.
            if (s.toString().length() == 4) {
                hideKeyboard();
            }
        }
    }


}
