/*
 * Prompts for a mobile number, opens the keyboard shortly after the view appears, and hands the
 * number to the host activity once it has exactly 10 characters. The click and text listeners are
 * added in onStart and removed in onStop, so they are active only while the fragment is started.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;

/**
 * A simple {@link Fragment} subclass.
 */
public class MsisdnPromptFragment extends BaseFragment implements View.OnClickListener {


    EditText msisdnEdTxt;
    Button okButton;
    private MobileNumberTextWatcher mobileNumberTextWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msisdn_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        msisdnEdTxt = view.findViewById(R.id.fragmentMsisdnPrompt_edTxtMsisdn);
        okButton = view.findViewById(R.id.fragmentMsisdnPrompt_btnSubmit);
        mobileNumberTextWatcher = new MobileNumberTextWatcher();
        msisdnEdTxt.requestFocus();
        // Defers the keyboard request by 200 ms, so it runs after the setup in this callback has
        // finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard(msisdnEdTxt);

            }
        }, 200);

    }

    @Override
    public void onStart() {
        super.onStart();
        okButton.setOnClickListener(this);
        msisdnEdTxt.addTextChangedListener(mobileNumberTextWatcher);

    }

    @Override
    public void onStop() {
        super.onStop();
        okButton.setOnClickListener(null);
        msisdnEdTxt.removeTextChangedListener(mobileNumberTextWatcher);
    }

    @Override
    public void onClick(View view) {
        // An invalid number does nothing: no message is shown and the host is not called.
        if (validateMobile()) {
            hideKeyboard();
            ((MsisdnPromptFragment.MsisdnPromptListener) getActivity()).setMsisdn(msisdnEdTxt.getText().toString());
        }

    }

    /**
     * The host activity must implement this, because onClick casts getActivity() to it.
     */
    public interface MsisdnPromptListener extends BaseFragmentListener {
        void setMsisdn(String msisdn);
    }

    private boolean validateMobile() {
        // Counts characters only. Any 10 characters pass, such as "0123456789", while 9 or 11
        // fail.
        return msisdnEdTxt.getText().length() == 10;
    }


    private class MobileNumberTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Only hides the keyboard at 10 characters; the number is sent only when the button is
            // pressed.
            if (s.toString().length() == 10) {
                hideKeyboard();
            }
        }
    }
}
