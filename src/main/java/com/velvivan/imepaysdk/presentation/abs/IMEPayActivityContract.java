/*
 * Activity operations that add or replace a fragment in a container, optionally on the back stack,
 * plus progress-bar and toast feedback.
 */
package com.velvivan.imepaysdk.presentation.abs;

import android.support.v4.app.Fragment;

public interface IMEPayActivityContract {

    public void addFragment(int containerId, final Fragment fragment, boolean addToBackStack);

    public void replaceFragment(int containerId, final Fragment fragment, boolean addToBackStack);

    public void showProgressBar(boolean show, String message);

    public void showToast(String message);

}
