/*
 * Stand-in for the iFlytek voice service's callback interface (com.iflytek.remote), an outside
 * host's AIDL that no registry serves: only the call the app implements.
 */
package com.iflytek.remote;

import android.os.Bundle;
import android.content.Intent;

interface IRemoteCallBack {
    boolean onInvokeCallBack(int funcId, boolean dismiss, in Bundle data, in Intent intent, int userData);
}
