/* Stand-in for the QQ SDK's error value. The app only names the type. */
package com.tencent.tauth;

public class UiError {
}
