/*
 * Downloads the file at the task URL into the download directory under a fixed APK file name. It
 * then reports the HTTP status, or -1 on failure, to the listener with a null result. The caller
 * can pass a shared HttpClient; otherwise one is built from the stored context.
 */
package com.sina.sinakandian.control;

import android.content.Context;

import com.sina.sinakandian.util.ApnUtil;
import com.sina.sinakandian.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class DownLoadTask extends ATask {

    private Context mContext = null;

    public DownLoadTask(String url, Context con) {
        super();
        setUrl(url);
        // Tagged TYPE_LOAD_PIC like GetImageTask, so getType alone does not tell the two apart.
        setType(TYPE_LOAD_PIC);
        setPriority(BACK_RUNNING_LEVEL);
        mContext = con;

    }

    @Override
    public void run() {

    }

    @Override
    public void run(HttpClient client) {
        // Any exception not handled inside, for example from building the client, ends the task
        // without calling the listener.
        try {
            HttpClient httpClient;
            if (client == null) {
                httpClient = Util.initHttpClient(mContext);
            } else {
                httpClient = client;
            }
            HttpGet httpRequest = new HttpGet(getUrl());
            String proxyAuth = ApnUtil.userProxy(mContext);
            if (proxyAuth != null) {
                httpRequest.setHeader("Proxy-Authorization", proxyAuth);
            }
            HttpResponse httpResponse = null;
            // Stays -1 when execute throws, so the listener can tell a network failure from a real
            // HTTP status.
            int responseCode = -1;
            HttpEntity entity = null;
            try {
                httpResponse = httpClient.execute(httpRequest);
                responseCode = httpResponse.getStatusLine().getStatusCode();
                // 请求成功
                if (responseCode == HttpStatus.SC_OK) {
                    // Only a 200 response writes the file; any other status is passed to the
                    // listener unchanged with nothing written.
                    entity = httpResponse.getEntity();
                    File file = new File(TaskController.getDownloadDirectory(mContext), "sinakandian_androidphone.apk");
                    FileOutputStream fout = null;
                    try {

                        // An existing file is deleted and recreated before writing, so a previous
                        // download is replaced rather than appended to.
                        if (file.exists()) {
                            file.delete();
                            file.createNewFile();
                        }
                        fout = new FileOutputStream(file);
                        entity.writeTo(fout);
                        fout.flush();

                    } catch (FileNotFoundException exe) {
                        // A failed write turns the reported code from 200 into -1.
                        responseCode = -1;
                    } catch (IOException exe) {
                        responseCode = -1;
                    } finally {

                        if (fout != null) {
                            fout.close();
                        }
                    }
                }
                ITaskListener listener = getListener();
                if (listener != null) {
                    listener.onTaskFinished(responseCode, this, null);
                }

            } catch (ClientProtocolException e) {
                // Reports whatever code was reached: -1 if execute failed, or the HTTP status if
                // the failure came later.
                ITaskListener listener = getListener();
                if (listener != null) {
                    listener.onTaskFinished(responseCode, this, null);
                }
            } catch (IOException e) {
                ITaskListener listener = getListener();
                if (listener != null) {
                    listener.onTaskFinished(responseCode, this, null);
                }
            } finally {
                try {
                    if (entity != null) {
                        // Draining the entity returns the connection to the client, which matters
                        // when a shared client runs later tasks.
                        entity.consumeContent();
                    }
                } catch (IOException e) {

                }
            }

        } catch (Exception e) {

        }
    }
}
