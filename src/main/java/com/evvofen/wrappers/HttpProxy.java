/*
 * Runs HTTP or HTTPS requests off the UI thread for native code and reports each outcome by the
 * caller's id. makeRequest creates an AsyncTask whose doInBackground reads the whole body into a
 * string. onPostExecute then calls the native onResponce on success, or onError with the exception
 * text on failure. init must be called first, because the task is an inner class and needs the
 * static instance it creates.
 */
package com.evvofen.wrappers;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpProxy
{
  private static final String TAG = "dagor.http";
  private static HttpProxy m_this;

  /**
   * doInBackground takes the URL as its only parameter; m_url and m_response are written there and
   * read in onPostExecute.
   */
  class HttpRequestTask extends AsyncTask<String, Void, Integer>
  {
    private static final int RES_ERROR = 0;
    private static final int RES_OK = 1;
    private int m_isPost;
    private String m_data;
    private String m_url;
    private String m_response;
    private int m_id;

    public HttpRequestTask(int is_post, String data, int id)
    {
      m_isPost = is_post;
      m_data = data;
      m_id = id;
    }

    @Override
    protected Integer doInBackground(String... params)
    {
      int res = RES_OK;
      if (m_isPost == 0 && m_data.isEmpty() == false)
        m_url = params[0] + "?" + m_data;
      else
        m_url = params[0];

      HttpURLConnection urlConnection = null;
      try
      {
        URL url = new URL(m_url);

        // Use HTTP or HTTPS depending on the url protocol
        if (url.getProtocol().toLowerCase().equals("https"))
        {
          HttpsURLConnection httpUrlConnection = (HttpsURLConnection)url.openConnection();
          SSLContext sc = SSLContext.getInstance("TLS");
          // Null key and trust managers make the context use the platform defaults.
          sc.init(null, null, new SecureRandom());
          httpUrlConnection.setSSLSocketFactory(sc.getSocketFactory());

          urlConnection = httpUrlConnection;
        } else
          urlConnection = (HttpURLConnection)url.openConnection();

        // 20000 ms, so a connection attempt gives up after 20 seconds and lands in the error
        // branch.
        urlConnection.setConnectTimeout(20000);
        // Only a non-empty POST sends a body, and setDoOutput switches the connection to POST; a
        // POST with empty data keeps the connection's default method.
        if (m_isPost != 0 && m_data.isEmpty() == false)
        {
          urlConnection.setDoOutput(true);
          urlConnection.setFixedLengthStreamingMode(m_data.getBytes().length);
          //send the POST out
          OutputStream out = urlConnection.getOutputStream();
          out.write(m_data.getBytes());
        }

        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        InputStreamReader isw = new InputStreamReader(in);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(isw);
        String line = br.readLine();
        // readLine drops line breaks, so a body of "a\nb" reaches native code as "ab".
        while (line != null)
        {
          sb.append(line);
          line = br.readLine();
        }
        m_response = sb.toString();
      } catch (Exception e)
      {
        // Any failure, including an HTTP error status that makes getInputStream throw, gives
        // RES_ERROR with the exception's text as the message.
        res = RES_ERROR;
        m_response = e.toString();
      } finally
      {
        if (urlConnection != null)
          urlConnection.disconnect();
      }

      return res;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
      super.onPostExecute(result);
      // Runs on the UI thread after doInBackground; each request gets one native callback, keyed
      // by its id.
      if (result == RES_OK)
        onResponce(m_id, m_response);
      else
        onError(m_id, m_response);
    }

  }

  public static native void onError(int http_id, String eText);
  public static native void onResponce(int http_id, String info);

  public static void init()
  {
    m_this = new HttpProxy();
  }

  public static void makeRequest(String url, int is_post, String data, int id)
  {
    m_this.request(url, is_post, data, id);
  }

  public void request(String url, int is_post, String data, int id)
  {
    HttpRequestTask task = new HttpRequestTask(is_post, data, id);
    task.execute(url);
  }
}
