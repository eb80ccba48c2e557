/*
 * Holds the timing and connection details of one request: start and end timestamps for each phase
 * (DNS, connect, TLS, request headers and body, response headers and body, the whole call),
 * connection acquire and release times, protocol, IP, bytes received and retry count. Most members
 * are plain getters and setters. A zero timestamp means the phase was never recorded. Some
 * end-time getters replace a missing end with the current wall-clock time, so a phase that is
 * still running reports its duration so far rather than a negative one.
 */
package com.huawei.hms.framework.network.http2adapter.hianalytics;

/**
 * Request Time Information
 * */
public class ReqInfo {
    private String protocol;
    /**
     * dns request time
     * */
    private long dnsStartTime;
    private long dnsEndTime;
    /**
     * socket connection time
     * */
    private long connectStartTime;
    private long connectEndTime;
    /**
     * ssl Establishing Time
     * */
    private long secureConnectStartTime;
    private long secureConnectEndTime;
    /**
     * Start of the whole call. It pairs with reqCallEndTime through getReqCallEndTime, not through
     * a plain getter.
     */
    private long callStartTime;
    private long reqCallEndTime;
    /**
     * These two have no start/end fallback logic; they are returned exactly as set, zero included.
     */
    private long connectionAcquiredTime;
    private long connectionReleasedTime;
    /**
     * Request Header Time
     * */
    private long requestHeadersStartTime;
    private long requestHeadersEndTime;
    /**
     * Request Body time
     * */
    private long requestBodyStartTime;
    private long requestBodyEndTime;
    /**
     * request response Time
     * */
    private long responseHeadersStartTime;
    private long responseHeadersEndTime;
    /**
     * Receive Response Body time
     * */
    private long responseBodyStartTime;
    private long responseBodyEndTime;

    /**
     * Returns the end time t2, but substitutes System.currentTimeMillis() when the phase started
     * (t1 non-zero) and never ended (t2 zero). For example, (1000, 0) gives the current time,
     * (1000, 1500) gives 1500, and (0, 0) stays 0, so an unstarted phase is not given a fake end.
     */
    public long CheckData(long t1, long t2) {
        if ((t1 != 0) && (t2 == 0)) {
            return System.currentTimeMillis();
        }
        return t2;
    }

    public long getByteCount(){
        return byteCount;
    }
    public long getCallStartTime(){
        return callStartTime;
    }
    public long getConnectEndTime(){
        return connectEndTime;
    }
    public long getConnectStartTime(){
        return connectStartTime;
    }
    public long getConnectionAcquiredTime(){
        return connectionAcquiredTime;
    }
    public long getConnectionReleasedTime(){
        return connectionReleasedTime;
    }
    public long getDnsEndTime(){
        return dnsEndTime;
    }
    public long getDnsStartTime(){
        return dnsStartTime;
    }
    public String getIp(){
        return ip;
    }
    public String getProtocol(){
        return protocol;
    }
    /**
     * Uses CheckData, so an unfinished call reports the current time as its end.
     */
    public long getReqCallEndTime(){
        return CheckData(callStartTime, reqCallEndTime);
    }
    /**
     * Uses the same fallback as the call end. requestHeadersEndTime gets no such fallback.
     */
    public long getRequestBodyEndTime(){
        return CheckData(requestBodyStartTime, requestBodyEndTime);
    }
    public long getRequestBodyStartTime(){
        return requestBodyStartTime;
    }
    public long getRequestHeadersEndTime(){
        return requestHeadersEndTime;
    }
    public long getRequestHeadersStartTime(){
        return requestHeadersStartTime;
    }
    /**
     * Unlike CheckData, this does not look at the start time. A zero end is always replaced by the
     * current time, even when responseBodyStartTime is also zero.
     */
    public long getResponseBodyEndTime(){
        if (responseBodyEndTime == 0) {
            return System.currentTimeMillis();
        }
        return responseBodyEndTime;
    }
    public long getResponseBodyStartTime(){
        return responseBodyStartTime;
    }
    public long getResponseHeadersEndTime(){
        return responseHeadersEndTime;
    }
    public long getResponseHeadersStartTime(){
        return responseHeadersStartTime;
    }
    public int getRetryTime(){
        return retryTime;
    }
    public long getSecureConnectEndTime(){
        return secureConnectEndTime;
    }
    public long getSecureConnectStartTime(){
        return secureConnectStartTime;
    }

    /**
     * total number of bytes received
     * */
    private long byteCount;

    /**
     * ip address
     * */
    private String ip;

    /**
     * retry count
     * */
    private int retryTime;


    /**
     * Stored as given. The setter does no accumulation, so the caller supplies the running total.
     */
    public void setByteCount(long byteCount){
        this.byteCount = byteCount;
    }
    public void setCallStartTime(long callStartTime){
        this.callStartTime = callStartTime;
    }
    public void setConnectEndTime(long connectEndTime){
        this.connectEndTime = connectEndTime;
    }
    public void setConnectStartTime(long connectStartTime){
        this.connectStartTime = connectStartTime;
    }
    public void setConnectionAcquiredTime(long connectionAcquiredTime){
        this.connectionAcquiredTime = connectionAcquiredTime;
    }
    public void setConnectionReleasedTime(long connectionReleasedTime){
        this.connectionReleasedTime = connectionReleasedTime;
    }
    public void setDnsEndTime(long dnsEndTime){
        this.dnsEndTime = dnsEndTime;
    }
    public void setDnsStartTime(long dnsStartTime){
        this.dnsStartTime = dnsStartTime;
    }
    public void setIp(String ip){
        this.ip = ip;
    }
    public void setProtocol(String protocol){
        this.protocol = protocol;
    }
    public void setReqCallEndTime(long reqCallEndTime){
        this.reqCallEndTime = reqCallEndTime;
    }
    public void setRequestBodyEndTime(long requestBodyEndTime){
        this.requestBodyEndTime = requestBodyEndTime;
    }
    public void setRequestBodyStartTime(long requestBodyStartTime){
        this.requestBodyStartTime = requestBodyStartTime;
    }
    public void setRequestHeadersEndTime(long requestHeadersEndTime){
        this.requestHeadersEndTime = requestHeadersEndTime;
    }
    public void setRequestHeadersStartTime(long requestHeadersStartTime){
        this.requestHeadersStartTime = requestHeadersStartTime;
    }
    public void setResponseBodyEndTime(long responseBodyEndTime){
        this.responseBodyEndTime = responseBodyEndTime;
    }
    public void setResponseBodyStartTime(long responseBodyStartTime){
        this.responseBodyStartTime = responseBodyStartTime;
    }
    public void setResponseHeadersEndTime(long responseHeadersEndTime){
        this.responseHeadersEndTime = responseHeadersEndTime;
    }
    public void setResponseHeadersStartTime(long responseHeadersStartTime){
        this.responseHeadersStartTime = responseHeadersStartTime;
    }
    /**
     * Overwrites the stored count rather than incrementing it.
     */
    public void setRetryTime(int retryTime){
        this.retryTime = retryTime;
    }
    public void setSecureConnectEndTime(long secureConnectEndTime){
        this.secureConnectEndTime = secureConnectEndTime;
    }
    public void setSecureConnectStartTime(long secureConnectStartTime){
        this.secureConnectStartTime = secureConnectStartTime;
    }


}
