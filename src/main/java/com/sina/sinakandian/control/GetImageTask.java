/*
 * Loads one image by trying three sources in order: the cache directory file named by
 * TextUtils.getTempFileName(url), the same name in the offline directory, and finally an HTTP GET.
 * A bitmap that is found or downloaded goes into ImageViewUtils' memory cache under activity ID
 * plus URL and is handed to onTaskFinished; with no listener it is recycled instead. A downloaded
 * image is shrunk to fit width by height when the type is TYPE_SMALL_PIC, then written to the
 * cache directory so the next request is served from disk. Exceptions end in status 400 with a
 * null result.
 */
package com.sina.sinakandian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.sina.sinakandian.util.ApnUtil;
import com.sina.sinakandian.util.TextUtils;
import com.sina.sinakandian.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class GetImageTask extends ATask {

    private Context mContext = null;

    private static final String TAG_LOG = "GetImageTask";

    public static final int TYPE_SHOW = 1001;

    public static final int TYPE_SAVE = 1002;

    public static final int TYPE_SMALL_PIC = 1003;

    /**
     * Target box for scaleImage, used only when the type is TYPE_SMALL_PIC; the constructor sets
     * TYPE_LOAD_PIC, so a caller must call setType to get scaling.
     */
    private int width = 80;

    private int height = 80;

    /**
     * Prefix of the memory cache key, so the same URL is cached once per activity ID; with ID "A1"
     * and URL "u/p.png" the key is "A1u/p.png".
     */
    private String mActivityID = "";

    public GetImageTask(String activityID, String url, Context con) {
        super();
        setUrl(url);
        setType(TYPE_LOAD_PIC);
        mContext = con;
        mActivityID = activityID;
    }

    public String getmActivityID() {
        return mActivityID;
    }

    public void setmActivityID(String mActivityID) {
        this.mActivityID = mActivityID;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void run() {

    }

    @Override
    public void run(HttpClient client) {

        try {
            HttpClient httpClient;
            if (client == null) {
                httpClient = Util.initHttpClient(mContext);
            } else {
                httpClient = client;
            }
            // A disk hit returns 200 without using the network and skips scaling; a file saved
            // earlier already holds whatever scaling was applied when it was written.
            Bitmap bitmap = ImageViewUtils.getInstance(null).getBitmapFromFile(getUrl(),
                    TextUtils.getTempFileName(getUrl()));
            if (bitmap != null) {
                ITaskListener listener = getListener();
                if (listener != null) {
                    ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + getUrl(), bitmap);
                    listener.onTaskFinished(HttpStatus.SC_OK, this, bitmap);
                } else {
                    bitmap.recycle();
                }
            } else {
                bitmap = ImageViewUtils.getInstance(null).getBitmapFromSD(getUrl(),
                        TextUtils.getTempFileName(getUrl()));
                if (bitmap != null) {
                    ITaskListener listener = getListener();
                    if (listener != null) {
                        ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + getUrl(), bitmap);
                        listener.onTaskFinished(HttpStatus.SC_OK, this, bitmap);
                    } else {
                        bitmap.recycle();
                    }
                } else {
                    InputStream ins = null;
                    String url = getUrl();
                    if (url != null) {
                        // 如果没有网络，返回
                        if (!Util.isNetworkConnected(mContext)) {
                            // With no connection the task ends here and the listener is not
                            // called, so a caller waiting for a result gets nothing.
                            return;
                        }
                        HttpGet httpRequest = new HttpGet(url);
                        String proxyAuth = ApnUtil.userProxy(mContext);
                        if (proxyAuth != null) {
                            httpRequest.setHeader("Proxy-Authorization", proxyAuth);
                        }
                        HttpResponse httpResponse = null;
                        int responseCode = -1;
                        HttpEntity entity = null;
                        try {
                            httpResponse = httpClient.execute(httpRequest);
                            responseCode = httpResponse.getStatusLine().getStatusCode();
                            entity = httpResponse.getEntity();
                            // 请求成功
                            if (responseCode == HttpStatus.SC_OK) {
                                ins = entity.getContent();
                                // decodeStream returns null for data it cannot decode, so a 200
                                // can still reach the listener with a null bitmap.
                                bitmap = BitmapFactory.decodeStream(ins);
                                if (getType() == TYPE_SMALL_PIC && bitmap != null) {
                                    bitmap = scaleImage(bitmap);
                                }

                                if (bitmap != null) {
                                    saveImageFile(bitmap);
                                }
                            }
                            ITaskListener listener = getListener();
                            if (listener != null) {
                                // Non-200 responses also reach the listener, with their own code
                                // and a null bitmap; addBitmapToCache skips a null bitmap.
                                ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + getUrl(), bitmap);
                                listener.onTaskFinished(responseCode, this, bitmap);
                            } else {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            }
                        } catch (ClientProtocolException e) {
                            // Aborting releases the connection at once; the listener gets a fixed
                            // 400, not the real status.
                            httpRequest.abort();
                            ITaskListener listener = getListener();
                            if (listener != null) {
                                listener.onTaskFinished(400, this, null);
                            }
                        } catch (IOException e) {
                            httpRequest.abort();
                            ITaskListener listener = getListener();
                            if (listener != null) {
                                listener.onTaskFinished(400, this, null);
                            }
                        } finally {
                            try {
                                if (ins != null) {
                                    ins.close();
                                }
                            } catch (IOException e) {
                            }
                            try {
                                if (entity != null) {
                                    // Consuming the entity lets a shared client reuse the
                                    // connection.
                                    entity.consumeContent();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the HTTP block, such as building the client, and reports
            // them as 400.
            ITaskListener listener = getListener();
            if (listener != null) {
                listener.onTaskFinished(400, this, null);
            }
        }
    }

    /**
     * Scales to fit inside width by height while keeping the aspect ratio, using the smaller of
     * the two ratios. A 160 by 120 image with an 80 by 80 box gives ratios 0.5 and 0.667, so the
     * scale is 0.5 and the result is 80 by 60. An image smaller than the box is enlarged the same
     * way: 40 by 40 becomes 80 by 80.
     */
    private Bitmap scaleImage(Bitmap bm) {
        Bitmap BitmapOrg = bm;
        Bitmap resizedBitmap = null;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = this.width;
        int newHeight = this.height;
        float scale = 0f;
        float scaleWidth = ((float)newWidth)/width;
        float scaleHeight = ((float)newHeight)/height;
        if(scaleWidth < scaleHeight){
            scale = scaleWidth;
        }else{
            scale = scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        // createBitmap gives back the source itself when the scale is one; that one stays in use
        if (resizedBitmap != BitmapOrg) {
            BitmapOrg.recycle();
        }
        return resizedBitmap;
    }

    // 存储图片
    private void saveImageFile(Bitmap bitmap) {
        FileOutputStream fos = null;
        // Writes under the same temp name that getBitmapFromFile reads, in the cache directory,
        // overwriting any earlier file.
        File file = new File(TaskController.getCacheFilesDirectory(mContext), TextUtils.getTempFileName(getUrl()));
        try {
            // If the file cannot be opened, the image stays only in memory and the task still
            // reports success.
            fos = new FileOutputStream(file);
            // Any URL containing "png" in any case, even outside the extension, is saved as PNG;
            // everything else is saved as JPEG at quality 100.
            if (getUrl().toLowerCase().contains("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
