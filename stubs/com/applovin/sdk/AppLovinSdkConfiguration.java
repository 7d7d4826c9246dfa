// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): what the SDK reports
// once initialized (never, in this build).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
