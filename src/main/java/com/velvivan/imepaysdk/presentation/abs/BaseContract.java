/*
 * Shared view callbacks: open or close a loading dialog, and show a message.
 */
package com.velvivan.imepaysdk.presentation.abs;

public interface BaseContract {

    void showLoadingDialog(boolean show,String message);
    void showMessage(String message);


}
