/*
 * A base dialog fragment that applies one dialog style when created, then makes the dialog window
 * full width with content height and no window background once it starts. Dismissal is passed on
 * to an optional listener. Helpers hide or show the soft keyboard for the fragment's view and
 * report whether the dialog is on screen. The keyboard helpers need the fragment's view to exist
 * and be attached to a window; otherwise they return without doing anything.
 */
package com.velrono.taoquanla.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.velrono.taoquanla.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Optional callback set through setOnDismissListener; when it is null only the superclass
     * handles dismissal.
     */
    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it is called in onCreate rather
        // than later in the lifecycle.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragment);
    }

    @Override
    public void onStart() {
        // The dialog and its window exist by onStart, so the layout size and background can be
        // changed here.
        super.onStart();
        // 指定dialog的宽高
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 去掉窗口背景
        getDialog().getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called only after the superclass has done its own dismissal work.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Uses the window token of the focused child, or of the root view when nothing has focus, and
     * returns quietly when the context, view or token is missing. HIDE_NOT_ALWAYS leaves the
     * keyboard up if the user forced it open.
     */
    protected void closeSoftInput() {
        if(getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            View view = getView();
            if (null == view) {
                return;
            }

            View field = view.findFocus();
            if (field == null) {
                field = view;
            }

            if (field == null || field.getWindowToken() == null) {
                return;
            }

            imm.hideSoftInputFromWindow(field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // getContext() is used without a null check here, so call this only while the fragment is
        // attached.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            View view = getView();
            if (null == view) {
                return;
            }

            View field = view.findFocus();
            if (field == null) {
                field = view;
            }

            if (field == null || field.getWindowToken() == null) {
                return;
            }
            // 让根视图能够获取焦点
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // The keyboard is shown for the focused view, so the root view must take focus before
            // showSoftInput is called.
            view.requestFocus();
            // 调用showSoftInput方法显示输入法
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Returns false before the dialog has been created, because getDialog() is still null then.
     */
    public boolean isShow() {
        if(getDialog() == null) {
            return false;
        } else {
            return getDialog().isShowing();
        }
    }

    public interface OnDismissListener {

        void onDismiss(DialogInterface dialog);
    }
}
