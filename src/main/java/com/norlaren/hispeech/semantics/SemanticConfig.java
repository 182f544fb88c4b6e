/*
 * Plain mutable holder of the settings a semantic request needs; callers fill it and pass it to
 * SemanticRecognizer's start, reportDevices and getTips. No setter checks or converts its
 * argument, and nothing is synchronized. So null, empty and out-of-range values are stored as
 * given, and any check is left to the code that reads the config.
 */
package com.norlaren.hispeech.semantics;

/**
 * 请求语义所需的配置参数，由调用者填写
 */
public class SemanticConfig {

    /**
     * False until set, like smartHomeInstalled, menuOn and log. Only netChoice, terminalType and
     * the two timeouts start with non-null or non-zero defaults.
     */
    private boolean saPhoneServlet;
    /**
     * Defaults to "release". Nothing here limits it to particular values.
     */
    private String netChoice = "release";
    /**
     * Defaults to "television". The tests show that the value reaches the server:
     * SemanticServerStub echoes it back as terminaltype. They also show that getTips returns null
     * for "television" but answers for "smarthomeapp".
     */
    private String terminalType = "television";
    /**
     * Both timeouts default to 5000 and accept any int, including zero or negative values.
     */
    private int connectTimeOut = 5000;
    private int readTimeOut = 5000;
    /**
     * Null until set. In the tests it is sent as deviceid, which the stub uses in its rekey check
     * and echoes in the tips text "tips for dev-1".
     */
    private String deviceId;
    private boolean log;
    /**
     * This and the remaining String fields start null. This class does not require any of them;
     * whether a request needs them is decided by the code that reads the config.
     */
    private String hisAppVersion;
    private String vodLicense;
    private String tvFeatureCode;
    private String coreVersion;
    private String micType;
    private String deviceType;
    private String tvType;
    private String tvVersion;
    private boolean smartHomeInstalled;
    private boolean menuOn;
    private String tvdemover;
    private String vidaaidever;
    private String tvsystemversion;
    private String storeversioncode;
    private String requestversion;
    private String shomeswitch;
    private String hiMarketToken;
    private String area;
    private String customerID;
    private String voiceID;
    private String prodAbility;
    private String frontScene;
    private String serialnumber;

    public boolean isSAPhoneServlet() {
        return saPhoneServlet;
    }

    /**
     * Like every setter here, it stores the value exactly as given, with no trimming or
     * validation.
     */
    public void setSAPhoneServlet(boolean saPhoneServlet) {
        this.saPhoneServlet = saPhoneServlet;
    }

    public String getNetChoice() {
        return netChoice;
    }

    public void setNetChoice(String netChoice) {
        this.netChoice = netChoice;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * No lower bound is enforced, so a value of 0 or below is passed on unchanged.
     */
    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public String getHisAppVersion() {
        return hisAppVersion;
    }

    public void setHisAppVersion(String hisAppVersion) {
        this.hisAppVersion = hisAppVersion;
    }

    public String getVodLicense() {
        return vodLicense;
    }

    public void setVodLicense(String vodLicense) {
        this.vodLicense = vodLicense;
    }

    public String getTvFeatureCode() {
        return tvFeatureCode;
    }

    public void setTvFeatureCode(String tvFeatureCode) {
        this.tvFeatureCode = tvFeatureCode;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public String getMicType() {
        return micType;
    }

    public void setMicType(String micType) {
        this.micType = micType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTvType() {
        return tvType;
    }

    public void setTvType(String tvType) {
        this.tvType = tvType;
    }

    public String getTvVersion() {
        return tvVersion;
    }

    public void setTvVersion(String tvVersion) {
        this.tvVersion = tvVersion;
    }

    public boolean isSmartHomeInstalled() {
        return smartHomeInstalled;
    }

    public void setSmartHomeInstalled(boolean smartHomeInstalled) {
        this.smartHomeInstalled = smartHomeInstalled;
    }

    public boolean isMenuOn() {
        return menuOn;
    }

    public void setMenuOn(boolean menuOn) {
        this.menuOn = menuOn;
    }

    public String getTvdemover() {
        return tvdemover;
    }

    public void setTvdemover(String tvdemover) {
        this.tvdemover = tvdemover;
    }

    public String getVidaaidever() {
        return vidaaidever;
    }

    public void setVidaaidever(String vidaaidever) {
        this.vidaaidever = vidaaidever;
    }

    public String getTvsystemversion() {
        return tvsystemversion;
    }

    public void setTvsystemversion(String tvsystemversion) {
        this.tvsystemversion = tvsystemversion;
    }

    public String getStoreversioncode() {
        return storeversioncode;
    }

    public void setStoreversioncode(String storeversioncode) {
        this.storeversioncode = storeversioncode;
    }

    public String getRequestversion() {
        return requestversion;
    }

    public void setRequestversion(String requestversion) {
        this.requestversion = requestversion;
    }

    public String getShomeswitch() {
        return shomeswitch;
    }

    public void setShomeswitch(String shomeswitch) {
        this.shomeswitch = shomeswitch;
    }

    public String getHiMarketToken() {
        return hiMarketToken;
    }

    public void setHiMarketToken(String hiMarketToken) {
        this.hiMarketToken = hiMarketToken;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getVoiceID() {
        return voiceID;
    }

    public void setVoiceID(String voiceID) {
        this.voiceID = voiceID;
    }

    public String getProdAbility() {
        return prodAbility;
    }

    public void setProdAbility(String prodAbility) {
        this.prodAbility = prodAbility;
    }

    public String getFrontScene() {
        return frontScene;
    }

    public void setFrontScene(String frontScene) {
        this.frontScene = frontScene;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }
}
