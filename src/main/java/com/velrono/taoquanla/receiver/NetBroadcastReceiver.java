/*
 * Passes each broadcast to one NetEvent listener as a connectivity flag that NetUtil reads fresh,
 * not from the intent's extras.
 */
package com.velrono.taoquanla.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrono.taoquanla.util.NetUtil;

/**
 * 网络变化广播：每次收到广播都把当前是否联网告诉 NetEvent
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetEvent event;

    public NetBroadcastReceiver(NetEvent event) {
        this.event = event;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener takes broadcasts without any effect.
        if (event != null) {
            event.onNetChanged(NetUtil.isNetworkAvailable(context));
        }
    }

    public interface NetEvent {
        void onNetChanged(boolean netEnable);
    }
}
