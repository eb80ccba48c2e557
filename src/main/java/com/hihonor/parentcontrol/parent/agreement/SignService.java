/*
 * Keeps a user's agreement state in a local database through SignRecordRepository and reports it
 * to a server. checkSign and checkUnSign are the entry points: each looks up local records and, if
 * none of the relevant kind exist, builds one record for agreement type 10044 with the current
 * locale tag. A background task then updates the database and, if the user id is non-empty and a
 * network is connected, posts the records as JSON through SignHttpRequest. Each record's upload
 * result is then written back to the database.
 */
package com.hihonor.parentcontrol.parent.agreement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.utils.BackgroundTaskUtils;
import com.hihonor.parentcontrol.parent.utils.LocaleUtils;
import com.hihonor.parentcontrol.parent.state.ParentState;
import com.hihonor.parentcontrol.parent.sign.SignRecord;
import com.hihonor.parentcontrol.parent.request.SignHttpRequest;
import com.hihonor.parentcontrol.parent.response.BaseResponse;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟服务器进行交互来进行签约和解约.
 */
public class SignService {

    /**
     * One repository shared by every call, since the class is a singleton.
     */
    private SignRecordRepository repository = new SignRecordRepository();

    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, i.e. on the first
     * getInstance call.
     */
    private static class SignServiceHolder {
        private static SignService INSTANCE = new SignService();
    }

    private SignService() {
    }

    /**
     * getInstance.
     *
     * @return SignService
     */
    public static synchronized SignService getInstance() {
        return SignServiceHolder.INSTANCE;
    }

    /**
     * Treats null and empty alike and logs, so callers can return early on either.
     */
    private boolean isEmptyRecords(List<?> records) {
        boolean isEmpty = records == null || records.isEmpty();
        if (isEmpty) {
            Logger2.debug("AgreeServiceImpl", "signRecords null or signRecords empty.");
        }
        return isEmpty;
    }

    /*
     * 构建请求体：{"signInfo": [{"agrType", "country", "language", "isAgree", "branchId"}, ...]}
     */
    private String buildSignRequest(List<SignRecord> signRecords) {
        if (isEmptyRecords(signRecords)) {
            Logger2.debug("AgreeServiceImpl", "in the buildSignRequest the signRecords is empty");
            return null;
        }
        // Each record is first copied into a ParentState, whose getters supply the JSON fields:
        // status to agrType, title to country, summary to language, enabled to isAgree, level to
        // branchId.
        JSONArray array = new JSONArray();
        List<ParentState> parentStates = new ArrayList<>(0);
        for (SignRecord mySignInfo : signRecords) {
            ParentState state = new ParentState();
            state.copyFrom(mySignInfo);
            parentStates.add(state);
        }
        for (ParentState signInfo : parentStates) {
            JSONObject obj = new JSONObject();
            try {
                // If a put throws, the remaining keys are skipped but the partly filled object is
                // still appended.
                obj.put("agrType", signInfo.getStatus());
                obj.put("country", signInfo.getTitle());
                obj.put("language", signInfo.getSummary());
                obj.put("isAgree", signInfo.isEnabled());
                obj.put("branchId", signInfo.getLevel());
            } catch (JSONException e) {
                Logger2.error("AgreeServiceImpl", "buildSignRequest error : " + e);
            }
            array.put(obj);
        }
        JSONObject root = new JSONObject();
        try {
            root.put("signInfo", array);
        } catch (JSONException e) {
            Logger2.error("AgreeServiceImpl", "buildSignRequest error : " + e);
        }
        // One record gives a string of the form
        // {"signInfo":[{"agrType":..,"country":..,"language":..,"isAgree":..,"branchId":..}]}.
        return root.toString();
    }

    private List<SignRecord> getAgreedRecords(Context context, String userId) {
        if (userId == null) {
            Logger2.debug("AgreeServiceImpl", "in the getAgreedSignRecordByUserId the userId is null");
            // A null id is replaced by "" so the database query always receives a non-null id.
            userId = "";
        }
        return repository.getSignedRecords(context, userId);
    }

    public static boolean isValidUserId(String userId) {
        // True for any non-null, non-empty id; a whitespace-only id counts as valid.
        return userId != null && !"".equals(userId);
    }

    private List<SignRecord> getUnAgreedRecords(Context context, String userId) {
        if (userId == null) {
            Logger2.debug("AgreeServiceImpl", "in the getUnAgreedSignRecordByUserId the userId is null");
            userId = "";
        }
        return repository.getUnsignedRecords(context, userId);
    }

