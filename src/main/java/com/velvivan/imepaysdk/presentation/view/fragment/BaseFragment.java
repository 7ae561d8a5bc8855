/*
 * Gives the SDK's fragments helpers that hide or show the soft keyboard through
 * InputMethodManager, logging instead of throwing when the activity, view or context is missing.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A simple {@link Fragment} subclass.
 */
abstract class BaseFragment extends Fragment {
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the root view's window token; if the fragment has no activity or view, the
            // NullPointerException is caught and logged.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }catch (NullPointerException e){
            Log.d("IMEEXCEPTION","Null pointer while hiding keyboard");
        }
    }
    public void showKeyboard(View view){
        try {

            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes an implicit request, which the input method may decline.
            imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }catch (NullPointerException e){
            Log.d("IMEEXCEPTION","Null pointer while showing keyboard");
        }

    }

}
