/*
 * Sends one JSON POST to a base URL plus path on a background thread and reports the outcome to an
 * AsyncTaskListener on the UI thread. execute() runs doInBackground, which calls httpRestPostCall.
 * On HTTP 200 that method stores the response body through StaticDBAdapter and returns it;
 * otherwise it returns a fixed code string. onPostExecute passes the string to onTaskComplete,
 * tagged with the serviceType given to the constructor, and a null result leads to
 * onTaskCancelled(null).
 */
package com.fennenia.live.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.live.staticdata.StaticDBAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class StaticDataHTTPAsync extends AsyncTask<Void, Void, String> {

    public static final String TAG = "HTTPAsync";
    private AsyncTaskListener mCallback = null;
    private String mUrl = null;
    private String mJsonString;

    /* Time out for establishing connection */
    private static final int CONNECTION_TIMEOUT = 1000 * 120;
    /* Time out for communication */
    private static final int SOCKET_TIMEOUT = 1000 * 120;

    /* Service type for which we are calling*/
    private int serviceType;

    private Context context;


    public StaticDataHTTPAsync(Context activity, AsyncTaskListener callback, String baseUrl, String url, String jsonString, int serviceType) {
        mCallback = callback;
        // The two parts are joined as they are, so any separator between them must already be in
        // one of them.
        mUrl = baseUrl + url;
        mJsonString = jsonString;

        this.context = activity;

        this.serviceType = serviceType;
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseStr = httpRestPostCall(mUrl, mJsonString);

        return responseStr;
    }

    @Override
    protected void onPostExecute(String result) {

        Log.d(TAG, "Post execute");
        super.onPostExecute(result);

        // Any non-null string reaches onTaskComplete, including codes such as "fail" or
        // "WRONG_HOSTNAME", so listeners must check the text. Only a null result, which comes from
        // the UnsupportedEncodingException branch, goes to onTaskCancelled.
        if ((result != null) && (mCallback != null)) {
            mCallback.onTaskComplete(result, serviceType);
        } else {
            mCallback.onTaskCancelled(null);
        }
    }

    /**
     * Return HttpParams object by setting Static connection and socket timeout
     *
     * @return HttpParams
     */
    private HttpParams getHttpParams() {
        HttpParams htpp = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(htpp, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(htpp, SOCKET_TIMEOUT);
        return htpp;
    }

    /**
     * Invokes the restful post call to the server and fetch the response.
     *
     * @param uri  full request url
     * @param data JSON payload
     * @return the response body, or an error code
     */
    public String httpRestPostCall(String uri, String data) {
        // message holds the text to return; result stays "fail" unless the branch after the try
        // copies message into it.
        String message = "SERVER_FAILED_TO_RESPOND";
        String result = "fail";
        boolean hasSucceded = false;
        HttpPost httpPost = null;

        // printing the data being sent to the server
        Log.d(TAG, "PAYLOAD IS::" + data);
        HttpClient httpclient = null;
        try {

            httpclient = new DefaultHttpClient(getHttpParams());
            // An invalid URI throws IllegalArgumentException here, answered as WRONG_HOSTNAME.
            httpPost = new HttpPost(uri);

            Log.i(TAG, " URL [" + uri + "]");

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/json");

            // Turns off Expect: 100-continue, so the body goes out with the headers instead of
            // waiting for the server's interim reply.
            HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);
            StringEntity postEntity = new StringEntity(data, "UTF-8");
            postEntity.setContentType("application/json");

            httpPost.setEntity(postEntity);

            Log.i(TAG, "uri in post request[" + httpPost.getURI() + "]");

            HttpResponse httpResponse = httpclient.execute(httpPost);

            // Any status other than 200, including other 2xx codes such as 201 or 204, counts as
            // failure and returns "fail".
            if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != 200) {
                Log.i(TAG, "httpResponse is failed" + httpResponse.getStatusLine().getStatusCode());
                message = "fail";
            } else {
                Log.i(TAG, "httpResponse is success " + httpResponse.getStatusLine().getStatusCode());

                // EntityUtils decodes the body with the charset named in the response's
                // Content-Type and falls back to ISO-8859-1 when none is given.
                message = EntityUtils.toString(httpResponse.getEntity());

                Log.i(TAG, "result is " + message);
                hasSucceded = true;
            }
        } catch (UnsupportedEncodingException unsupportedE) {
            unsupportedE.printStackTrace();
            message = null;

        } catch (IllegalArgumentException ilegalE) {
            Log.e(TAG, "Wrong HostName");
            ilegalE.printStackTrace();
            message = "WRONG_HOSTNAME";

        } catch (HttpHostConnectException httpEx) {
            Log.i(TAG, "Http Host Connection Exception");
            httpEx.printStackTrace();
            message = "SERVER_FAILED_TO_RESPOND";
        } catch (ConnectTimeoutException connecte) {
            Log.e(TAG, "Network is Unreachable");
            connecte.printStackTrace();

            message = "NETWORK_IS_UNREACHABLE";

        } catch (SocketTimeoutException scoktE) {
            Log.e(TAG, "Socket timed out.");
            scoktE.printStackTrace();
            message = "SERVER_FAILED_TO_RESPOND";

        } catch (SocketException scoktE) {
            Log.e(TAG, "Socket timed out.");
            scoktE.printStackTrace();
            message = "SERVER_FAILED_TO_RESPOND";

        } catch (IOException e) {
            Log.v("IO Exception", e.toString());
            e.printStackTrace();
            message = "SERVER_FAILED_TO_RESPOND";

        } catch (Exception ex) {
            ex.printStackTrace();
            message = "fail";
        } finally {
            // Shutting down the connection manager releases the client's connections; a new client
            // is built on every call, so nothing is reused between requests.
            if (httpclient.getConnectionManager() != null) {
                Log.i(TAG, "Closing the httpClient " + "Connection from finally block");
                httpclient.getConnectionManager().shutdown();
            }
        }

        // Only a 200 response is written to the database; if the insert throws, result keeps its
        // "fail" default and the caller sees a failure even though the server answered.
        if (hasSucceded) {
            try {
                // Insert data to DB
                StaticDBAdapter db = new StaticDBAdapter(context);
                db.insertValues(message);
                result = message;
            } catch (Exception e) {
                Log.e(TAG, "Unable to insert data..." + e.getMessage());
            }
        } else {
            result = message;
        }

        Log.d(TAG, "Result --- " + result);
        return result;
    }
}
