// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): what the SDK reports
// once initialized.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
