/*
 * Shows a splash screen with a pulsing logo and a loading overlay while a presenter validates the
 * host's merchant credentials. When the fragment attaches, the host context is cast to
 * SplashFragmentListener and its arguments model is read into params. onViewCreated starts the
 * animation and hands the seven argument fields to the presenter. The presenter answers through
 * the view contract: showLoadingDialog toggles the overlay, showMessage shows a toast through the
 * host, and onApplicationValidated passes the outcome back to the host listener. The animation set
 * is kept in a field so that onDestroyView can stop its restart loop.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.abs.SplashFragmentContract;
import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;
import com.velvivan.imepaysdk.utils.Constants;

public final class SplashFragment extends BaseFragment implements SplashFragmentContract.SplashFragmentViewContract {

    /**
     * Built in the constructor with this fragment as its view, so it exists before any lifecycle
     * callback; it receives validateApplication and, at destroy time, onFragmentDestroy.
     */
    private SplashFragmentContract splashFragmentContract;
    private View progressView;
    /**
     * Filled during attach by getDataFromActivity; it stays null when the host is not a
     * SplashFragmentListener, and then empty strings are sent for validation.
     */
    private IMEPayActivity.ArgsModel params;
    private Context context;
    private SplashFragmentListener caller;

    private ImageView imgViewLogo;
    private ProgressBar progressBar;
    /**
     * Assigned in animateLogo and read in onDestroyView, so a view must have been created before
     * it is destroyed.
     */
    private AnimatorSet mAnimationSet;

    public SplashFragment() {
        splashFragmentContract = new SplashFragmentPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        imgViewLogo = view.findViewById(R.id.fragmentSplash_imgViewLogo);
        progressBar = view.findViewById(R.id.fragmentSplash_prgBarLoading);
        progressView = view.findViewById(R.id.fragmentSplash_prgView);
        // Runs after progressBar is looked up, because the tint is applied to that bar's
        // indeterminate drawable.
        setProgressBarRed();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs imgViewLogo from onCreateView, which the framework always calls before this
        // method.
        animateLogo();
        // Each field defaults to an empty string, so validation still runs when the host supplied
        // no arguments.
        String uname = "", password = "", merchantCode = "", merchantUrl = "", module = "", amount = "", refId = "";
        if (params != null) {
            uname = params.getUser();
            password = params.getPassword();
            merchantCode = params.getMerchantCode();
            merchantUrl = params.getMerchantUrl();
            amount = params.getAmount();
            refId = params.getRefId();
            module = params.getModule();
        }


        // Runs on every view creation, so a recreated view starts a new validation request.
        splashFragmentContract.validateApplication(uname, password, merchantCode, merchantUrl, module, amount, refId);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
        try {
            // The cast and argument fetch are repeated in getDataFromActivity and in the Activity
            // overload, so the outcome is the same whichever overload runs.
            this.caller = (SplashFragmentListener) context;
            getDataFromActivity(ctx);
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        try {
            this.caller = (SplashFragmentListener) context;
            getDataFromActivity(activity);
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    private void getDataFromActivity(Context context) {
        try {
            // On a failed cast both caller and params keep their earlier values, which are null on
            // a first attach.
            this.caller = (SplashFragmentListener) context;
            params = caller.getArguments();
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    @Override
    public void showMessage(String message) {
        ((IMEPayActivityContract) getActivity()).showToast(message);
    }

    @Override
    public void showLoadingDialog(boolean action, String message) {
        // GONE removes the overlay from layout as well as hiding it.
        if (action) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApplicationValidated(String message, int status) {
        // Only 1 and -1 reach the host; any other status leaves the splash screen waiting with no
        // callback.
        switch (status) {
            case Constants.RESPONSE_STATUS_NEGATIVE:
                caller.onSplashProcessCompletion(false, message);
                break;
            case Constants.RESPONSE_STATUS_POSITIVE:
                caller.onSplashProcessCompletion(true, message);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The listener goes first, or cancel() would end the set and so restart it.
        mAnimationSet.removeAllListeners();
        mAnimationSet.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        splashFragmentContract.onFragmentDestroy();
    }

    /**
     * Fades alpha from 1 to 0.3 over 1200 ms, then back to 1 over 1500 ms, giving a 2700 ms cycle
     * that restarts until the view is destroyed. cancel() also ends the set, so a cancelled set
     * restarts too unless the listener is removed first.
     */
    public void animateLogo() {
        // The "alpha" property is driven through the view's setAlpha, so only the logo fades and
        // not the rest of the layout.
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imgViewLogo, "alpha", 1f, .3f);
        fadeOut.setDuration(1200);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imgViewLogo, "alpha", .3f, 1f);
        fadeIn.setDuration(1500);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimationSet = new AnimatorSet();
        // fadeOut runs first and fadeIn starts when it ends, so each cycle finishes fully opaque.
        mAnimationSet.play(fadeIn).after(fadeOut);
        // Restart the fade sequence whenever it ends so the logo keeps pulsing
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from the end callback is what makes the pulse loop until the listener
                // is removed.
                mAnimationSet.start();
            }
        });
        mAnimationSet.start();
    }

    private void setProgressBarRed() {
        // Resources.getColor with a Theme argument only exists from API 23, so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ime_paycolorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            // SRC_IN keeps the spinner's own alpha shape and replaces its colour with the primary
            // colour.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ime_paycolorPrimary, null), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Listener
     */
    public interface SplashFragmentListener extends BaseFragmentListener {
        /**
         * Implemented by the host to receive the validation outcome; getArguments, used during
         * attach, comes from BaseFragmentListener.
         */
        void onSplashProcessCompletion(boolean isSuccess, String message);
    }
}
