// Stand-in for the m3 ad SDK's exit dialog callback (see com.m3.sdk.SDK).
package com.m3.sdk.ads.dialog.listener;

public interface OnExitListener {
    void onExitEvent();
}
