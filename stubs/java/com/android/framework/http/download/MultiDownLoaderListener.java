/* Stand-in for the download listener of the app's own framework library. Written from this app's
 * calls. All methods run on the main thread; onRunning gets the bytes saved so far. */
package com.android.framework.http.download;

public abstract class MultiDownLoaderListener {

    public void onRunning(long byteNum) {
    }

    public void onSuccessed() {
    }

    public void onCancel() {
    }

    public void onFail() {
    }
}
