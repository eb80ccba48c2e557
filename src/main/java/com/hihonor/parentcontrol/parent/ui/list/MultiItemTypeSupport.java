package com.hihonor.parentcontrol.parent.ui.list;

/**
 * Common adapter differentiated by item type.
 * @param <T> list data type.
 */
public interface MultiItemTypeSupport<T> {
    /**
     * getLayoutId.
     * @param itemType item type.
     * @return layoutId which has been provided.
     */
    int getLayoutId(int itemType);

    /**
     * getItemType.
     * @param position item position.
     * @param item item content, contains the field to make the type judgment.
     * @return itemType.
     */
    int getItemType(int position, T item);
}
