/*
 * Sends the library's HTTP requests and derives values from their results: GET and multipart POST
 * calls that return the response body, a redirect-following probe that finds a download's file
 * name, and helpers that build a sorted parameter string and hash it for request signatures. Each
 * request method gets a new client from getHttpClient, sets the protocol and socket timeout,
 * applies the system proxy through setProxy for POSTs, executes, and closes the client in finally,
 * so no client is reused across calls. Success returns the body of a 200 response; failure is
 * reported as null or as the marker strings also defined in HttpValue. getRequest, getCheckRequest
 * and getHttpClient are static synchronized, so they share the class lock and never run at the
 * same time.
 */
package com.norrono.library.util;

import android.content.Context;
import android.net.Proxy;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.norrono.library.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class HttpTool {

    /**
     * Twenty seconds in milliseconds (1000 * 20).
     */
    private static final int TIMEOUT = 1000 * 20;

    /**
     * 最大重定向次数
     */
    private static final int MAX_REDIRECTS = 5;

    /**
     * Runs the caller-built GET and returns the whole body only for status 200, null for any other
     * status; exceptions are not swallowed but rethrown after cleanup.
     */
    public synchronized static String getRequest(Context context, String url, HttpGet get) throws Exception {
        AndroidHttpClient httpClient = getHttpClient(context);
        // 30 000 ms read timeout on this client only, since each call builds its own client.
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(1000 * 30));
        try {
            HttpResponse response = httpClient.execute(get);
            StatusLine line = response.getStatusLine();

            if (line.getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (get != null) {
                // Aborting releases the connection held by the failed request before the client is
                // closed in finally.
                get.abort();
            }
            // Rethrown so the caller sees the failure; finally still closes the client first.
            throw e;
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    /**
     * Follows redirects by hand, up to MAX_REDIRECTS hops with 3-second connect and read timeouts
     * each, and for a 200 or 206 on a URL containing ".apk" returns the file name chosen by
     * obtainFileName; all other outcomes, including any exception, give null.
     */
    public synchronized static String getCheckRequest(Context context, String downLoadUrl) throws Exception {
        // Lowers the priority of the calling thread itself, and it stays lowered after this method
        // returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int i = 0;
        HttpURLConnection conn = null;
        String realUrl = null;
        String result = null;
        String targetUrl = downLoadUrl;
        while (i < MAX_REDIRECTS) {
            try {
                URL url = new URL(targetUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Automatic redirects are off so each Location header can be read and every hop
                // counted against MAX_REDIRECTS.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                int responseCode = conn.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_PARTIAL:
                    case HttpURLConnection.HTTP_OK:
                        if (targetUrl.contains(".apk")) {
                            result = obtainFileName(targetUrl, conn.getHeaderField("Content-Disposition"), conn.getHeaderField("Content-Location"));
                            return result;
                        } else {
                            return result;
                        }
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                    case HttpURLConnection.HTTP_USE_PROXY:
                    // 307 and 202 are listed as plain numbers but handled the same way as the
                    // redirect codes above: the Location header is read and followed.
                    case 307:
                    case 202:
                        realUrl = conn.getHeaderField("location");
                        if (TextUtils.isEmpty(realUrl)) {
                            // This exception is caught just below, so the method returns null
                            // rather than throwing.
                            throw new Exception("Can not obtain real url from location in header.");
                        } else {//不为空
                            targetUrl = new URL(url, realUrl).toString();
                            i++;
                        }
                        break;
                    default:
                        // Any other status will not lead to the file
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    // Runs after every hop, including after a return, so each connection is closed
                    // before the next one opens.
                    conn.disconnect();
                }
            }
        }
        // Reached only after five redirects without a final 200 or 206.
        return null;
    }


    /**
     * Same request with no file part.
     */
    public static String postRequest(Context context, String url, Map<String, String> map, HttpPost post) throws IOException {
        return postRequest(context, null, null, url, map, post);
    }

    /**
     * Builds a multipart body from an optional file part plus one UTF-8 text part per map entry,
     * and returns the body on 200, the status code as text otherwise (e.g. 404 gives "404"),
     * "SocketTimeoutException" or "IOException" on those failures, and null on other exceptions.
     */
    public static String postRequest(Context context, String filePath, String field, String url, Map<String, String> map, HttpPost post) throws IOException {
        AndroidHttpClient httpClient = getHttpClient(context);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(1000 * 30));
        MultipartEntity multipartEntity = new MultipartEntity();
        // A missing file is skipped without error; the request is still sent with the text parts
        // only.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);

            if (file.exists()) {
                FileBody imgFile = new FileBody(file);
                multipartEntity.addPart(field, imgFile);
            }
        }
        if (map != null) {
            for (String key : map.keySet()) {
                // StringBody can throw UnsupportedEncodingException, an IOException raised before
                // the try, which is why the method declares IOException.
                multipartEntity.addPart(key, new StringBody(map.get(key), Charset.forName("UTF-8")));
            }
        }
        post.setEntity(multipartEntity);
        try {
            setProxy(context, httpClient);
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            } else {
                return "" + response.getStatusLine().getStatusCode();
            }
        } catch (SocketTimeoutException e) {
            return "SocketTimeoutException";
        } catch (IOException e) {
            e.printStackTrace();
            if (post != null) {
                post.abort();
            }
            return "IOException";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    /**
     * Like the single-file overload, but adds one file part per field-to-path entry, uses a
     * 5-second read timeout, returns null for any non-200 status, and reports IOExceptions through
     * Util.postCatched before returning null.
     */
    public static String postRequest(Context context, Map<String, String> fileMap, Map<String, String> map, HttpPost post) throws IOException {
        AndroidHttpClient httpClient = getHttpClient(context);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(1000 * 5));
        MultipartEntity multipartEntity = new MultipartEntity();
        if (fileMap != null) {
            for (String field : fileMap.keySet()) {
                String filePath = fileMap.get(field);
                File file = new File(filePath);
                if (file.exists()) {
                    FileBody imgFile = new FileBody(file);
                    multipartEntity.addPart(field, imgFile);
                }
            }
        }
        if (map != null) {
            for (String key : map.keySet()) {
                multipartEntity.addPart(key, new StringBody(map.get(key), Charset.forName("UTF-8")));
            }
        }
        post.setEntity(multipartEntity);
        try {
            setProxy(context, httpClient);
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            } else {
                // 此处应查看是否为网络因素导致的错误，是则提示网络异常，否则提示服务器异常
                return null;
            }
        } catch (SocketTimeoutException e) {
            return "SocketTimeoutException";
        } catch (IOException e) {
            e.printStackTrace();
            if (post != null) {
                post.abort();
            }
            // The reported text is "CRASH_USERKEY" followed by whatever Util.getString makes of
            // the exception message.
            Util.postCatched("CRASH_USERKEY" + Util.getString(e.getMessage()));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    /**
     * Creates a new AndroidHttpClient per call and registers plain http on port 80 with its scheme
     * registry; if creation throws, the exception is swallowed and null is returned.
     */
    private synchronized static AndroidHttpClient getHttpClient(Context context) {
        AndroidHttpClient httpClient = null;
        try {
            // The user agent is just the API level between spaces, e.g. " 28 " on API 28.
            String userAgent = " " + android.os.Build.VERSION.SDK_INT + " ";

            httpClient = AndroidHttpClient.newInstance(userAgent, context);
            httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        } catch (Exception e) {
        }
        return httpClient;
    }

    /**
     * Loads a BKS keystore from the raw resource and builds an SSLSocketFactory that checks server
     * certificates against it; the stream is closed in finally even if loading fails.
     */
    private static SSLSocketFactory newSslSocketFactory(Context context) {
        try {
            // Get an instance of the Bouncy Castle KeyStore format
            KeyStore trusted = KeyStore.getInstance("BKS");
            // Get the raw resource, which contains the keystore with
            // your trusted certificates (root and any intermediate certs)
            InputStream in = context.getResources().openRawResource(R.raw.mystore);
            try {
                // Initialize the keystore with the provided trusted certificates
                // Also provide the password of the keystore
                trusted.load(in, "<KEYSTORE_PASSWORD>".toCharArray());
            } finally {
                in.close();
            }
            // Pass the keystore to the SSLSocketFactory. The factory is responsible
            // for the verification of the server certificate.
            SSLSocketFactory sf = new SSLSocketFactory(trusted);
            return sf;
        } catch (Exception e) {
            // AssertionError is an Error, so it passes through callers' catch (Exception) blocks.
            throw new AssertionError(e);
        }
    }

    /**
     * Routes the client through the system's default proxy, but only when both a host and a port
     * other than -1 are reported; otherwise the client keeps its direct route.
     */
    private static void setProxy(Context c, AndroidHttpClient httpclient) {
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getPort(c);

        if (proxyHost != null && proxyPort != -1) {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }


    /**
     * Passes the sorted parameter string from getMapAppendUrl to FileUtils' getSHA1Str, so equal
     * maps give equal results whatever their insertion order.
     */
    public static String getCrc(Map<String, String> paramMap) {
        return FileUtils.getInstance().getSHA1Str(HttpTool.getMapAppendUrl(paramMap));
    }

    /**
     * MD5_KEY is appended to the sorted parameter string before hashing, so the result depends on
     * both the parameters and that key.
     */
    public static String getMd5Crc(Map<String, String> paramMap) {
        return FileUtils.getInstance().getMD5Str(HttpTool.getMapAppendUrl(paramMap)+ HttpValue.MD5_KEY);
    }

    /**
     * Copies the map into a TreeMap so keys come out in String order and joins them as key=value
     * pairs with '&', without URL-encoding; e.g. {b=2, a=1} gives "a=1&b=2", and a null value is
     * written as "null".
     */
    public static String getMapAppendUrl(Map<String, String> paramMap) {
        StringBuffer params = new StringBuffer();
        TreeMap<String, String> sorted = new TreeMap<String, String>();

        for (String key : paramMap.keySet()) {
            sorted.put(key, paramMap.get(key));
        }
        Set<String> set = sorted.keySet();

        for (String key : set) {
            params.append(key);
            params.append("=");
            params.append(sorted.get(key));
            params.append("&");
        }
        // Drops the trailing '&'; an empty map leaves length 0, so this call throws
        // StringIndexOutOfBoundsException.
        params.deleteCharAt(params.length() - 1);
        return params.toString();
    }

    /**
     * Creates its own HttpPost for url, sends the image value as a text part under field together
     * with the map entries, uses a 10-second read timeout, and returns the body on 200 and null on
     * any other status or exception.
     */
    public static String userInfoPostRequest(Context context, String image, String field, String url, Map<String, String> map) throws IOException {
        AndroidHttpClient httpClient = getHttpClient(context);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(1000 * 10));
        HttpPost post = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity();
        StringBody imgFile = new StringBody(image, Charset.forName("UTF-8"));
        multipartEntity.addPart(field, imgFile);

        if (map != null) {
            for (String key : map.keySet()) {
                multipartEntity.addPart(key, new StringBody(map.get(key), Charset.forName("UTF-8")));
            }
        }
        post.setEntity(multipartEntity);
        try {
            setProxy(context, httpClient);
            HttpResponse response = httpClient.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            post.abort();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }


  /**
   * Picks a file name in order of preference: the Content-Disposition value, then the last segment
   * of Content-Location, then the last segment of the URL, and finally a random UUID, then
   * replaces characters that file names cannot hold.
   */
  public static String obtainFileName(String url, String contentDisposition, String contentLocation) {
        String filename = null;
        // Try the content disposition first
        if (contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                // Keeps only the part after the last '/', e.g. "dir/app.apk" becomes "app.apk"; an
                // index of 0 means no slash, so the name is kept whole.
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        // If we still have nothing at this point, try the content location
        if (filename == null && contentLocation != null) {
            String decodedContentLocation = Uri.decode(contentLocation);
            // Locations ending in '/' or containing a query are skipped because their last segment
            // would be empty or carry parameters.
            if (decodedContentLocation != null && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }
        // If all the other http-related approaches failed, use the plain uri
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
                int index = decodedUrl.lastIndexOf('/') + 1;
                // A URL with no '/' leaves filename null here, so the UUID fallback is used.
                if (index > 0) {
                    filename = decodedUrl.substring(index);
                }
            }
        }
        // Finally, if couldn't get filename from URI, get a generic filename
        if (filename == null) {
            // A random UUID string, so the method never returns null.
            filename = UUID.randomUUID().toString();
        }
        // Remove illegal characters
        filename = replaceInvalidVFATCharacters(filename);
        return filename;
    }

    /**
     * Returns the text after the first '=' up to the next ';', trimmed and with one leading and
     * one trailing double quote removed; e.g. attachment; filename="game.apk"; size=10 gives
     * game.apk. A value with no '=' or with '=' first gives null.
     */
    private static String parseContentDisposition(String contentDisposition) {
        int equalsPos = contentDisposition.indexOf("=");
        if (equalsPos > 0) {
            // 只取 filename 的值：去掉其后的参数和两边的引号
            return contentDisposition.substring(equalsPos + 1).split(";")[0].trim().replaceAll("^\"|\"$", "");
        } else {
            return null;
        }
    }

    /**
     * Replaces control characters below 0x20, DEL and the characters " * / : < > ? \ | with '_',
     * and a run of such characters becomes a single '_', e.g. "a<>b" becomes "a_b"; the flag
     * tracks whether the previous character was replaced.
     */
    private static String replaceInvalidVFATCharacters(String filename) {
        StringBuilder sb = new StringBuilder();
        char ch;
        boolean isPreviousWhiteSpace = false;
        for (int i = 0; i < filename.length(); i++) {
            ch = filename.charAt(i);
            // Replace each run of invalid characters with a single underscore.
            if (ch <= 0x1F || ch == 0x22 || ch == 0x2A || ch == 0x2F
                    || ch == 0x3A || ch == 0x3C || ch == 0x3E || ch == 0x3F || ch == 0x5C
                    || ch == 0x7C || ch == 0x7F) {
                if (!isPreviousWhiteSpace) {
                    sb.append('_');
                    isPreviousWhiteSpace = true;
                }
            } else {
                sb.append(ch);
                isPreviousWhiteSpace = false;
            }
        }
        return sb.toString();
    }

}
