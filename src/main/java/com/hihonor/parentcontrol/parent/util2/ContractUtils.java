/*
 * Stores per-parent contract flags as booleans in shared preferences. Each key is a fixed prefix
 * followed by the parent account id, so every parent has its own set of flags. The setters write
 * the version match, agreement, modified-config, step-in and default-config flags, and
 * resetContractFlags sets all five to false. isNeedShowContractCard combines four of these flags
 * with the rule version of the selected child account to decide whether the contract card is
 * needed.
 */
package com.hihonor.parentcontrol.parent.util2;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * ContractUtils
 *
 */
public class ContractUtils {
    public ContractUtils() {
    }

    /**
     * setVersionMatch
     * <p></>
     * @param versionMatched versionMatched
     */
    public static void setVersionMatch(String currentParentId, boolean versionMatched) {
        Logger2.debug("ContractUtils", "setVersionMatch:" + versionMatched);
        SharedPreferencesUtils.setBooleanValue(AppContextHolder.getAppContext(), getVersionMatchKey(currentParentId), versionMatched);
    }

    /**
     * isVersionMatched
     * <p></>
     * @return boolean
     */
    public static boolean isVersionMatched(String currentParentId) {
        return SharedPreferencesUtils.getBooleanValue(AppContextHolder.getAppContext(), getVersionMatchKey(currentParentId));
    }

    /**
     * 当前感谢声明的版本匹配
     *
     * @return key
     */
    private static String getVersionMatchKey(String currentParentId) {
        // A null parent id still produces a key, "contract_version_matched_null", which every call
        // with null shares; the other key builders behave the same way.
        return "contract_version_matched_" + currentParentId;
    }

    /**
     * isContractAgreed
     * <p></>
     * @return boolean
     */
    public static boolean isContractAgreed(String currentParentId) {
        return SharedPreferencesUtils.getBooleanValue(AppContextHolder.getAppContext(), getContractAgreeKey(currentParentId));
    }

    /**
     * 记录用户是否同意协议
     *
     * @return key
     */
    private static String getContractAgreeKey(String currentParentId) {
        return "contract_agree_" + currentParentId;
    }

    /**
     * isContractModifyConfig
     * <p></>
     * @return boolean
     */
    public static boolean isContractModifyConfig(String currentParentId) {
        return SharedPreferencesUtils.getBooleanValue(AppContextHolder.getAppContext(), getContractModifyConfigKey(currentParentId));
    }

    /**
     * 是否修改过任意配置
     *
     * @return key
     */
    private static String getContractModifyConfigKey(String currentParentId) {
        return "contract_modify_config_" + currentParentId;
    }

    /**
     * 是否从欢迎页点击进入配置页
     *
     * @return key
     */
    private static String getContractStepInConfigKey(String currentParentId) {
        return "contract_stepin_config_" + currentParentId;
    }


    /**
     * 是否使用默认配置
     *
     * @return key
     */
    private static String getContractDefaultConfigKey(String currentParentId) {
        return "contract_default_config_" + currentParentId;
    }

    /**
     * setStepInWelcomePage
     * <p></>
     * @param stepIn stepIn
     */
    public static void setStepInWelcomePage(String currentParentId, boolean stepIn) {
        Logger2.debug("ContractUtils", "setStepInWelComePage:" + stepIn);
        SharedPreferencesUtils.setBooleanValue(AppContextHolder.getAppContext(), getContractStepInConfigKey(currentParentId), stepIn);
    }

    /**
     * 是否使用默认配置
     *
     * @param isDefaultConfig isDefaultConfig
     */
    public static void setDefaultConfig(String currentParentId, boolean isDefaultConfig) {
        Logger2.debug("ContractUtils", "setIsDefaultConfig:" + isDefaultConfig);
        SharedPreferencesUtils.setBooleanValue(AppContextHolder.getAppContext(),
                getContractDefaultConfigKey(currentParentId), isDefaultConfig);
    }

    /**
     * 是否修改过任何配置
     *
     * @param modifyConfig modifyConfig
     * <p></>
     */
    public static void setModifiedConfig(String currentParentId, boolean modifyConfig) {
        Logger2.debug("ContractUtils", "setModifiedConfig:" + modifyConfig);
        SharedPreferencesUtils.setBooleanValue(AppContextHolder.getAppContext(),
                getContractModifyConfigKey(currentParentId), modifyConfig);
    }

    /**
     * 设置 感谢声明的同意状态
     *
     * @param agreed agreed
     * <p></>
     */
    public static void setAgreement(String currentParentId, boolean agreed) {
        Logger2.debug("ContractUtils", "setAgreement:" + agreed);
        SharedPreferencesUtils.setBooleanValue(
                AppContextHolder.getAppContext(), getContractAgreeKey(currentParentId), agreed);
    }

    /**
     * 重置标记
     *
     * @param currentParentId 家长账号
     */
    public static void resetContractFlags(String currentParentId) {
        // Sets all five flags back to false for this parent, including the default-config flag,
        // which isNeedShowContractCard does not read.
        setVersionMatch(currentParentId, false);
        setDefaultConfig(currentParentId, false);
        setAgreement(currentParentId, false);
        setModifiedConfig(currentParentId, false);
        setStepInWelcomePage(currentParentId, false);
    }

    /**
     * 判断当前用户是否显示感谢声明界面
     *
     * @param currentParentId 家长账号
     * @return true 需要显示感谢声明界面， false不需要显示感谢声明界面
     */
    public static boolean isNeedShowContractCard(String currentParentId) {
        // The rule version is read for the selected child account, not for currentParentId. Values
        // 1 and -1 count as isChild; any other value, such as 0, does not.
        int ruleVersion = BindAccountDbHelper.getInstance().getRuleVersion(AccountLoginClient.getInstance().getSelectedAccountId());
        boolean isChild = ruleVersion == 1
                || ruleVersion == -1;
        boolean isVersionMatch = isVersionMatched(currentParentId);
        boolean isAgree = isContractAgreed(currentParentId);
        boolean isModified = isContractModifyConfig(currentParentId);
        boolean isStepIn = isStepInConfig(currentParentId);
        Logger2.debug("ContractUtils", "isNeedShowContractCard: isVersionMatch=" + isVersionMatch
                + ", isAgree=" + isAgree +
                ", isDefaultConfig="
                + ", isModified=" + isModified + ", isStepIn=" + isStepIn+"isChild"+ isChild);
        // Worked cases: with the version matched, no agreement and no modified config, a set
        // step-in flag gives true whatever the rule version. With step-in unset, the same flags
        // give true only for rule version 1 or -1, so rule version 0 gives false. Agreement or a
        // modified config always gives false.
        if (isStepIn) {
            return isVersionMatch && !isAgree && !isModified;
        } else {
            return isVersionMatch && !isAgree && !isModified&&isChild;
        }
    }

    /**
     * 判断用户是否通过欢迎页离开配置页
     *
     * @param currentParentId 家长账号
     * @return true 从欢迎页离开， false从其他页面进入
     */
    public static boolean isStepInConfig(String currentParentId) {
        // Reads the key that setStepInWelcomePage writes. Both go through
        // getContractStepInConfigKey, so they stay in step.
        return SharedPreferencesUtils.getBooleanValue(AppContextHolder.getAppContext(),
                getContractStepInConfigKey(currentParentId));
    }
}
