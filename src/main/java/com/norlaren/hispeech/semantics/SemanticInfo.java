/*
 * Builds semantic server URLs from three parts: a base address read from a system property, so
 * tests can point it at SemanticServerStub, then a release or test segment, then one of six paths.
 * It also supplies fixed strings used for signing requests.
 */
package com.norlaren.hispeech.semantics;

/**
 * 语义服务器的地址和签名用的字符串
 */
public class SemanticInfo {

    /**
     * 系统属性：语义服务器的基地址，默认为本机
     */
    public static final String SERVER_PROPERTY = "hispeech.semantics.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080";

    /**
     * 依次为：电视语义、mobilephone和galamicsh语义、设备列表上报、智能家居APP语义、tips、SA手机语义
     */
    private static final String[] PATHS = {"/semantics", "/phonesemantics", "/devicesupload?",
            "/smarthomeapp", "/tips", "/saphone"};

    /**
     * @param n 1到12，奇数为发布服务器，偶数为测试服务器
     * @return 语义服务器地址
     */
    public static String getSemanticsUrl(int n) {
        // Example: n=5 is odd, so it gets "/release", and (5-1)/2 = 2 picks "/devicesupload?"; n=6
        // gives the same path under "/test". n=0 does not throw, because (0-1)/2 truncates to 0,
        // giving /test/semantics. n=13 or any negative n throws ArrayIndexOutOfBoundsException.
        // The property is read on every call, so changing it takes effect at once.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + (n % 2 == 1 ? "/release" : "/test") + PATHS[(n - 1) / 2];
    }

    public static String getTvMode() {
        return "television";
    }

    public static String getAccessKey() {
        return "tv-access-key";
    }

    public static String getTvModeGalamic() {
        return "galamic";
    }

    public static String getAccessKeySmartHome() {
        return "smarthome-access-key";
    }

    /**
     * @return 签名参数的名字
     */
    public static String getReKey() {
        return "rekey";
    }
}
