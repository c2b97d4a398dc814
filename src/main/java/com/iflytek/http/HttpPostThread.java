/*
 * Posts one HTTP request body on a background thread and reports the outcome through an
 * HttpCallback. The caller sets the callback, calls openConnection to set up a POST, supplies the
 * body, and then starts the thread. run writes either the byte array or a file, and maps a non-200
 * status to an error code or hands the response stream to the callback. Its finally block
 * disconnects and clears the connection. Because the connection is cleared and a Thread can start
 * only once, each instance carries one request.
 */
package com.iflytek.http;

import android.util.Log;

import com.iflytek.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPostThread extends Thread
{
    private String filePath;

    private HttpCallback callback;

    private HttpURLConnection connection;

    // true: post the in-memory bytes, false: post the file at filePath
    private boolean useBytes;

    private byte[] postData;

    public HttpPostThread(){
        this.filePath=null;
        this.callback=null;
        this.connection=null;
        this.useBytes = true;
        this.postData = null;
    }
    
    public final void setCallback(HttpCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // Byte branch: getOutputStream connects implicitly, so no explicit connect call is needed
        // here. postData must be set before start, since writing a null array throws.
        if (this.useBytes) {
          OutputStream out = null;
          InputStream in = null;
          try {
            out = this.connection.getOutputStream();
            out.write(this.postData);

            out.flush();
            out.close();

            // Status 200 goes on to read the body. Status 408 gives onError(2), 404 gives
            // onError(1), and any other code, such as 500 or a 3xx (redirects are not followed),
            // gives onError(0).
            int responseCode = this.connection.getResponseCode();
            Log.e("voicesearch", "执行到此处：" + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                  this.callback.onError(2);
                }
                else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                  this.callback.onError(1);
                }else{
                	 this.callback.onError(0);
                }
              Logger.log("StatusCode:" + responseCode);
              return;
            }

            in = this.connection.getInputStream();
            
            Log.e("aaaaaaaaaaaaaaa", "bbbbbbb"+in.toString());
            // The callback must consume the stream before it returns, because the finally block
            // disconnects right after onResponse returns.
            if ((this.callback != null) && (in != null))
                 this.callback.onResponse(in);

            
          } catch (IOException e) {
            Log.e("voicesearch", "异常：" + e.getMessage());
            if (this.callback != null)
                this.callback.onError(0);

            e.printStackTrace();
          }
          finally {
            if (this.connection != null) {
              this.connection.disconnect();
              this.connection = null;
            }
          }
      }else {
        OutputStream out = null;
        InputStream in = null;
        try {
          Log.e("录音文件", "录音文件" + this.filePath);
          // File branch: Content-Length comes from the file size before connecting. For a missing
          // file, length() is 0 and the method returns after connect without calling the callback.
          File curFileRecord = new File(this.filePath);
          if (curFileRecord.exists()) {
            Log.e("录音文件", "录音文件存在");
          }
          Log.e("****", "文件长度：" + curFileRecord.length());
          this.connection.setRequestProperty("Content-Length", 
            String.valueOf(curFileRecord.length()));
          this.connection.connect();
          if (!curFileRecord.exists()) {
            return;
          }
          out = this.connection.getOutputStream();
          FileInputStream fileInputStream = new FileInputStream(this.filePath);
          // Copies the file in 1024-byte chunks. read returns -1 at end of file, which ends the
          // loop.
          byte[] buffer = new byte[1024];
          
          int length;
          while ((length = fileInputStream.read(buffer)) > 0) {
        	  Log.e("jjskdfjakfk", length+"");
            out.write(buffer, 0, length);
          }
          out.flush();
          out.close();
          fileInputStream.close();

          int responseCode = this.connection.getResponseCode();
          Log.e("voicesearch", "执行到此处：" + responseCode);
          if (responseCode != HttpURLConnection.HTTP_OK) {
        	  if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                  this.callback.onError(2);
                }
                else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                  this.callback.onError(1);
                }else{
                	 this.callback.onError(0);
                }
              Logger.log("StatusCode:" + responseCode);
              return;
          }

          in = this.connection.getInputStream();
          Log.e("aaaaaaaaaaaaaaa", "bbbbbbb"+in.toString());
          if ((this.callback != null) && (in != null))
        	  this.callback.onResponse(in);

          
        } catch (IOException e) {
          Log.e("voicesearch", "异常：" + e.getMessage());
          if (this.callback != null)
              this.callback.onError(0);

          e.printStackTrace();
        }
        finally {
          if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
          }
        }
      }
    }

    public final void openConnection(String url, String contentType)
    {
    	try {
        	// Configures the connection without opening it: POST with input and output enabled, no
        	// caching, no redirects, 300000 ms (five minutes) connect and read timeouts, and the
        	// same content type for Accept and Content-type.
        	this.connection = (HttpURLConnection) new URL(url).openConnection();
        	this.connection.setDoOutput(true);
        	this.connection.setDoInput(true);
        	this.connection.setRequestMethod("POST");
        	this.connection.setDefaultUseCaches(false);
        	this.connection.setInstanceFollowRedirects(false);
        	this.connection.setConnectTimeout(300000);
        	this.connection.setReadTimeout(300000);
        	this.connection.setRequestProperty("Accept", contentType);
        	this.connection.setRequestProperty("Content-type", contentType);
        	this.connection.setRequestProperty("Connection", "close");
    	} catch (IOException e) {
    		// A malformed URL or a setup failure reports error code 0 only if setCallback was
    		// called before this method.
    		if (this.callback != null)
            this.callback.onError(0);

        e.printStackTrace();
      }
    }

    public final void setPostData(byte[] postData)
    {
        // Keeps the array reference, and run writes it in a single call.
        this.postData = postData;
    }

	public static void init() {
	}
}
