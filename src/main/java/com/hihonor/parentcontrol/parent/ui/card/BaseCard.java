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
     * Orders cards by ascending priority.
     */
    @Override
    public int compareTo(BaseCard baseCard) {
        return Integer.compare(priority, baseCard.priority);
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
     * comes from the title as well.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof BaseCard)) {
            return false;
        }
        BaseCard other = (BaseCard) object;
        return other.title.equals(title);
    }

    @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }
}
