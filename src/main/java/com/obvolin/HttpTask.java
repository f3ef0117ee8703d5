/*
 * Runs one HTTP GET on a background thread and hands the parsed JSON object back on the main
 * thread. doInBackground fetches params[0] with 30-second connect and read timeouts, decodes the
 * body as GBK and parses it. A non-200 status or any exception yields null. onPostExecute then
 * calls the listener's onException or onSuccess with the task id, unless the task was cancelled,
 * and drops the listener so each task reports at most once.
 */
package com.obvolin;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, JSONObject> {
    private static final String LOG_TAG = "HttpTask";
    private HttpTaskListener listener;
    /**
     * Echoed back in both callbacks so one listener can tell its tasks apart.
     */
    private int id;

    public HttpTask(int taskId, HttpTaskListener listener) {
        this.id = taskId;
        this.listener = listener;
    }

    @Override
    protected final JSONObject doInBackground(String... params) {
        // With no arguments the result is null, which onPostExecute reports through onException.
        if (0 == params.length) {
            return null;
        }
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        String url = params[0];
        // params[1] is only logged; the request is always a GET of params[0] with no body.
        if (params.length > 1) {
            String data = params[1];
            if (data != null && !"".equals(data)) {
                Log.e(LOG_TAG, "send: url = " + url + "  data = " + data);
            }

        } else {
            Log.d(LOG_TAG, url);
        }
        HttpGet get = new HttpGet(url);
        try {
            get.setHeader("clientName", "ANDROID");
            get.getParams().setParameter("http.socket.timeout", timeoutSocket);
            HttpResponse httpResponse = httpClient.execute(get);
            // For a non-200 status the body is read only to log it, then null is returned, so the
            // listener gets onException.
            if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
            	Log.v(LOG_TAG,"response code:"+httpResponse.getStatusLine().getStatusCode());

				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				int count;
				while ((count = is.read(buf)) != -1) {
					bos.write(buf, 0, count);
				}
				is.close();
				Log.v(LOG_TAG,"error String:"+bos);
				return null;
            }
            
            /**
             * 返回数据根据指定编码转换
             */
            InputStream is = httpResponse.getEntity().getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int count;
			while ((count = is.read(buf)) != -1) {
				bos.write(buf, 0, count);
			}
			is.close();
			// The body is always decoded as GBK, whatever the response headers say. An empty body
			// becomes "{}", so it parses to an empty object and reaches onSuccess instead of
			// failing.
			String temp = new String(bos.toByteArray(), "GBK");
			Log.e(LOG_TAG, "return: url--" + url + "   data = " + temp);
			if (0 == temp.length()) {
				temp = "{}";
			}
            return new JSONObject(temp);
		} catch (Exception e) {
			Log.w(LOG_TAG, "HttpTask exception:"+url, e);
		}finally{
			// Each task builds its own client, so its connection manager is shut down here on
			// every path, success or failure.
			httpClient.getConnectionManager().shutdown();
		}
        return null;
    }

    @Override
    protected final void onPostExecute(JSONObject jobj) {
        // A cancelled task calls neither callback.
        if (isCancelled()) {
            return;
        }
        if (jobj == null) {
            listener.onException(id);
        } else {
            listener.onSuccess(id, jobj);
        }
        // Clearing the listener stops the finished task from holding it, often a fragment.
        listener = null;
    }
}
