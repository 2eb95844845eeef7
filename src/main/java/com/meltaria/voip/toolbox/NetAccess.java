package com.meltaria.voip.toolbox;

import java.net.InetAddress;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * returns true if we think we have acccess to inet
 * 
 */

public class NetAccess {

    private static final String LOGTAG = "NetAccess";

    /**
     * @param inetHost
     *            the host to check
     * @param inetTimeout
     *            ICMP timeout for isReachable (in ms)
     * @param httpUri
     *            ping by http when this is active
     * @param cnxTimeout
     *            timeout when pigning by http (in ms)
     * @return true if the host or the http uri could be reached
     */

    public static boolean isNetAccessible(String inetHost, int inetTimeout,
            String httpUri, int cnxTimeout) {

        TLog.d(LOGTAG, "isNetAccessible()");

        boolean isNetCnx = false;
        try {
            InetAddress inetAdd = InetAddress.getByName(inetHost);
            // 1) try a ping
            isNetCnx = inetAdd.isReachable(inetTimeout);
        } catch (Exception e) {
            isNetCnx = false;
            TLog.e(LOGTAG, e.toString());
        }

        if (!isNetCnx) {

            TLog.d(LOGTAG, "was unable to reach: " + inetHost);

            // 2) try a get http result
            HttpGet httpget = new HttpGet(httpUri);
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            try {

                // Only the connect timeout is set; with no socket timeout, a server that stops
                // answering can stall this call for a long time.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        cnxTimeout);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                httpclient.execute(httpget);

                // Any HTTP response, error status included, counts as reachable; the response is
                // never read or released.
                isNetCnx = true;
            } catch (Exception e) {
                isNetCnx = false;
                TLog.e(LOGTAG, e.toString());
            }
        }

        return isNetCnx;

    }
}
