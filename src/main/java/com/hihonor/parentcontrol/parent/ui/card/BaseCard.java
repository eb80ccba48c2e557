package com.hihonor.parentcontrol.parent.ui.card;

import android.view.View;

import com.hihonor.uikit.hwcardview.widget.HwCard;

/**
 * 声明基类
 */
public abstract class BaseCard extends HwCard.Template implements View.OnClickListener, Comparable<BaseCard> {

    protected String title;

    protected int priority;

    public BaseCard(HwCard.Builder builder) {
        super(builder);
    }

    /**
     * Returns 0 when this card's priority is higher than the other's and -1 otherwise, so the
     * result is never positive.
     */
    @Override
    public int compareTo(BaseCard baseCard) {
        if (priority > baseCard.priority) {
            return 0;
        } else {
            return -1;
        }
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Subclasses override this to read their stored priority; here it stays at the field default
     * of 0.
     */
    public void loadPriority() {
    }

    /**
     * Two cards are equal when their titles match, and the argument's title must be set. The hash
     * comes from priority instead.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof BaseCard)) {
            return false;
        }
        BaseCard tmpcard = (BaseCard) object;
        return tmpcard.title.equals(title);
    }

    @Override
    public int hashCode() {
        return getPriority();
    }
}
