/*
 * Declares two callbacks: one passes a page-number string, one takes no arguments.
 */
package com.zhihu.matisse.listener;

public interface OnMainActivityEvent {

    void updateTopBar(String pageNum);

    void showPermissionDenyDialog();

}
