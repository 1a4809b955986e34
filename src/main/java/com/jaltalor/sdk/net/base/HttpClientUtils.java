/*
 * Sends form-encoded POST and plain GET requests over HttpURLConnection with retries, returning
 * the last status code and body text in an HttpEntity. post runs getInfoPost on a new thread and
 * hands the outcome to the listener on the main thread through a Handler; getInfoPost and get
 * block their caller. Each attempt opens a fresh connection and reads the body from the input
 * stream, or the error stream for error statuses. POST bodies can optionally be decompressed and
 * URL-decoded.
 */
package com.jaltalor.sdk.net.base;

import android.os.Handler;
import android.os.Looper;

import com.jaltalor.sdk.util.CompressUtils;
import com.jaltalor.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClientUtils {
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * In milliseconds, applied to both connect and read for every attempt.
     */
    private static final int TIMEOUT = 5000;
    private static final int retryNum = 3;

    private static HttpClientUtils mInstance;
    /**
     * Bound to the main looper, so listener callbacks posted through it run on the UI thread.
     */
    private Handler mDelivery;

    public interface RequestListener {
        void onSuccess(String content, String url);

        void onError(String content, String url);
    }

    public static HttpClientUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtils();
                }
            }
        }
        return mInstance;
    }

    private HttpClientUtils() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns at once. A non-null listener gets one callback on the main thread: onSuccess only
     * when the final status is 200, otherwise onError.
     */
    public void post(final String url, final Map<String, String> params, final boolean isNeedDecompress, final RequestListener requestListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpEntity entity = getInfoPost(params, url, isNeedDecompress);
                if (requestListener != null) {
                    if (entity.getStatusCode() == 200) {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                requestListener.onSuccess(entity.getContent(), url);
                            }
                        });
                    } else {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                requestListener.onError(entity.getContent(), url);
                            }
                        });
                    }
                }
            }
        }).start();
    }


    /**
     * Post请求返回String
     */
    public HttpEntity getInfoPost(Map<String, String> param, String url, boolean isNeedDecompress)
    {
        HttpURLConnection urlConnection = null;
        boolean success = false;
        HttpEntity httpEntity = new HttpEntity();
        // Stops after the first 200; a non-200 status or an IOException leads to another attempt,
        // up to three. The entity keeps the last response actually read. For example, 500 followed
        // by two exceptions returns 500 with the first body.
        for (int i = 0; i < retryNum && !success; i++) {
            try {
                URL u = new URL(url);
                LogUtil.e(url);
                urlConnection = openConnection(u);
                urlConnection.setRequestMethod("POST");
                // The body must be written before getResponseCode, because reading the status
                // sends the request and output can't be added afterwards.
                addBodyIfExists(urlConnection, param);

                int responseCode = urlConnection.getResponseCode();
                // -1 means the reply wasn't valid HTTP. Throwing sends it down the same retry path
                // as any other I/O failure.
                if (responseCode == -1) {
                    throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                }
                if (responseCode == 200) {
                    success = true;
                }
                // getInputStream throws for error statuses such as 404 or 500, so their body comes
                // from the error stream instead. That stream may be null, which becomes null
                // content.
                InputStream in;
                try {
                    in = urlConnection.getInputStream();
                } catch (IOException e) {
                    in = urlConnection.getErrorStream();
                }
                httpEntity.setStatusCode(responseCode);
                httpEntity.setContent(getStringFromInputStream(in, isNeedDecompress));
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return httpEntity;
    }

    /**
     * Same loop as getInfoPost, but GET with no body and no decompression. A num below 1 is raised
     * to 1, e.g. get(url, 0) tries once.
     */
    public HttpEntity get(String url, int num) {
        HttpURLConnection urlConnection = null;
        boolean success = false;
        HttpEntity httpEntity = new HttpEntity();
        if (num <= 0) {
            num = 1;
        }
        for (int i = 0; i < num && !success; i++) {
            try {
                URL u = new URL(url);
                LogUtil.e(url);
                urlConnection = openConnection(u);
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == -1) {
                    throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                }
                if (responseCode == 200) {
                    success = true;
                }
                InputStream in;
                try {
                    in = urlConnection.getInputStream();
                } catch (IOException e) {
                    in = urlConnection.getErrorStream();
                }
                httpEntity.setStatusCode(responseCode);
                httpEntity.setContent(getStringFromInputStream(in, false));
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return httpEntity;
    }


    /**
     * Reads the stream to its end and closes it. With decompression, the raw bytes go through
     * CompressUtils.strByteUnCompress and are then URL-decoded as UTF-8, and a null from
     * decompression gives null. Without it, toString() decodes the bytes in the platform default
     * charset.
     */
    private static String getStringFromInputStream(InputStream is, boolean isNeedDecompress) throws IOException {
        // an error response without a body has no error stream
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        String str = null;

        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }

        is.close();

        if (isNeedDecompress) {
            byte[] result = os.toByteArray();
            os.close();
            String tempStr = CompressUtils.strByteUnCompress(result);
            if (tempStr == null) {
                str = null;
            } else {
                str = URLDecoder.decode(tempStr, "UTF-8");
            }
        } else {
            str = os.toString();
            os.close();
        }
        return str;
    }

    /**
     * A null or empty map sends the POST with no body, and doOutput and Content-Type are left
     * unset.
     */
    private void addBodyIfExists(HttpURLConnection connection, Map<String, String> params) throws IOException {
        byte[] body = getPostBody(params);
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();

        }
    }


    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    private String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    private byte[] getPostBody(Map<String, String> postParams) {
        if (postParams != null && postParams.size() > 0) {
            return encodeParameters(postParams, DEFAULT_PARAMS_ENCODING);
        }
        return null;
    }

    /**
     * Joins key=value pairs with '&', percent-encoding both sides in UTF-8 (spaces become '+') and
     * sending null values as empty. For example, {a=1, b=null} gives "a=1&b=". Pair order follows
     * the map's iteration order.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            String str = encodedParams.toString();
            byte[] result;
            // Drops the '&' added after the last pair; the else branch is reached only for an
            // empty map, which getPostBody never passes.
            if (str.endsWith("&")) {
                String newStr = str.substring(0, str.length() - 1);
                LogUtil.e(newStr);
                result = newStr.getBytes(paramsEncoding);
            } else {
                result = str.getBytes(paramsEncoding);
            }
            return result;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }


}