    /**
     * Every record gets the same userId and the current time; empty or null input returns an empty
     * list, never null.
     */
    private List<SignRecord> toSignRecords(List<ParentState> signInfo, String userId) {
        List<SignRecord> signRecords = new ArrayList<>(0);
        if (isEmptyRecords(signInfo)) {
            return signRecords;
        }
        for (ParentState state : signInfo) {
            SignRecord record = new SignRecord();
            record.copyFrom(state);
            record.setUserId(userId);
            record.setSignTime(System.currentTimeMillis());
            signRecords.add(record);
        }
        return signRecords;
    }

    /**
     * 设置签约信息.
     *
     * @param state : 协议类型
     * @param isEnable : true-表示同意 false-表示不同意
     * @return 签约的信息
     */
    private ParentState buildSignInfo(int state, boolean isEnable) {
        // Only enabled, status and summary are set here; summary holds the locale tag that
        // buildSignRequest later sends as language.
        ParentState parentState = new ParentState();
        parentState.setEnabled(isEnable);
        parentState.setStatus(state);
        // 签约的语言版本
        parentState.setSummary(LocaleUtils.getLocaleTag());
        return parentState;
    }

    /**
     * 执行签约操作.
     *
     * @param token : access token
     * @param context : 上下文
     * @param userId : 用户的id
     */
    private void sign(final String token, final Context context, final String userId) {
        // 构建签约的信息
        ParentState myInfo = buildSignInfo(10044, true);
        // A single-element list, so toSignRecords yields exactly one record.
        List<ParentState> signInfos = new ArrayList<>(0);
        signInfos.add(myInfo);
        // 将签约的信息转换成签约的信息记录实体
        final List<SignRecord> records = getInstance().toSignRecords(signInfos, userId);
        // 判断是否为空
        if (isEmptyRecords(records)) {
            Logger2.info("AgreeServiceImpl", "in the sign method the signRecords is empty");
            return;
        }
        // 运行子线程
        BackgroundTaskUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // 获取未签约的信息
                List<SignRecord> unSignRecords = getUnAgreedRecords(context, userId);
                // Existing unsigned rows are flipped to agreed and updated in place (state 1);
                // otherwise the new record is inserted (state 0).
                if (unSignRecords != null && unSignRecords.size() > 0) {
                    Logger2.info("AgreeServiceImpl", "in the sign method the unSignRecords.size() >0");
                    // 设置签约的信息
                    repository.applySignState(context, unSignRecords, 1);
                } else {
                    Logger2.info("AgreeServiceImpl", "in the sign method the unSignRecords.size() =0");
                    repository.applySignState(context, records, 0);
                }
                // 获取用户签约的ID
                final String userId = records.get(0).getUserId();
                // 获取签约的信息集合
                List<SignRecord> signRec = repository.getSignedRecords(context, userId);
                if (TextUtils.isEmpty(userId)) {
                    Logger2.info("AgreeServiceImpl", "in the sign method the userId is empty");
                    return;
                }
                // 判断当前网络
                if (!NetworkUtil.isNetworkConnected(context)) {
                    Logger2.info("AgreeServiceImpl", "in the sign method the network not connect");
                    return;
                }
                // 执行签约的操作信息
                doRemoteSign(token, signRec, context);
            }
        });
    }

    /**
     * 执行解约的操作.
     *
     * @param token : access token
     * @param context : 上下文
     * @param userId : 用户的ID
     */
    private void unsign(final String token, final Context context, String userId) {
        // 构建签约的信息
        ParentState myInfo = buildSignInfo(10044, false);
        List<ParentState> signInfos = new ArrayList<>(0);
        signInfos.add(myInfo);
        // 获取将要签约的信息参数记录
        final List<SignRecord> signRecords = getInstance().toSignRecords(signInfos, userId);
        if (isEmptyRecords(signRecords)) {
            Logger2.debug("AgreeServiceImpl", "in the unsign method the signRecords is empty");
            return;
        }
        // Of these records only the first one's userId is read below; the upload uses the rows
        // fetched from the database.
        for (SignRecord signRecord : signRecords) {
            signRecord.setAgreed(false);
        }
        BackgroundTaskUtils.runInBackground(new Runnable() {
            public void run() {
                // 获取已签约的信息记录
                List<SignRecord> signRecs = repository.getSignedRecords(context, userId);
                if (signRecs != null && signRecs.size() > 0) {
                    // 更新本地数据库的值，标志为未签约
                    repository.markUnsigned(context, signRecs);
                }
                // 判断是否为空
                if (TextUtils.isEmpty(signRecords.get(0).getUserId())) {
                    Logger2.info("AgreeServiceImpl", "in the unsign method the userId is empty");
                    return;
                }
                // 判断网络是否有效
                if (!NetworkUtil.isNetworkConnected(context)) {
                    Logger2.info("AgreeServiceImpl", "in the unsign method the netword is not connect");
                    return;
                }
                // 执行解约请求
                doRemoteUnSign(token, signRecs, context);
            }
        });
    }

    /**
     * 统一签约和解约的入口.
     *
     * @param token : access token
     * @param context : 上下文
     * @param userId : 用户的ID
     */
    public void checkSign(String token, Context context, String userId) {
        // 获取已签约的信息
        List<SignRecord> signRecords = getAgreedRecords(context, userId);
        // Any agreed row means the user is already signed, so nothing is done.
        if (signRecords != null && signRecords.size() > 0) {
            Logger2.debug("AgreeServiceImpl", "in the checkSign the signRecords is empty");
            return;
        }
        sign(token, context, userId);
    }

    /**
     * checkUnSign.
     *
     * @param token access token.
     * @param context context.
     * @param userId userId.
     */
    public void checkUnSign(String token, Context context, String userId) {
        List<SignRecord> signRecords = getUnAgreedRecords(context, userId);
        // Any unagreed row means unsign is skipped; only when none exist is an unsign attempted.
        if (signRecords != null && signRecords.size() > 0) {
            Logger2.debug("AgreeServiceImpl", "in the checkUnSign the signRecords is empty");
        } else {
            unsign(token, context, userId);

        }
    }

    /**
     * Returns early on an empty list before building any request.
     */
    private void doRemoteSign(String token, final List<SignRecord> signRecords, final Context context) {
        if (isEmptyRecords(signRecords)) {
            Logger2.debug("AgreeServiceImpl", "in the doRemoteSign signRecords is empty");
            return;
        }
        doRemoteSignWithToken(token, signRecords, context);
    }

    private void doRemoteUnSign(String token, final List<SignRecord> signRecords, final Context context) {
        if (isEmptyRecords(signRecords)) {
            Logger2.debug("AgreeServiceImpl", "doRemoteUnSign the signRecords is Empty return");
            return;
        }
        doRemoteUnSignWithToken(token, signRecords, context);
    }

    private void doRemoteSignWithToken(String token, List<SignRecord> signRecords, Context context) {
        if (signRecords == null || signRecords.isEmpty()) {
            Logger2.debug("AgreeServiceImpl", "in the doRemoteSignAfterGetAT signRecords is empty");
            return;
        }
        // 设置签约请求参数
        Bundle bundle = new Bundle();
        // The sign path URL-encodes the token, e.g. "a+b" becomes "a%2Bb"; the unsign path sends
        // it unchanged.
        bundle.putString("extra_request", buildSignRequest(signRecords));
        bundle.putString("extra_access_token", encodeToken(token));
        // 发送网络请求
        SignHttpRequest request = new SignHttpRequest(context, bundle);
        // execute returns the response directly, so this runs on the calling background thread and
        // waits for the server.
        BaseResponse result = request.execute();
        // 判断返回的信息
        if (result != null && result.isSuccess()) {
            // 签约成功
            for (SignRecord mySignInfo : signRecords) {
                mySignInfo.setUploadResult(true);
            }
            // 更新数据
            repository.updateSignRecords(context, signRecords);
            Logger2.debug("AgreeServiceImpl", "in the doRemoteSignAfterGetAT method sign success");
        } else {
            // 签约失败
            for (SignRecord mySignInfo : signRecords) {
                mySignInfo.setUploadResult(false);
            }
            repository.updateSignRecords(context, signRecords);
            Logger2.debug("AgreeServiceImpl", "in the doRemoteSignAfterGetAT method sign failed");
        }
    }

    private void doRemoteUnSignWithToken(String token, List<SignRecord> signRecords, Context context) {
        // 设置签约的网络参数
        Bundle bundle = new Bundle();
        bundle.putString("extra_request", buildSignRequest(signRecords));
        bundle.putString("extra_access_token", token);

        // 执行网络请求
        SignHttpRequest request = new SignHttpRequest(context, bundle);
        BaseResponse result = request.execute();
        // On success every record is flagged uploaded and saved; otherwise each is flagged not
        // uploaded and saved.
        if (result.isSuccess()) {
            for (SignRecord mySignInfo : signRecords) {
                mySignInfo.setUploadResult(true);
            }
            // 更新数据
            repository.updateSignRecords(context, signRecords);
            Logger2.debug("AgreeServiceImpl", "in the doRemoteUnSignAfterGetAT method unsign success");
        } else {
            for (SignRecord mySignInfo : signRecords) {
                mySignInfo.setUploadResult(false);
            }
            // 更新数据
            repository.updateSignRecords(context, signRecords);
            Logger2.debug("AgreeServiceImpl", "in the doRemoteUnSignAfterGetAT method unsign failed");
        }
    }

    /**
     * Form-style UTF-8 encoding: a space becomes '+', '/' becomes "%2F".
     */
    private static String encodeToken(String token) {
        try {
            return URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.debug("AgreeServiceImpl", "in the encode method the exception is " + e.getMessage());
            return "Issue while encoding" + e.getMessage();
        }
    }
}
