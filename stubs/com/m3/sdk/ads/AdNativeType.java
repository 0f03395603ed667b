// Stand-in for the m3 ad SDK's native ad shapes (see com.m3.sdk.SDK).
package com.m3.sdk.ads;

public enum AdNativeType {
    SQUARE
}
