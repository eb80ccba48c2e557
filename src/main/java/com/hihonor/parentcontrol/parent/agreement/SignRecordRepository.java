package com.hihonor.parentcontrol.parent.agreement;

import android.content.Context;

import com.hihonor.parentcontrol.parent.utils.SignRecordDbUtil;
import com.hihonor.parentcontrol.parent.sign.SignRecord;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * 签约和解约的逻辑.
 */
public class SignRecordRepository {

    /**
     * 将签约的信息保存到数据库中.
     *
     * @param context context
     * @param signInfos : 签约的信息
     */
    private void saveRecords(Context context, List<SignRecord> signInfos) {
        // A null or empty list does nothing apart from the debug log.
        if (signInfos == null || signInfos.isEmpty()) {
            Logger2.debug("AgreeRepo", "in the saveRecords method the signInfos is empty");
            return;
        }
        for (SignRecord signInfo : signInfos) {
            // 将签约的信息保存到数据库中
            SignRecordDbUtil.insertRecord(context, signInfo);
        }
    }

    /**
     * 设置签约的状态，0-表示未签，1-表示已经签约.
     *
     * @param context context
     * @param signInfos : 签约的信息
     * @param signState : 标志，是否已经签了， 0 表示未签，1 表示以前预置的
     */
    public void applySignState(Context context, List<SignRecord> signInfos, int signState) {
        // A null context or a null list leaves the database untouched.
        if (context == null) {
            return;
        }
        if (signInfos == null) {
            return;
        }
        // Only 1 marks every record agreed and updates existing rows. Any other value, not only 0,
        // inserts the records as new rows exactly as given.
        if (signState == 1) {
            for (SignRecord signInfo : signInfos) {
                // 标记为已签约
                signInfo.setAgreed(true);
            }
            // 更新数据库中签约的信息
            updateSignRecords(context, signInfos);
        } else {
            // 否则保存到本地
            saveRecords(context, signInfos);
        }
    }

    /**
     * 设置已经未签约了.
     *
     * @param context context
     * @param signRecords : 签约的信息
     */
    public void markUnsigned(Context context, List<SignRecord> signRecords) {
        // Null or empty input is ignored. Otherwise the agreed flag is cleared on the passed
        // objects themselves before they are written.
        if (signRecords != null && signRecords.size() > 0) {
            for (SignRecord record : signRecords) {
                record.setAgreed(false);
            }
            updateSignRecords(context, signRecords);
        }
    }

    /**
     * getSignedRecords.
     *
     * @param context context
     * @param userId userId
     * @return List<SignRecord>
     */
    public List<SignRecord> getSignedRecords(Context context, String userId) {
        // true selects the agreed records for this user, and false selects the unagreed ones.
        return SignRecordDbUtil.queryRecords(context, userId, true);
    }

    /**
     * getUnsignedRecords.
     *
     * @param context context
     * @param userId userId
     * @return List<SignRecord>
     */
    public List<SignRecord> getUnsignedRecords(Context context, String userId) {
        return SignRecordDbUtil.queryRecords(context, userId, false);
    }

    /**
     * 更新签约的信息.
     *
     * @param context context
     * @param signInfos : 签约的信息
     */
    public void updateSignRecords(Context context, List<SignRecord> signInfos) {
        // Each record is updated with its own call, in list order.
        if (signInfos == null || signInfos.isEmpty()) {
            Logger2.debug("AgreeRepo", "in the updateSignRecords method the signInfos is empty");
            return;
        }
        // 遍历数组
        for (SignRecord signInfo : signInfos) {
            // 更新数据库中的签约信息
            SignRecordDbUtil.updateRecord(context, signInfo);
        }
    }
}
