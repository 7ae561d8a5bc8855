/*
 * An empty view contract that only inherits the shared loading and message callbacks.
 */
package com.velvivan.imepaysdk.presentation.abs;

public interface TryAgainFragmentContract {


    interface TryAgainFragmentViewContract extends  BaseContract {

    }
}
