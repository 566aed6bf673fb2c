/*
 * Stand-in for the TV's iFlytek voice service (action com.iflytek.itvs.IFLYTEKTVSERVICE), an
 * outside host program: the IRemoteInterface binder it hands to an app that binds it. A client
 * registers its IRemoteCallBack and uploads its channel list (name and number); what the user says
 * to the TV (say) is matched against that list: a channel of the list, said by its name or by its
 * number (alone or after "channel"), comes back to the clients as a channel demand with its name and
 * number, any other words as an unknown-channel demand.
 */
package com.vellatro.host.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;

import com.iflytek.remote.IRemoteCallBack;
import com.iflytek.remote.IRemoteInterface;
import com.iflytek.remote.ITVSChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoiceHost extends IRemoteInterface.Stub {

    private static final String ACTION = "com.iflytek.itvs.IFLYTEKTVSERVICE";
    private static final ComponentName COMPONENT = new ComponentName("com.iflytek.itvs", "com.iflytek.itvs.TVService");
    private static final int UPDATE_CHANNELTABLE = 0x01, CHANGE_CHANNEL = 0x80000001, CHANGE_UNKNOWN_CHANNEL = 0x80000002;

    private static VoiceHost host;
    private final Map<Integer, IRemoteCallBack> clients = new HashMap<>();
    private List<ITVSChannelItem> channels = new ArrayList<>();
    private int lastId;

    /** The voice service installed on the TV: found by its action, and bound to this host. */
    public static void install(Application app) {
        host = new VoiceHost();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForService(COMPONENT, new IntentFilter(ACTION));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(COMPONENT.getPackageName()),
                COMPONENT, host);
    }

    /** The names of the channels the clients uploaded; empty while no client is registered. */
    public static synchronized List<String> channels() {
        List<String> names = new ArrayList<>();
        for (ITVSChannelItem item : host.clients.isEmpty() ? new ArrayList<ITVSChannelItem>() : host.channels) {
            names.add(item.channelName);
        }
        return names;
    }

    /** The user says words to the TV. */
    public static void say(String words) throws RemoteException {
        Bundle data = new Bundle();
        data.putString("channelname", words);
        int command = CHANGE_UNKNOWN_CHANNEL;
        String number = words.trim().replaceFirst("(?i)^channel\\s+", "");
        List<IRemoteCallBack> clients;
        synchronized (VoiceHost.class) {
            for (ITVSChannelItem item : host.channels) {
                if (item.channelName.equalsIgnoreCase(words.trim())
                        || number.matches("\\d{1,9}") && Integer.parseInt(number) == item.channelNum) {
                    data.putString("channelname", item.channelName);
                    data.putInt("channelnum", item.channelNum);
                    command = CHANGE_CHANNEL;
                }
            }
            clients = new ArrayList<>(host.clients.values());
        }
        for (IRemoteCallBack client : clients) {
            client.onInvokeCallBack(command, true, data, new Intent(), 0);
        }
    }

    @Override
    public int registerAsyncInvoke(String clientName, String packageName, String sourcePath, IRemoteCallBack callBack) {
        synchronized (VoiceHost.class) {
            clients.put(++lastId, callBack);
            return lastId;
        }
    }

    @Override
    public void unregisterAsyncInvoke(int clientId) {
        synchronized (VoiceHost.class) {
            clients.remove(clientId);
        }
    }

    @Override
    public void asyncInvokeRemoteFunction(int clientId, int funcId, Bundle data) {
        invokeRemoteFuncForResult(clientId, funcId, data);
    }

    /** Keeps a registered client's channel list ("1"); the other functions are not kept here (null). */
    @Override
    @SuppressWarnings("unchecked")
    public String invokeRemoteFuncForResult(int clientId, int funcId, Bundle data) {
        synchronized (VoiceHost.class) {
            if (!clients.containsKey(clientId) || funcId != UPDATE_CHANNELTABLE) {
                return null;
            }
            channels = (List<ITVSChannelItem>) data.getSerializable("param1");
            return "1";
        }
    }
}
