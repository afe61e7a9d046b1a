/*
 * Declares three no-argument callbacks whose effects are left to implementers.
 */
package com.zhihu.matisse.listener;

public interface OnFragmentEvent {

    void updateTopBar();

    void refresh();

    void stepIntoSendActivity();

}
