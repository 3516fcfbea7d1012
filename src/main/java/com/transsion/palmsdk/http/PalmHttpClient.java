/*
 * Sends the SDK's account requests over HttpURLConnection and turns every response into either a
 * string or a PalmServerException. Public async methods run doGet or doPost on the ThreadExecutors
 * pool and report through a PalmHttpCallback. getInstance returns the shared instance, and
 * getBaseUrl or getPublicRedirectHost choose the host from PalmConstants.SERVER_MODE. doGet and
 * doPost block while the request runs and read the response in one of three ways: a 200 body, a
 * 301/302/303 Location header rebuilt as JSON, or an error body mapped to a code. One static
 * SSLSocketFactory is created lazily and shared by every HTTPS request.
 */
package com.transsion.palmsdk.http;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.exception.PalmServerException;
import com.transsion.palmsdk.util.PalmUtil;
import com.transsion.palmsdk.util.ThreadExecutors;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Has no instance fields, so the single instance from getInstance only routes calls. Every
 * request's state lives in local variables of doGet or doPost.
 */
public class PalmHttpClient {

    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static PalmHttpClient sPalmHttpClient;

    /**
     * Created from SSLContextUtil.getSSLContext on the first HTTPS request. If that call returns
     * null, the field stays null and each later HTTPS request tries again, using the platform's
     * default factory and hostname verifier until one succeeds.
     */
    private static SSLSocketFactory sslSocketFactory = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PalmHttpClient() {

    }

    /**
     * The first null check skips the lock once the instance exists. The second check, made inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static PalmHttpClient getInstance() {
        if (sPalmHttpClient == null) {
            synchronized (PalmHttpClient.class) {
                if (sPalmHttpClient == null) {
                    sPalmHttpClient = new PalmHttpClient();
                }
            }
        }
        return sPalmHttpClient;
    }

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * Appended directly to the host string returned by getBaseUrl or getPublicRedirectHost, so
     * each path must start with a slash.
     */
    public static final String PATH_AUTH_CODE = "/oauth/authorize";
    public static final String PATH_AUTH_CODE_CONFIRM = "/oauth/authorize_confirm";
    public static final String PATH_ACCESS_TOKEN = "/client/token";
    public static final String PATH_PALM_CENTER = "/palmid/sdk/#/user-center";

    /**
     * SUCCESS is compared with the HTTP status in doGet and doPost. TOKEN_TIMEOUT is compared with
     * the code read from an error body, where it replaces the message.
     */
    public static final int SUCCESS = 200;
    public static final int ERROR_PARAM = 400;
    public static final int TOKEN_TIMEOUT = 40055;
    public static final int PERMISSION_DENIED = 401400;
    public static final int AUTH_TOKEN_TIME_OUT = 401401;
    public static final int NEED_TO_LOGIN = 400006;
    public static final int CLOUD_SYNC_CONFLICT = 10000003;

    /**
     * SERVER_MODE is read on every call, so a change takes effect on the next request. Modes 1 and
     * 2 select the dev and test hosts. Mode 3 and any other value, such as 0, select the
     * production host.
     */
    public String getBaseUrl() {
        String baseUrl;
        int serverMode = PalmConstants.SERVER_MODE;
        if (serverMode == 3) {
            baseUrl = "https://account.example";
        } else if (serverMode == 1) {
            baseUrl = "https://dev-account.example";
        } else if (serverMode == 2) {
            baseUrl = "https://test-account.example";
        } else {
            baseUrl = "https://account.example";
        }
        // Whatever GslbSdk.getDomain returns for the chosen host is used as the URL prefix, with
        // no further checks here.
        return GslbSdk.getDomain(baseUrl, true);
    }

    /**
     * A null map adds no query. A non-null map always adds "?", even when empty, unlike doGet,
     * which skips empty maps. For example, path "/x" with {a=1} gives the host, then "/x?", then
     * the encoded pairs.
     */
    public String getFullUrl(String path, Map<String, Object> params) {
        return getBaseUrl() + path + (params == null ? "" : "?" + PalmUtil.urlEncodeUTF8(params));
    }

