// Stand-in for the m3 ad SDK's reward callback (see SDK).
package com.m3.sdk;

import android.content.Context;

public interface RewardListener {
    void reward(Context context);
}
