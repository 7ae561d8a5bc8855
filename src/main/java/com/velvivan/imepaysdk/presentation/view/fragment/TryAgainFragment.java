/*
 * Shows a retry screen with a message and two actions. The arguments bundle supplies "callerId"
 * and "tryAgainMessage"; both are read in onCreateView and the message is shown in onViewCreated.
 * Cancel finishes the host activity, ending the whole flow. Try again hands the stored caller id
 * to the host, which was cast to TryAgainFragmentListener during attach and decides which screen
 * to repeat.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;

public final class TryAgainFragment extends BaseFragment {

    Button btnTryAgain;
    /**
     * Stays -1 unless the arguments carry "callerId"; onTryAgain refuses to redirect on -1.
     */
    int fragmentId = -1;
    Context context;

    Bundle data;
    TryAgainFragmentListener caller;
    /**
     * Replaced by the bundle's "tryAgainMessage" when arguments exist; Bundle.getString gives null
     * if that key is absent.
     */
    String message = "";

    TextView btnCancel;
    TextView txtMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tryagain, container, false);
        // These are the fragment's own arguments, set by whoever created it, not the host
        // listener's.
        data = getArguments();
        btnTryAgain = view.findViewById(R.id.fragmentTryAgain_btnTryAgain);
        btnCancel = view.findViewById(R.id.resultFragmentCancelTxtView);
        txtMessage = view.findViewById(R.id.fragmentTryAgain_txtMessage);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTryAgain();
            }
        });
        if (data != null) {
            // A bundle without "callerId" keeps -1, the "no caller id" mark.
            fragmentId = data.getInt("callerId", -1);
            message = data.getString("tryAgainMessage");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // message is already final here because onCreateView read the arguments before this
        // callback.
        txtMessage.setText(message);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context ctx) {
        this.context = ctx;
        super.onAttach(context);
        try {
            // On a failed cast caller stays null, and only the log entry records it.
            this.caller = (TryAgainFragmentListener) context;
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement TryAgainFragmentListener listener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
        try {
            this.caller = (TryAgainFragmentListener) context;
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement TryAgainFragmentListener listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onCancel() {
        // Closes the host activity itself, not just this fragment.
        getActivity().finish();
    }

    private void onTryAgain() {
        /**
         * Redirect transaction and respectively data based on fragmentId
         */

        if (fragmentId != -1) {
            caller.onTryAgain(fragmentId);
        } else {
            throw new IllegalArgumentException("No fragment to redirect, Fragment Id: " + String.valueOf(fragmentId));
        }
    }


    /**
     * Listener
     */
    public interface TryAgainFragmentListener extends BaseFragmentListener {
        /**
         * fragmentId is the "callerId" value from this fragment's arguments.
         */
        void onTryAgain(int fragmentId);
    }
}
