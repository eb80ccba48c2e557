package com.hihonor.parentcontrol.parent.ui.card;

import android.content.Context;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

/**
 * CardView卡片排序数据
 */
public class ManageViewCardData implements Comparable<ManageViewCardData> {
    /**
     * 卡片名称
     */
    private String cardName;

    /**
     * 卡片状态
     */
    private int state = 1;

    /**
     * 排序标识
     */
    private int order;

    /**
     * Used by setOrder to persist the order.
     */
    private Context context;

    private int titleResId;

    /**
     * 构造函数
     *
     * @param cardName 卡片名称
     * @param order 排序标识
     */
    public ManageViewCardData(String cardName, int titleResId, int order, Context context) {
        this.cardName = cardName;
        this.order = order;
        this.context = context;
        this.titleResId = titleResId;
    }

    /**
     * 比较
     *
     * @param manageViewCardData 比较项
     * @return 比较结果
     */
    @Override
    public int compareTo(ManageViewCardData manageViewCardData) {
        // A null argument gives 0. Otherwise the result compares this order with the other order.
        if (manageViewCardData == null) {
            Logger2.warn("ManageViewCardData", "compareTo -> null manageViewCardData");
            return 0;
        }

        return Integer.compare(getOrder(), manageViewCardData.getOrder());
    }

    /**
     * 获取卡片名称
     *
     * @return 卡片名称
     */
    public String getCardName() {
        return cardName;
    }

    /**
     * 获取卡片状态
     *
     * @return 卡片状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取排序标识
     *
     * @return 排序标识
     */
    public int getOrder() {
        return order;
    }

    /**
     * 设置卡片状态
     *
     *  @param state 显示/隐藏
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 设置排序标识
     *
     *  @param order 排序标识
     */
    public void setOrder(int order) {
        // Besides updating the field, this stores the order for the current account under the
        // title's English string. That is the same key form the cards' loadPriority reads.
        this.order = order;
        String currentAccountId = MainPresenter.getCurrentAccountId();
        SharedPreferencesUtils.setIntValueForUser(context, currentAccountId
                , SharedPreferencesUtils.getEnglishString(context, titleResId), this.order);
    }

    /**
     * Equal when card names match, and the argument's name must be set. The hash comes from the card name.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof ManageViewCardData)) {
            return false;
        }
        ManageViewCardData other = (ManageViewCardData) object;
        return other.getCardName().equals(this.getCardName());
    }

    @Override
    public int hashCode() {
        return cardName == null ? 0 : cardName.hashCode();
    }
}
