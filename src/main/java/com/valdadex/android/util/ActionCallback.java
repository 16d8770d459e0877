package com.valdadex.android.util;

/**
 * Callback of the favourite, like and follow helpers. The helpers call beforeRequest, onAbort (not
 * logged in), onSuccess, onStateChanged and handleFailure; by default these hand on to the hooks
 * that the screens override (onStart, onBefore and onPrepare; onCancel and onCanceled; onAction,
 * onConfirm and onComplete; onSuccess(id) and LikeHandle; onError, onFailed and onFailure). A hook
 * returns true when it has reported the outcome itself.
 */
public abstract class ActionCallback {

    /** Just before the request is sent. */
    public boolean beforeRequest() {
        boolean start = onStart();
        boolean before = onBefore();
        return onPrepare() || start || before;
    }

    public boolean onAbort() {
        boolean cancel = onCancel();
        return onCanceled() || cancel;
    }

    public boolean onSuccess() {
        boolean action = onAction();
        boolean confirm = onConfirm();
        return onComplete() || action || confirm;
    }

    /** After a success, with the id acted on (an addition: a favourite, like or menu entry). */
    public boolean onStateChanged(String id) {
        LikeHandle(id, false);
        return onSuccess(id);
    }

    public boolean onStart() {
        return false;
    }

    public boolean onBefore() {
        return false;
    }

    public boolean onPrepare() {
        return false;
    }

    public boolean onCanceled() {
        return false;
    }

    public boolean onConfirm() {
        return false;
    }

    public void LikeHandle(String id, boolean isDellike) {
    }

    /** True when the screen reported the failure itself, so the helper shows no toast. */
    public boolean handleFailure() {
        boolean error = onError();
        boolean failed = onFailed();
        return onFailure() || error || failed;
    }

    public boolean onCancel() {
        return false;
    }

    public boolean onAction() {
        return false;
    }

    public boolean onComplete() {
        return false;
    }

    public boolean onSuccess(String id) {
        return false;
    }

    public boolean onError() {
        return false;
    }

    public boolean onFailed() {
        return false;
    }

    public boolean onFailure() {
        return false;
    }
}
