/*
 * Defines request header names and fixed values, plus a plain holder for four per-request values:
 * app version, magic version, scene and trace id. Only X_BRADN has a constant value here, HIHONOR.
 * The values of the other four headers live in the fields, which stay null until set.
 */
package com.hihonor.parentcontrol.parent.datastructure;

/**
 * 请求头需要携带的字段
 *
 */
public class Header {
    /**
     * 品牌请求头字段
     */
    public static final String X_BRADN = "x-brand";

    /**
     * X_BRADN 内的值
     */
    public static final String HIHONOR = "hihonor";

    /**
     * 请求关联id
     */
    public static final String HEADER_TRACE_ID = "traceId";

    /**
     * magic版本号
     */
    public static final String HEADER_MAGIC_VERSION = "magicVersion";

    /**
     * 软件包版本号
     */
    public static final String HEADER_APP_VERSION = "appVersion";

    /**
     * 场景值
     */
    public static final String HEADER_SCENE = "scene";

    /**
     * 通用push请求
     */
    public static final String SCENE_NAME_COMMON_PUSH = "commonPush";

    /**
     * 注册
     */
    public static final String SCENE_NAME_REGIST = "regist";

    /**
     * 绑定
     */
    public static final String SCENE_NAME_BIND = "bind";

    /**
     * 远程控制
     */
    public static final String SCENE_NAME_REMOTE_CONTROL = "remoteControl";

    /**
     * 获取位置
     */
    public static final String SCENE_NAME_LOCATION = "location";

    /**
     * 获取二维码
     */
    public static final String SCENE_NAME_QR_CODE = "qrCode";

    private String mAppVersion;

    private String mMagicVersion;

    /**
     * setScene accepts any string; the SCENE_NAME_ constants are the scene values defined in this
     * class, one per request kind.
     */
    private String mScene;

    private String mTraceId;

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getMagicVersion() {
        return mMagicVersion;
    }

    public String getScene() {
        return mScene;
    }

    public String getTraceId() {
        return mTraceId;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setMagicVersion(String magicVersion) {
        mMagicVersion = magicVersion;
    }

    public void setScene(String scene) {
        mScene = scene;
    }

    public void setTraceId(String traceId) {
        mTraceId = traceId;
    }
}