    /**
     * Uses the same mode-to-host mapping as getBaseUrl. The two token methods use this method
     * instead of getBaseUrl.
     */
    public String getPublicRedirectHost() {
        String baseUrl;
        int serverMode = PalmConstants.SERVER_MODE;
        if (serverMode == 3) {
            baseUrl = "https://account.example";
        } else if (serverMode == 1) {
            baseUrl = "https://dev-account.example";
        } else if (serverMode == 2) {
            baseUrl = "https://test-account.example";
        } else {
            baseUrl = "https://account.example";
        }
        return GslbSdk.getDomain(baseUrl, true);
    }

    /**
     * Runs on the caller's thread, unlike the callback methods. Every exception, including a
     * PalmServerException carrying a server code, is logged and turned into null, so the caller
     * cannot tell which kind of failure happened.
     */
    public String getPalmAppConfig(Map<String, String> header, Map<String, Object> params) {
        try {
            return doPost(getBaseUrl() + "/app/cloud/config", header, params);
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Without params a GET; with a form a POST.
     */
    public void callOpenApi(String path, Map<String, String> header, Map<String, Object> params,
                            PalmHttpCallback<String> callback) {
        // The request runs on the ThreadExecutors pool, so the callback fires on that pool's
        // thread, not the caller's. A null params map selects GET with no query. A non-null map,
        // even an empty one, selects POST with a form body.
        ThreadExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = params == null ? doGet(getBaseUrl() + path, header, null)
                            : doPost(getBaseUrl() + path, header, params);
                    // onSuccess is called inside the try, so an exception thrown by the callback
                    // itself is caught below and delivered again through onFailure.
                    callback.onSuccess(response);
                } catch (Exception e) {
                    // A PalmServerException passes on its own code and message. Any other
                    // exception, such as an IOException or a JSONException, reports the fixed code
                    // 40103 with the exception's message, which may be null.
                    if (e instanceof PalmServerException) {
                        PalmServerException exception = (PalmServerException) e;
                        callback.onFailure(exception.errorCode, exception.errorMessage);
                    } else {
                        callback.onFailure(40103, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取授权code，二次确认
     */
    public void getAuthCodeConfirm(Map<String, String> header, Map<String, Object> params, PalmHttpCallback<String> callback) {
        // Always a POST to PATH_AUTH_CODE_CONFIRM, even with null params, in which case the form
        // body is empty. A redirect reply reaches onSuccess as the code/state/open_id JSON built
        // in doPost.
        ThreadExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = doPost(getBaseUrl() + PATH_AUTH_CODE_CONFIRM, header, params);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    if (e instanceof PalmServerException) {
                        PalmServerException exception = (PalmServerException) e;
                        callback.onFailure(exception.errorCode, exception.errorMessage);
                    } else {
                        callback.onFailure(40103, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取授权code
     */
    public void getAuthCode(Map<String, String> header, Map<String, Object> params, PalmHttpCallback<String> callback) {
        // A GET whose params go into the query string. Redirects are not followed, so when the
        // server redirects, onSuccess receives the JSON rebuilt from the Location header rather
        // than a page body.
        ThreadExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = doGet(getBaseUrl() + PATH_AUTH_CODE, header, params);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    if (e instanceof PalmServerException) {
                        PalmServerException exception = (PalmServerException) e;
                        callback.onFailure(exception.errorCode, exception.errorMessage);
                    } else {
                        callback.onFailure(40103, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends no extra headers and uses the host from getPublicRedirectHost rather than getBaseUrl.
     */
    public void getAccessToken(Map<String, Object> params, PalmHttpCallback<String> callback) {
        ThreadExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = doGet(getPublicRedirectHost() + PATH_ACCESS_TOKEN, null, params);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    if (e instanceof PalmServerException) {
                        PalmServerException exception = (PalmServerException) e;
                        callback.onFailure(exception.errorCode, exception.errorMessage);
                    } else {
                        callback.onFailure(40103, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Calls the same endpoint as getAccessToken, but wraps the body in PalmTokenInfo inside the
     * try. Any exception from that constructor therefore also reaches onFailure.
     */
    public void refreshToken(Map<String, Object> params, PalmHttpCallback<PalmTokenInfo> callback) {
        ThreadExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = doGet(getPublicRedirectHost() + PATH_ACCESS_TOKEN, null, params);
                    callback.onSuccess(new PalmTokenInfo(response));
                } catch (Exception e) {
                    if (e instanceof PalmServerException) {
                        PalmServerException exception = (PalmServerException) e;
                        callback.onFailure(exception.errorCode, exception.errorMessage);
                    } else {
                        // Non-server failures report -1 here, whereas the other async methods
                        // report 40103.
                        callback.onFailure(-1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * GET请求
     */
    private String doGet(String url, Map<String, String> header, Map<String, Object> params) throws Exception {
        // Starts as null so the finally block disconnects only if a connection was actually
        // opened.
        HttpURLConnection urlConnection = null;

        try {
            // The query is added with "?", so the url passed in must not already contain one. Null
            // or empty params leave the url unchanged.
            if (params != null && params.size() > 0) {
                url += "?" + PalmUtil.urlEncodeUTF8(params);
            }

            PalmUtil.LOG.d("doGet url = " + url);

            URL mURL = new URL(url);
            urlConnection = (HttpURLConnection) mURL.openConnection();
            // Only HTTPS connections get the shared factory and SSLContextUtil.myHostNameVerifier,
            // and only once the factory is non-null. Plain HTTP connections skip this block.
            if (urlConnection instanceof HttpsURLConnection) {
                if (sslSocketFactory == null) {
                    SSLContext sslContext = SSLContextUtil.getSSLContext();
                    if (sslContext != null) {
                        sslSocketFactory = sslContext.getSocketFactory();
                    }
                }
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(SSLContextUtil.myHostNameVerifier);
                }
            }
            // These two defaults are set before the caller's headers, so a header map with the
            // same keys replaces them.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("accept", "*/*");
            // Redirects must not be followed automatically, so that a 301/302/303 reaches the code
            // below and its Location can be parsed for the auth code.
            urlConnection.setInstanceFollowRedirects(false);

            // Entries with a null or empty key or value are skipped silently rather than sent as
            // blank headers.
            if (header != null && header.size() > 0) {
                Iterator iterator = header.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            urlConnection.setRequestMethod(METHOD_GET);
            // Connecting and reading each time out after 30 seconds. The resulting exception goes
            // to the catch block like any other I/O error.
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            // This call sends the request and blocks until the status line arrives. An I/O failure
            // here goes straight to the outer catch.
            int responseCode = urlConnection.getResponseCode();
            PalmUtil.LOG.d("doGet responseCode = " + responseCode);
            // Only exactly 200 counts as success. Any other 2xx status, such as 204, takes the
            // error-body branch below.
            if (responseCode == SUCCESS) {
                InputStream in = urlConnection.getInputStream();

                BufferedReader bf = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                StringBuilder buffer = new StringBuilder();
                String line;
                // readLine drops line terminators, so a body sent over several lines comes back
                // joined. For example, "{", "\"a\":1", "}" on three lines becomes {"a":1}.
                while ((line = bf.readLine()) != null) {
                    buffer.append(line);
                }
                bf.close();
                in.close();

                String response = buffer.toString();
                PalmUtil.LOG.d("doGet response = " + response);

                return response;
            } else {
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    // 重定向时从Location中解析code和state
                    String response = urlConnection.getHeaderField("Location");
                    PalmUtil.LOG.d("doGet response = " + response);

                    // If urlParse returns null, the fixed code 40104 is used.
                    Bundle bundle = PalmUtil.urlParse(response);
                    if (bundle == null) {
                        throw new PalmServerException(40104, "unknown server error");
                    }
                    String code = bundle.getString("code", null);
                    String state = bundle.getString("state", null);
                    // A redirect without a code is treated as an error. The errorCode parameter is
                    // used only when it starts with "400". For example, "400006" yields 400006,
                    // while "500001" or a missing value yields 40104. A value like "400x" makes
                    // parseInt throw NumberFormatException, which the outer catch logs and
                    // rethrows.
                    if (code == null) {
                        String errorCode = bundle.getString("errorCode");
                        int ec = 40104;
                        if (errorCode != null && errorCode.startsWith("400")) {
                            ec = Integer.parseInt(errorCode);
                        }
                        String errorMessage = bundle.getString("error_description");
                        throw new PalmServerException(ec, errorMessage);
                    } else {
                        // org.json's put with a null value stores no key, so a missing state or
                        // open_id is left out of the returned JSON rather than written as null.
                        return new JSONObject()
                                .put("code", code)
                                .put("state", state)
                                .put("open_id", bundle.getString("open_id"))
                                .toString();
                    }
                } else {
                    // getErrorStream can return null when there is no body. The empty substitute
                    // stream then yields "", which fails to parse as JSON below and leaves the
                    // HTTP status as the error code.
                    InputStream err = urlConnection.getErrorStream();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(err != null ? err : new ByteArrayInputStream(new byte[0]), Charset.forName("UTF-8")));
                    StringBuilder buffer = new StringBuilder();
                    String line;
                    while ((line = bf.readLine()) != null) {
                        buffer.append(line);
                    }
                    bf.close();

                    String response = buffer.toString();
                    PalmUtil.LOG.d("doGet response = " + response);

                    // The defaults are the HTTP status and a generic message. A JSON body
                    // containing "code" replaces both, and optString gives "" if "message" is
                    // absent. For example, status 401 with {"code":40055,"message":"x"} gives
                    // 40055 and "token expired", while status 500 with {"msg":"x"} gives 500 and
                    // "unknown server error".
                    int errorCode = responseCode;
                    String errorMessage = "unknown server error";
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("code")) {
                            errorCode = obj.optInt("code", errorCode);
                            errorMessage = obj.optString("message");
                        }

                        if (errorCode == TOKEN_TIMEOUT) {
                            errorMessage = "token expired";
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    // Because JSON parse failures are ignored above, a non-JSON error body still
                    // produces this status-based exception.
                    throw new PalmServerException(errorCode, errorMessage);
                }
            }
        } catch (Exception e) {
            // Also catches the PalmServerException thrown above, so every failure is logged here
            // and then rethrown unchanged. An UnknownHostException logs only its message. Every
            // other exception logs its full stack trace.
            if (e instanceof UnknownHostException) {
                PalmUtil.LOG.e(e.getMessage());
            } else {
                PalmUtil.LOG.e(Log.getStackTraceString(e));
            }
            throw e;
        } finally {
            // Runs on every path: success, redirect and thrown exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * POST请求
     */
    private String doPost(String reqUrl, Map<String, String> header, Map<String, Object> params) throws Exception {
        // Follows the same steps as doGet, but sends params as a form body instead of a query
        // string.
        HttpURLConnection urlConnection = null;

        try {
            PalmUtil.LOG.d("doPost url = " + reqUrl);

            URL mURL = new URL(reqUrl);
            urlConnection = (HttpURLConnection) mURL.openConnection();
            // Uses the same lazy, shared SSL factory setup as doGet.
            if (urlConnection instanceof HttpsURLConnection) {
                if (sslSocketFactory == null) {
                    SSLContext sslContext = SSLContextUtil.getSSLContext();
                    if (sslContext != null) {
                        sslSocketFactory = sslContext.getSocketFactory();
                    }
                }
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(SSLContextUtil.myHostNameVerifier);
                }
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("accept", "*/*");
            // Redirects are not followed, for the same reason as in doGet.
            urlConnection.setInstanceFollowRedirects(false);

            if (header != null && header.size() > 0) {
                Iterator iterator = header.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            urlConnection.setRequestMethod(METHOD_POST);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream below, or the form body cannot be
            // written.
            urlConnection.setDoOutput(true);

            // Each key and value is URL-encoded as UTF-8 and pairs are joined with "&", in the
            // map's iteration order. For example, {a="x y", b=2} becomes "a=x+y&b=2".
            // String.valueOf turns a null value into the text "null". Null params produce an empty
            // body, which is still written.
            StringBuilder builder = new StringBuilder();
            if (params != null) {
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                    if (builder.length() == 0) {
                        builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    } else {
                        builder.append("&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                }
            }
            PalmUtil.LOG.d("doPost formData = " + builder.toString());
            // URLEncoder output is ASCII only, so the PrintWriter's default charset cannot change
            // the bytes. The body has to be written and closed before getResponseCode, because
            // reading the response sends the request.
            PrintWriter printWriter = new PrintWriter(urlConnection.getOutputStream());
            printWriter.write(builder.toString());
            printWriter.flush();
            printWriter.close();

            int responseCode = urlConnection.getResponseCode();
            PalmUtil.LOG.d("doPost responseCode = " + responseCode);
            // Only exactly 200 is read as a successful body, as in doGet.
            if (responseCode == SUCCESS) {
                InputStream in = urlConnection.getInputStream();

                BufferedReader bf = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                StringBuilder buffer = new StringBuilder();
                String line;
                // Lines are joined without separators, as in doGet.
                while ((line = bf.readLine()) != null) {
                    buffer.append(line);
                }
                bf.close();
                in.close();

                String response = buffer.toString();
                PalmUtil.LOG.d("doPost response = " + response);

                return response;
            } else {
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    // 重定向时从Location中解析code和state
                    String response = urlConnection.getHeaderField("Location");
                    PalmUtil.LOG.d("doPost response = " + response);

                    // The Location header is parsed into a Bundle, with 40104 as the code when
                    // nothing can be parsed, as in doGet.
                    Bundle bundle = PalmUtil.urlParse(response);
                    if (bundle == null) {
                        throw new PalmServerException(40104, "unknown server error");
                    }
                    String code = bundle.getString("code", null);
                    String state = bundle.getString("state", null);
                    // Same error-code rule as doGet: only values starting with "400" are parsed,
                    // and everything else becomes 40104.
                    if (code == null) {
                        String errorCode = bundle.getString("errorCode");
                        int ec = 40104;
                        if (errorCode != null && errorCode.startsWith("400")) {
                            ec = Integer.parseInt(errorCode);
                        }
                        String errorMessage = bundle.getString("error_description");
                        throw new PalmServerException(ec, errorMessage);
                    } else {
                        // Null state or open_id values are omitted from the JSON, as in doGet.
                        return new JSONObject()
                                .put("code", code)
                                .put("state", state)
                                .put("open_id", bundle.getString("open_id"))
                                .toString();
                    }
                } else {
                    // An empty stream stands in when there is no error body, leaving the HTTP
                    // status as the code.
                    InputStream err = urlConnection.getErrorStream();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(err != null ? err : new ByteArrayInputStream(new byte[0]), Charset.forName("UTF-8")));
                    StringBuilder buffer = new StringBuilder();
                    String line;
                    while ((line = bf.readLine()) != null) {
                        buffer.append(line);
                    }
                    bf.close();

                    String response = buffer.toString();
                    PalmUtil.LOG.d("doPost response = " + response);

                    // Codes and messages come from the error body exactly as in doGet, including
                    // the TOKEN_TIMEOUT message override.
                    int errorCode = responseCode;
                    String errorMessage = "unknown server error";
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("code")) {
                            errorCode = obj.optInt("code", errorCode);
                            errorMessage = obj.optString("message");
                        }

                        if (errorCode == TOKEN_TIMEOUT) {
                            errorMessage = "token expired";
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    // Reached with status-based defaults whenever the error body is missing, not
                    // JSON, or has no "code".
                    throw new PalmServerException(errorCode, errorMessage);
                }
            }
        } catch (Exception e) {
            // Logs every failure, including the server exceptions thrown above, then rethrows it
            // so the async wrappers can map it to a callback code.
            if (e instanceof UnknownHostException) {
                PalmUtil.LOG.e(e.getMessage());
            } else {
                PalmUtil.LOG.e(Log.getStackTraceString(e));
            }
            throw e;
        } finally {
            // Always releases the connection, including after the form body has been written and
            // an error was then raised.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
