/*
 * Services the host gives its fragments: toolbar visibility that may throw, an exit prompt, and
 * the launch arguments model.
 */
package com.velvivan.imepaysdk.presentation.abs;

import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

public interface BaseFragmentListener {

    public void showToolbar(boolean show) throws Exception;

    public void showExitDialog();

    IMEPayActivity.ArgsModel getArguments();

}
