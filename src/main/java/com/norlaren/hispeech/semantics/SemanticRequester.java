/*
 * Sends text queries to a semantic server by HTTP POST and hands the results to a listener, and
 * also offers two blocking calls that upload a device list and fetch tips. start stores the query,
 * listener and config in fields and queues the single reusable QueryTask on a one-thread executor.
 * The task's run calls requestSemantic, which picks the address through getServletUrl, builds the
 * form body from buildSignedParams and buildCommonParams, optionally AES-encrypts it, and decodes
 * the reply. cancel sets a static volatile flag that is checked before and after the network call,
 * so it affects every instance until the next start. release must come last, because start and
 * release both use the executor it nulls.
 */
package com.norlaren.hispeech.semantics;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于向语义网站发送请求
 */
public class SemanticRequester {

    /**
     * The one task object reused by every start call. Although it extends Thread it is never
     * started itself; the executor only calls its run method.
     */
    private QueryTask requestThread = null;
    /**
     * Because it has a single thread, tasks queued by successive start calls run one after
     * another. Each one reads the query, listener and config fields as they are when it runs, not
     * as they were when it was queued.
     */
    private ExecutorService executor = null;
    /**
     * 用于取消请求
     */
    private static volatile boolean cancelled;
    /**
     * 接收请求结果的RecognizerListener
     */
    private SemanticRecognizer.RecognizerListener listener = null;
    /**
     * 请求语义所需的配置参数
     */
    private SemanticConfig config = null;
    /**
     * 需要发送的query
     */
    private String query = "";

