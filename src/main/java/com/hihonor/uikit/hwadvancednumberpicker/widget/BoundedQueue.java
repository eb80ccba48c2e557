/*
 * Caps the queue at five elements by dropping new ones in offer, and the optional capacity limit
 * of LinkedBlockingQueue also applies.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 最多保存5个元素的阻塞队列，超出时丢弃新元素
 */
class BoundedQueue<E> extends LinkedBlockingQueue<E> {
    private static final int MAX_SIZE = 5;

    BoundedQueue() {
    }

    /**
     * 元素数量小于上限时将e插入到此队列末尾，否则丢弃e
     *
     * @param e 要插入的元素
     * @return 队列已满而丢弃时返回{@code true}，否则返回插入结果
     */
    @Override
    public boolean offer(E e) {
        // At five or more elements, e is discarded but true is still returned, so callers cannot
        // tell a drop from an insert.
        if (size() < MAX_SIZE) {
            return super.offer(e);
        } else {
            return true;
        }
    }

    /**
     * If capacity is below five, super.offer returns false once that limit is reached.
     */
    BoundedQueue(int capacity) {
        super(capacity);
    }

    BoundedQueue(Collection<? extends E> c) {
        super(c);
    }
}
