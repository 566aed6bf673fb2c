/*
 * Stand-in for the iFlytek voice service's remote interface (com.iflytek.remote), an outside
 * host's AIDL that no registry serves: only the calls the app makes.
 */
package com.iflytek.remote;

import android.os.Bundle;
import com.iflytek.remote.IRemoteCallBack;

interface IRemoteInterface {
    void asyncInvokeRemoteFunction(int clientId, int funcId, in Bundle data);
    String invokeRemoteFuncForResult(int clientId, int funcId, in Bundle data);
    int registerAsyncInvoke(String clientName, String packageName, String sourcePath, IRemoteCallBack callBack);
    void unregisterAsyncInvoke(int clientId);
}
