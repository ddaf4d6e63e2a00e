/*
 * Progress dialog whose optional message is kept in the fragment arguments, so it survives
 * recreation. newInstance stores the message, and onCreateView reads it back and hides the text
 * view when it is null or empty.
 */
package com.velrono.taoquanla.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.base.BaseDialogFragment;

/**
 * 加载进度框：转圈，消息不为空时显示消息
 */
public class LoadingDialogFragment extends BaseDialogFragment {

    private static final String KEY_MESSAGE = "message";

    /**
     * A null message is stored as is and gives a spinner with no text.
     */
    public static LoadingDialogFragment newInstance(String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        // Arguments are absent if the fragment was built with the plain constructor instead of
        // newInstance, and that case is treated as no message.
        String message = getArguments() == null ? null : getArguments().getString(KEY_MESSAGE);
        TextView messageTv = view.findViewById(R.id.loadingMessageTv);
        messageTv.setText(message);
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return view;
    }
}
