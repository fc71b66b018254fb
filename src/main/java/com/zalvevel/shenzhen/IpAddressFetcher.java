/*
 * Looks up the device IP on a new background thread and hands the result to the listener on the
 * main thread through a Handler on the main looper. An empty result is reported as a failure with
 * a fixed message, and anything else is passed on as the address.
 */
package com.zalvevel.shenzhen;

import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程获取设备的IPv4地址，结果回到主线程
 */
public class IpAddressFetcher {

    public interface OnIpFetchedListener {
        void onSuccess(String ip);
        void onFailure(String error);
    }

    public void fetchIpAddress(OnIpFetchedListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String ip = PerModifyActivity.getDeviceIpAddress();
            handler.post(() -> {
                if (ip.isEmpty()) {
                    listener.onFailure("无法获取IP地址");
                } else {
                    listener.onSuccess(ip);
                }
            });
        }).start();
    }
}
