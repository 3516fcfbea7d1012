package com.transsion.palmsdk.http;

import com.transsion.palmsdk.util.PalmUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The TLS setup of the https connections: the platform's trust store and host name check.
 */
public class SSLContextUtil {

    public static final HostnameVerifier myHostNameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SSLContext getSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Exception e) {
            PalmUtil.LOG.e(e.getMessage());
            return null;
        }
    }
}
