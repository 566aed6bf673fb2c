/*
 * Sends form-encoded POST requests through one Apache HttpClient per instance and turns each
 * reply, expected to be a flat JSON object, into a map of string keys to string values. get runs
 * doPost and hands its text to parse, so a transport error or a non-JSON reply surfaces as a null
 * map. The static getDefaultApik takes another route: it derives an HMAC-MD5 auth code from fixed
 * device values, sends them through WebServiceManage and returns one field of the parsed reply.
 */
package com.vellatro.dvb.upgrade;

import android.util.Log;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.utils.HMacMD5;
import com.vellatro.livevideo.net.IDeviceAuth;
import com.vellatro.livevideo.net.WebServiceManage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerData
{

    private static final String CLS_LOG_TAG = "ServerData";
    private static String url = "http://203.0.113.10/ccbn/ccbnweb/epg/epg_ApkUpgrate.php";
    private HttpClient client = null;

    public ServerData()
    {
        client = getHttpClient();
    }

    /**
     * Connect and read timeouts of 20000 ms make a stalled server fail a call after about 20
     * seconds instead of blocking the calling thread; redirects are followed.
     */
    private HttpClient getHttpClient()
    {
        Common.startStrictMode();
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);

        return new DefaultHttpClient(params);

    }

    /**
     * Returns the UTF-8 body on status 200, the status line text such as "HTTP/1.1 404 Not Found"
     * on any other status, and "" when the request throws, so the caller always gets a string and
     * must rely on parse to tell a real reply apart.
     */
    protected String doPost(String url, List<NameValuePair> params)
    {
        String result = "";

        try
        {
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse;
            httpResponse = client.execute(request);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            }
            else
            {
                result = httpResponse.getStatusLine().toString();
            }
        }
        catch (ClientProtocolException e)
        {
            Log.d(CLS_LOG_TAG, "UnsupportedEncodingException");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.d(CLS_LOG_TAG, "ClientProtocolException");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.d(CLS_LOG_TAG, "IOException");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when the text is not a JSON object, which includes the "" and status-line
     * strings doPost returns on failure; otherwise copies each top-level key, coercing its value
     * to a string with getString.
     */
    protected HashMap<String, String> parse(String result)
    {
        HashMap<String, String> info = null;
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(result);

        try
        {
            JSONObject obj = new JSONObject(resultBuilder.toString());

            info = new HashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                info.put(key, obj.getString(key));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return info;
    }

    public HashMap<String, String> get(String url, List<NameValuePair> params)
    {
        String result = doPost(url, params);
        return parse(result);
    }

    /**
     * Returns null when the computed auth code is null or empty; otherwise sends did, dt, mc and
     * ac and returns the k entry of the reply when IDeviceAuth.parse yields a map, else null.
     */
    public static String getDefaultApik()
    {
        String apik = null;
        String did = "1";
        String tid = "1";
        String mac = "000102030406";

        final String secretKey = "YOUR_HMAC_KEY";
        final String strSeed = "YOUR_AUTH_SEED" + did + tid + mac;
        String strAuthCode = HMacMD5.getHmacMd5Str(secretKey, strSeed);

        HashMap<String, String> info = null;
        if (strAuthCode != null && !strAuthCode.equals(""))
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("did", did);
            params.put("dt", tid);
            params.put("mc", mac);
            params.put("ac", strAuthCode);
            String result = WebServiceManage.get(params, 1);

            info = IDeviceAuth.parse(result);
            if (info != null)
            {
                apik = info.get("k");
            }
        }

        return apik;
    }
}