    /**
     * 默认构造方法
     */
    protected SemanticRequester() {
        requestThread = new QueryTask();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Runs one request on the executor thread and reports the outcome through the listener's
     * onResult.
     */
    private class QueryTask extends Thread {
        @Override
        public void run() {
            String result = requestSemantic(query);
            // A cancel, or a release that nulls listener while the blocking request is running,
            // drops the result silently.
            if (cancelled || listener == null) return;
            // The flag is true for a null or empty reply. This includes failed requests, so the
            // listener may receive onException followed by onResult(true, null).
            listener.onResult(result == null || result.equalsIgnoreCase(""), result);
        }
    }

    /**
     * 返回语义服务器地址
     * 根据配置选择测试或发布服务器地址
     * @param terminalType 终端类型，比如mobilephone等
     * @return 语义服务器地址
     */
    private String getServletUrl(String terminalType) {
        // Any exception while choosing the address, such as a null terminal type or net choice,
        // makes this method return null instead of an address.
        try {
            // In each branch a net choice of "release" (case ignored) takes the first index of the
            // pair and any other value takes the second; for example, "tips" with "release" gives
            // 9, otherwise 10.
            if (terminalType.equalsIgnoreCase("mobilephone") || terminalType.equalsIgnoreCase("galamicsh")) {
                // Only these two phone terminal types consult isSAPhoneServlet when choosing an
                // address.
                if (config.isSAPhoneServlet()) {
                    return config.getNetChoice().equalsIgnoreCase("release") ? SemanticInfo.getSemanticsUrl(11) : SemanticInfo.getSemanticsUrl(12);
                } else {
                    return config.getNetChoice().equalsIgnoreCase("release") ? SemanticInfo.getSemanticsUrl(3) : SemanticInfo.getSemanticsUrl(4);
                }
            } else if (terminalType.equalsIgnoreCase("devicesupload")) {
                return config.getNetChoice().equalsIgnoreCase("release") ? SemanticInfo.getSemanticsUrl(5) : SemanticInfo.getSemanticsUrl(6);
            } else if (terminalType.equalsIgnoreCase("smarthomeapp")) {
                return config.getNetChoice().equalsIgnoreCase("release") ? SemanticInfo.getSemanticsUrl(7) : SemanticInfo.getSemanticsUrl(8);
            } else if (terminalType.equalsIgnoreCase("tips")) {
                return config.getNetChoice().equalsIgnoreCase("release") ? SemanticInfo.getSemanticsUrl(9) : SemanticInfo.getSemanticsUrl(10);
            } else {
                // Every other terminal type, "television" included, falls back to indices 1 and 2.
                return config.getNetChoice().equalsIgnoreCase("release") ? SemanticInfo.getSemanticsUrl(1) : SemanticInfo.getSemanticsUrl(2);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构造发送请求时需要的签名参数
     *
     * @param terminalType 终端类型，比如mobilephone等
     * @param timeLicense  参与签名的字符串，比如设备ID
     * @return 签名参数
     */
    private String buildSignedParams(String terminalType, String timeLicense) {
        String md5Str;
        // For example, "mobilephone" always uses the Galamic/SmartHome pair, while "galamicsh"
        // uses it only when isSAPhoneServlet is false; every other type uses getTvMode and
        // getAccessKey.
        if (terminalType.equalsIgnoreCase("mobilephone") || (terminalType.equalsIgnoreCase("galamicsh") && !config.isSAPhoneServlet())) {
            md5Str = timeLicense + SemanticInfo.getTvModeGalamic() + SemanticInfo.getAccessKeySmartHome();
        } else {
            md5Str = timeLicense + SemanticInfo.getTvMode() + SemanticInfo.getAccessKey();
        }
        // Returns a single "name=hex" pair. If md5Hex fails, the value becomes the text "null".
        return SemanticInfo.getReKey() + "=" + md5Hex(md5Str);
    }

    /**
     * 用HTTP POST方法，向语义服务器请求，获得结果
     * @param content 查询文字
     * @return 语义服务器返回的字符串；如果有异常发生，返回null
     */
    private String requestSemantic(String content) {
        // A cancelled request returns before any network access and without calling the listener.
        if (cancelled) {
            return null;
        }
        URL url = null;
		try {
			String domain = getServletUrl(config.getTerminalType());
			logDebug("requestSemantic--domain = " + domain);
			url = new URL(domain);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			if (listener != null) {
				listener.onException(e1);
			}
			// The null returned here still reaches QueryTask, which then reports an empty result
			// unless the request was cancelled.
			return null;
		}
        try {
            // Replies are decrypted only when this same condition made the request encrypted, so
            // the request and the reply always use the same key choice.
            boolean encrypt = config.getTerminalType().equalsIgnoreCase("smarthomeapp") || config.getTerminalType().equalsIgnoreCase("television") || config.isSAPhoneServlet();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(config.getConnectTimeOut());
            conn.setReadTimeout(config.getReadTimeOut());
            conn.setDoOutput(true);
			conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.connect();
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            // The body is the signature pair first, then the common parameters, then retext, which
            // holds the URL-encoded query text.
            String post = buildSignedParams(config.getTerminalType(), config.getDeviceId());
            post = post + "&" + buildCommonParams() + "&retext=" + URLEncoder.encode(content, "UTF-8");
            logDebug("requestSemantic--content: "+post);
            if(encrypt){
                try {
                    // If encryption throws, the exception is swallowed and the plain body built
                    // above is sent unchanged.
                    post = AesCipher.encrypt(post, config.isSAPhoneServlet() ? "phonespeech20190128" : "20180404");
                    post  = URLEncoder.encode(post,"utf-8");
                    // The encrypted body is sent as two fields, p with the ciphertext and k with
                    // the key label.
                    post = "p="+post+"&k="+(config.isSAPhoneServlet() ? "phonespeech20190128" : "20180404");
                    logDebug("requestSemantic--content--encrypt: "+post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            osw.write(post);
            osw.flush();
            osw.close();
            conn.connect();
            // getResponseCode waits for the server's reply. For a status of 400 or above,
            // getInputStream below throws an IOException, which the catch block handles.
            Log.d("hispeech_SemanticUtils", "requestSemantic--HTTP ResponseCode = " + conn.getResponseCode());
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String temp = null;
            // readLine drops line terminators, so a reply spread over several lines is joined
            // without any separators.
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            br.close();
            String response = sb.toString();
            // For an encrypted exchange, the body is AES-decrypted with the same key and then
            // passed through InflateUtil.decodeAndInflate.
            return encrypt ? InflateUtil.decodeAndInflate(AesCipher.decrypt(response, config.isSAPhoneServlet() ? "phonespeech20190128" : "20180404")) : response;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures that happen after a cancel are not reported to the listener.
            if(!cancelled){
            	 if (listener != null) {
                     listener.onException(e);
                 }
            }
        }
        // This line is reached only after an exception was caught above.
        return null;
    }

    /**
     * 计算字符串md5;
     *
     * @param msg 待计算md5的字符串
     * @return 小写的md5字符串；如果有异常发生，返回null
     */
    private String md5Hex(String msg) {
        // 用来将字节转换成16进制表示的字符
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset.
            byte[] source = msg.getBytes();
            MessageDigest mdi = MessageDigest.getInstance("MD5");
            mdi.update(source);
            byte[] digest = mdi.digest();
            char str[] = new char[16 * 2];
            int j = 0;
            // The 16 digest bytes become 32 lowercase hex characters, high nibble first.
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                // The & 0xf is needed because b is sign-extended to an int before the shift. For
                // example, byte 0xA3 becomes 0xFFFFFFA3, and >>> 4 gives 0x0FFFFFFA, so without
                // the mask the index would be far out of range; with it, the index is 0xA, giving
                // 'a'.
                str[j++] = hexDigits[b >>> 4 & 0xf];
                str[j++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Print log if logging is enabled
     *
     * @param msg msg
     */
    private void logDebug(String msg) {
        // Reads the config field, so config must be non-null whenever this is called.
        if (config.isLog()) {
            Log.d("hispeech_SemanticUtils", msg);
        }
    }

    /**
     * 将设备列表上报服务器
     *
     * @param devs   待上传的设备列表
     * @param config 配置参数对象
     * @return 请求成功返回0，否则返回-1
     */
    protected int reportDevices(String devs, SemanticConfig config) {
        // Runs on the caller's thread, and it replaces the shared config that later queued
        // requests will use.
        if (config != null && devs != null) {
            this.config = config;
            String content = "";
            try {
                // If either step throws, the upload still goes ahead with whatever content holds
                // at that point.
                content = AesCipher.encrypt(devs, "");
                content = URLEncoder.encode(content,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            logDebug("reportDevices---devs: "+content);
            // Parameters are appended straight onto the returned address with no separator added
            // here, and the terminal type is always sent as "mobilephone". If the address lookup
            // returned null, the URL starts with "null" and the method returns -1.
            String asr_addr = getServletUrl("devicesupload") + "terminaltype=" + "mobilephone" + "&deviceid=" + config.getDeviceId();
            // This signature is MD5 of the device ID plus a fixed suffix. It does not go through
            // buildSignedParams.
            asr_addr = asr_addr + "&rekey=" + md5Hex(config.getDeviceId() + "<SIGNING_SALT>");
            logDebug("reportDevices---asrAddr: "+asr_addr);
            URL url = null;
            try {
                url = new URL(asr_addr);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return -1;
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(config.getConnectTimeOut());
                conn.setReadTimeout(config.getReadTimeOut());
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setUseCaches(false);
                conn.connect();

                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                osw.write("devicelist=" + content);
                osw.flush();
                osw.close();
                Log.d("hispeech_SemanticUtils", "reportDevices--HTTP ResponseCode = " + conn.getResponseCode());
                // Only status 200 exactly counts as success; any other status, including other 2xx
                // codes, gives -1.
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : -1;

            } catch (IOException e) {
                // conn is still null if openConnection threw; the resulting exception is caught by
                // the inner catch.
                try {
                    Log.d("hispeech_SemanticUtils", "reportDevices--HTTP ResponseCode = " + conn.getResponseCode());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                return -1;
            }finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            // A null list or config returns -1 without any network access.
            Log.e("hispeech_SemanticUtils", "reportDevices, bad params!");
            return -1;
        }
    }

    /**
     * 请求tips字符串，仅支持智能家居APP
     *
     * @param para 配置参数对象
     * @return tips字符串，请求失败，返回null
     */
    protected String getTips(SemanticConfig para) {
        // Blocking call that works only for the "smarthomeapp" terminal type. It always encrypts
        // the request with a fixed key and returns the reply text without decrypting it.
        if (para == null) {
            Log.e("hispeech_SemanticUtils", "getTipsServlet bad param!");
            return null;
        }
        // The shared config is replaced even when the terminal type is then rejected.
        config = para;
        if (config.getTerminalType().equalsIgnoreCase("smarthomeapp")) {
            URL url = null;
			try {
				url = new URL(getServletUrl("tips"));
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				if (listener != null) {
					listener.onException(e1);
				}
				 return null;
			}
            logDebug("getTipsServlet--url = "+url);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(config.getConnectTimeOut());
                conn.setReadTimeout(config.getReadTimeOut());
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setUseCaches(false);
                conn.connect();
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                // Since the type here is always "smarthomeapp", the signature takes the
                // getTvMode/getAccessKey branch.
                String post = buildSignedParams(config.getTerminalType(), config.getDeviceId());
                // The body carries only the signature and the device ID, without the common
                // parameters.
                post = post + "&deviceid=" + config.getDeviceId();
                logDebug("getTipsServlet--content: "+post);
                try {
                    post = AesCipher.encrypt(post, "20180404");
                    post  = URLEncoder.encode(post,"utf-8");
                    post = "p="+post+"&k=20180404";
                    logDebug("getTipsServlet--content--encrypted: "+post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                osw.write(post);
                osw.flush();
                osw.close();
                conn.connect();
                Log.d("hispeech_SemanticUtils", "getTipsServlet--HTTP ResponseCode = " + conn.getResponseCode());
                StringBuffer sb = new StringBuffer();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                br.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the address failure above, connection and I/O failures here do not notify
                // the listener.
                return null;
            }
        } else {
            Log.e("hispeech_SemanticUtils", "TerminalType reject!");
        }
        return null;
    }

  
    /**
     * 拼接配置参数，用于HTTP发送
     * @return 配置参数字符串
     */
    protected String buildCommonParams() {
    	// Values are appended without URL encoding, and any null getter result appears as the text
    	// "null".
    	StringBuilder sb = new StringBuilder();
        sb.append("hisappversion=").append(config.getHisAppVersion());
        sb.append("&");
        sb.append("license").append("=").append(config.getVodLicense());
        sb.append("&");
        // When isSAPhoneServlet is true, the configured feature code is replaced by this fixed
        // value.
        sb.append("tvfeaturecode").append("=").append(config.isSAPhoneServlet() ? "861003000mobilephone0100" : config.getTvFeatureCode());
        sb.append("&");
        sb.append("coreversion").append("=").append(config.getCoreVersion());
        sb.append("&");
        sb.append("mictype").append("=").append(config.getMicType());
        sb.append("&");
        sb.append("terminaltype").append("=").append(config.getTerminalType());
        sb.append("&");
        sb.append("devicetype").append("=").append(config.getDeviceType());
        sb.append("&");
        sb.append("tvtype").append("=").append(config.getTvType());
        sb.append("&");
        sb.append("tvversion").append("=").append(config.getTvVersion());
        sb.append("&");
        sb.append("shomeappinstalled").append("=").append(config.isSmartHomeInstalled());
        sb.append("&");
        sb.append("ismenuon").append("=").append(config.isMenuOn() ? "1" : "0");
        sb.append("&");
        sb.append("tvdemover").append("=").append(config.getTvdemover());
        sb.append("&");
        sb.append("vidaaidever").append("=").append(config.getVidaaidever());
        sb.append("&");
        sb.append("tvsystemversion").append("=").append(config.getTvsystemversion());
        sb.append("&");
        sb.append("storeversioncode").append("=").append(config.getStoreversioncode());
        sb.append("&");
        sb.append("requestversion").append("=").append(config.getRequestversion());
        sb.append("&");
        sb.append("shomeswitch").append("=").append(config.getShomeswitch());
        // The token is inserted without a name, so whatever it returns forms its own segment
        // between ampersands.
        sb.append("&").append(config.getHiMarketToken());
        // The same area value is sent twice, once as tvarea and once as area.
        sb.append("&"+"tvarea").append("=").append(config.getArea());
        sb.append("&");
        sb.append("area").append("=").append(config.getArea());
        sb.append("&");
        sb.append("deviceid").append("=").append(config.getDeviceId());
        sb.append("&");
        sb.append("customerid").append("=").append(config.getCustomerID());
        sb.append("&");
        sb.append("voiceid").append("=").append(config.getVoiceID());
        sb.append("&");
        sb.append("prodability").append("=").append(config.getProdAbility());
        sb.append("&");
        sb.append("frontscene").append("=").append(config.getFrontScene());
        sb.append("&");
        sb.append("serialnumber").append("=").append(config.getSerialnumber());
        return sb.toString();
    }

  

    /**
     * 用于取消正在进行的请求
     */
    protected void cancel() {
        // Nothing interrupts a connection already in progress. The flag is checked only before the
        // request, after it returns, and when a failure is caught.
        cancelled = true;
    }

    /**
     * 启动请求
     */
    protected void start(String query, SemanticRecognizer.RecognizerListener listener, SemanticConfig config) {
        // Resetting the flag keeps an earlier cancel from discarding this request. Because the
        // flag is static, this also clears a cancel made on another instance.
        cancelled = false;
        this.query = query;
        this.listener = listener;
        this.config = config;
        // The same task object is queued every time, so each run reads whatever values the fields
        // hold when it runs.
        executor.execute(requestThread);
    }

    /**
     * 用于回收语义请求器
     */
    protected void release() {
        // Cancelling first makes any tasks still queued return early. shutdown lets already
        // submitted tasks run, but none are accepted after it.
        cancel();
        listener = null;
        config = null;
        requestThread = null;
        executor.shutdown();
        // After this, start and release must not be called again on this instance.
        executor = null;
    }

}
