/*
 * Resolves host names for socket connects through an HTTP DNS service and keeps the answers in a
 * shared cache. getAddress serves a cached entry until it is older than MAX_AGE, then looks it up
 * again. When the HTTP lookup fails, lookup falls back to the system resolver and stores a
 * backdated entry, so that answer expires sooner.
 */
package com.obdevex.kids.network.socket;

import com.obdevex.kids.utils.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsUtil {
    /**
     * Cache lifetime in milliseconds: 600,000, which is ten minutes.
     */
    private static final int MAX_AGE = 1000 * 60 * 10;
    // Every socket connect on the IO pool's threads looks up and fills it
    private static Map<String, DnsInfo> cache = new ConcurrentHashMap<>();


    /**
     * Two threads that miss at the same moment each run their own lookup, and the later put wins;
     * a lookup that throws leaves the cache unchanged.
     */
    public static InetAddress getAddress(String hostname) throws UnknownHostException {
        DnsInfo dnsInfo = cache.get(hostname);
        if (dnsInfo == null || System.currentTimeMillis() - dnsInfo.timeMillis > MAX_AGE) {
            dnsInfo = lookup(hostname);
            cache.put(hostname, dnsInfo);
        }
        return dnsInfo.address;
    }

    private static DnsInfo lookup(String hostname) throws UnknownHostException {
        HttpURLConnection urlConnection = null;
        try {
            // The resolver host can be overridden with the kids.httpdns system property; the name
            // is sent as the dn query parameter.
            URL url = new URL("http://" + System.getProperty("kids.httpdns", "119.29.29.29") + "/d?dn=" + hostname);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(1000 * 10);
            urlConnection.setReadTimeout(1000 * 10);
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                int contentLength = urlConnection.getContentLength();
                // The reply is used only on HTTP 200 with a positive Content-Length; a response of
                // unknown length (-1) falls through to the system resolver.
                if (contentLength > 0) {
                    byte[] bytes = new byte[contentLength];
                    new DataInputStream(in).readFully(bytes);
                    String response = new String(bytes);
                    Logger.i("httpDns: " + response);
                    // Only the text before the first semicolon is used, e.g. "first;second"
                    // becomes "first".
                    if (response.contains(";")) {
                        response = response.split(";")[0];
                    }
                    // UnknownHostException is an IOException, so a reply that is not a valid
                    // address is caught below and also ends in the fallback.
                    return new DnsInfo(InetAddress.getByName(response), System.currentTimeMillis());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Logger.i("httpDns Error!");
        // The timestamp is set seven minutes back, so with MAX_AGE at ten minutes this fallback
        // entry goes stale after three minutes; if this system lookup throws, the exception
        // reaches the caller.
        return new DnsInfo(InetAddress.getByName(hostname), System.currentTimeMillis() - 1000 * 60 * 7);
    }


    static class DnsInfo {
        InetAddress address;
        long timeMillis;
        public DnsInfo(InetAddress address, long timeMillis) {
            this.address = address;
            this.timeMillis = timeMillis;
        }
    }
}
