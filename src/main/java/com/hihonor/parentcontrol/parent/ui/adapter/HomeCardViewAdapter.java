/*
 * Lists cards followed by one extra row holding an edit button. Each card row lets its BaseCard
 * fill the card view and act as its click listener. A touch listener plays press animations and
 * turns ACTION_UP into a click. Card touches and the edit button do nothing while MainPresenter
 * reports no current account id. Otherwise, the edit button opens CardEditActivity and reports an
 * event.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.ui.RCardView;
import com.hihonor.parentcontrol.parent.ui.activity.CardEditActivity;
import com.hihonor.parentcontrol.parent.ui.card.BaseCard;
import com.hihonor.uikit.hwclickanimation.anim.HwClickAnimationUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class HomeCardViewAdapter extends RecyclerView.Adapter {

    private static final String TAG = "HomeCardViewAdapter";

    private Context context;
    /**
     * Kept directly, not copied. getItemCount reads its size, so changes must be followed by a
     * notify call.
     */
    private List<BaseCard> cards;
    private LayoutInflater inflater;

    public HomeCardViewAdapter(Context context, List<BaseCard> cardList) {
        this.context = context;
        cards = cardList;
        inflater = LayoutInflater.from(context);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {

        private RCardView cardView;
        private AnimatorSet pressDownAnimator = null;
        private AnimatorSet pressUpAnimator = null;
        /**
         * Each holder has its own listener, and with it its own pair of animators. Returning true
         * consumes every event, so when there is no account the card gets no click at all.
         */
        private View.OnTouchListener touchListener = (view, ev) -> {
            if (TextUtils.isEmpty(MainPresenter.getCurrentAccountId())) {
                return true;
            }
            if (view == null || ev == null) {
                return false;
            }
            // The listener consumes every event, so the view's own click detection never runs.
            // performClick on ACTION_UP makes the card's OnClickListener fire anyway.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The opposite animator is cancelled first, so a quick tap does not run both
                    // at once.
                    if (this.pressUpAnimator != null) {
                        this.pressUpAnimator.cancel();
                    }
                    this.pressDownAnimator =
                            HwClickAnimationUtils.getActionDownAnimation(view, 0);
                    this.pressDownAnimator.start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (this.pressDownAnimator != null) {
                        this.pressDownAnimator.cancel();
                    }
                    this.pressUpAnimator =
                            HwClickAnimationUtils.getActionUpAnimation(view, 0);
                    this.pressUpAnimator.start();
                    break;
                default:
                    break;
            }
            return true;
        };

        public CardViewHolder(View itemView) {
            super(itemView);

            if (itemView == null) {
                return;
            }

            cardView = itemView.findViewById(R.id.card);
        }

        public void bind(BaseCard itemData) {
            if (itemData == null) {
                Logger2.warn(TAG, "bindViewHolder -> card null");
                return;
            }
            // build() runs on every bind, and its result fills cardView.
            itemData.build().fillCardView(this.cardView);
            // The BaseCard is the click listener, reached through performClick in the touch
            // listener.
            this.cardView.setOnClickListener(itemData);

            this.cardView.setOnTouchListener(touchListener);
        }
    }

    static class EditButtonViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private HwTextView editButton;

        public EditButtonViewHolder(View itemView, Context context) {
            super(itemView);

            if (itemView == null || context == null) {
                Logger2.error(TAG, "HomeEditViewHolder -> null para");
                return;
            }
            this.context = context;

            editButton = itemView.findViewById(R.id.card_edit_btn);
        }

        private void startCardEdit() {
            Intent intent = new Intent(context, CardEditActivity.class);
            context.startActivity(intent);
            ReporterUtils.reportEvent(context, 800001187);

        }

        /**
         * The listener is reattached on each bind. The account check runs at click time, so a
         * button bound before an account exists works once one does.
         */
        public void bindEditClick() {
            this.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(MainPresenter.getCurrentAccountId())) {
                        return;
                    }
                    startCardEdit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing edit-button row. With no cards, only the button is shown.
        return cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The position just past the last card is type 1 (the edit button), and all earlier
        // positions are type 0 (cards). For example, 3 cards give types 0, 0, 0, 1.
        if (position == cards.size()) {

            return 1;
        } else {

            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || cards == null) {
            Logger2.error(TAG, "onBindViewHolder -> viewholder or mCards null");
            return;
        }
        if (position < 0 || position >= cards.size() + 1) {
            Logger2.error(TAG, "onBindViewHolder error position");
            return;
        }

        // getItemViewType gives type 1 at this position, so this holder was created as an
        // EditButtonViewHolder.
        if (position == cards.size()) {
            EditButtonViewHolder editButtonViewHolder = (EditButtonViewHolder) holder;
            editButtonViewHolder.bindEditClick();
        } else {
            if (holder instanceof CardViewHolder) {
                ((CardViewHolder) holder).bind(cards.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null || parent == null) {
            Logger2.warn(TAG, "onCreateViewHolder -> ViewGroup or LayoutInflater null");
            return null;
        }

        // getItemViewType produces only 0 and 1. Any other value gets a logged null.
        if (viewType == 0) { //卡片样式
            View cardView = inflater.inflate(R.layout.card_item, parent, false);
            return new CardViewHolder(cardView);
        } else if (viewType == 1) { //编辑样式
            View editBtnView = inflater.inflate(R.layout.edit_button_layout, parent, false);
            return new EditButtonViewHolder(editBtnView, context);
        } else {
            Logger2.warn(TAG, "onCreateViewHolder -> step into viewType：null");
            return null;
        }
    }
}
