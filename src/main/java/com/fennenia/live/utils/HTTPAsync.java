/*
 * Runs a single JSON POST on a background thread and hands the response body back to an
 * AsyncTaskListener on the UI thread. The constructor joins the base URL and request name into the
 * target, doInBackground posts the stored payload through httpRestPostCall, and onPostExecute
 * routes the outcome to the listener. The serviceType given at construction is echoed back with
 * the result so one listener can tell several requests apart.
 */
package com.fennenia.live.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class HTTPAsync extends AsyncTask<Void, Void, String>{
	public static final String TAG= "HTTPAsync";
	/**
	 * Both limits are in milliseconds, so 120000 gives two minutes for connecting and two minutes
	 * of read inactivity.
	 */
	private static final int CONNECTION_TIMEOUT = 120000; // 120 sec
    private static final int SOCKET_TIMEOUT = 120000;
	
    private AsyncTaskListener mCallback = null;
    
    private String mUrl = null;
    private String mJsonString;
    private int serviceType; 
    
        
	public HTTPAsync(Context context, AsyncTaskListener mCallback, String aUrl, String aRequestName, String jsonParamsPassed,int webServiceType){
	  
		   this.mCallback= mCallback;
	       // Plain concatenation with no separator added, so a base ending in "/" and a name
	       // "login" produce ".../login".
	       this.mUrl = aUrl+aRequestName;
	       this.mJsonString=jsonParamsPassed;
	       this.serviceType =webServiceType;
          
	       Log.e(TAG, "serviceType::"+serviceType);
	      	   
	 }
	@Override
    protected String doInBackground(Void... params) {
		
        return httpRestPostCall(mUrl, mJsonString);
    }

    @Override
    protected void onPostExecute(String result) {
    	Log.d(TAG, "Post execute");
    		
       
        super.onPostExecute(result);
        // A null result reaches the listener as a cancellation. httpRestPostCall returns null only
        // on an encoding failure or OutOfMemoryError. Network errors and non-200 replies return
        // "fail", which arrives through onTaskComplete like a real body.
        if(result != null && mCallback != null) {
           
            mCallback.onTaskComplete(result,serviceType);
        } else if (mCallback != null) {
            mCallback.onTaskCancelled(null);
        }
    }

	 /*Returns default HTTP connection and socket timeout parameters
     * @return HttpParams */
private HttpParams getHttpParams(){	 
        
        HttpParams aHTTPparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(aHTTPparams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(aHTTPparams, SOCKET_TIMEOUT);
        return aHTTPparams;
    }
	
    /** 
     * Makes HTTP REST post call with JSon data*/
    public String httpRestPostCall(String aUrl, String aJsonParams){
    	HttpPost httpPost=null;
        String aResult=null;
        DefaultHttpClient aHttpClient = null;
        HttpResponse aHttpResponse = null;
        try {
        	 // Set before any work starts, so every exception path that doesn't reset it reports
        	 // "fail" instead of null.
        	 aResult = "fail";
        	 
        	Log.d(TAG, "PAYLOAD IS::"+aJsonParams);
            aHttpClient = new DefaultHttpClient(getHttpParams());        	
            httpPost=new HttpPost(aUrl);
            Log.i(TAG, " URL ["+aUrl+"]");
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-Type","application/json");
            // Turns off Expect: 100-continue, so the body is sent at once rather than after
            // waiting for the server's interim reply.
            HttpProtocolParams.setUseExpectContinue(aHttpClient.getParams(), false);
            StringEntity se= new StringEntity(aJsonParams,"UTF-8");
            se.setContentType("application/json"); 
            httpPost.setEntity(se);
            
            try{
            aHttpResponse = aHttpClient.execute(httpPost);
            if(aHttpResponse != null && aHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	Log.i(TAG, "httpResponse is success "+aHttpResponse.getStatusLine().getStatusCode());
			 // Reads the whole body into memory. A very large reply can throw OutOfMemoryError,
			 // which the inner catch turns into a null result.
			 aResult = EntityUtils.toString(aHttpResponse.getEntity());
            	Log.i(TAG, "result is "+aResult );
            }
            else{
            	Log.i(TAG,"httpResponse is failed" + aHttpResponse.getStatusLine().getStatusCode());
            }
            }catch (OutOfMemoryError e){
            	aResult = null;
            }
	} catch (UnsupportedEncodingException e){
		aResult = null;
		e.printStackTrace();
	}catch (IllegalArgumentException hostEx) {
    	Log.e(TAG, "Wrong HostName");
    	hostEx.printStackTrace();
    } catch (HttpHostConnectException httpHostConEx) {
    	Log.i(TAG, "Http Host Connection Exception");
    	httpHostConEx.printStackTrace();
    } catch (ConnectTimeoutException connectTimEx) {
    	Log.e(TAG, "Network is Unreachable");
    	connectTimEx.printStackTrace();
    } catch(SocketTimeoutException sockTimEx) {
    	Log.e(TAG, "Socket timed out.");
    	sockTimEx.printStackTrace();
    }catch(SocketException sockEx){
    	Log.e(TAG, "Socket timed out.");
    	sockEx.printStackTrace();
    }catch (IOException e) {
		Log.v("IO Exception", e.toString());
		e.printStackTrace();
	}
	
         catch (Exception e) {
		e.printStackTrace();
	} finally {       
        if(aHttpClient!=null){
              if(aHttpClient.getConnectionManager() != null){
                   Log.i(TAG, "Closing the httpClient Connection from finally block" );
                   aHttpClient.getConnectionManager().shutdown();
                   
              }
        }
  } 		
 Log.d(TAG, "Result --- "+aResult);
	return aResult;	
  }

}
