/*
 * QQ connect SDK stand-in (served by no registry): the outcome of a share to QQ or Qzone.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
