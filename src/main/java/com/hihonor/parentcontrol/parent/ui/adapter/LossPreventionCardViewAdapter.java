/*
 * Shows a list of BaseCard objects in a RecyclerView, inflating one card_item layout per card. On
 * bind, each card is built and fills the holder's RCardView, and the card itself becomes the click
 * listener. Each holder also has a touch listener that plays press-down and press-up animations
 * and fires the click on release. While there is no current account id, that touch listener
 * swallows every touch, so cards neither animate nor respond.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.ui.RCardView;
import com.hihonor.parentcontrol.parent.ui.card.BaseCard;
import com.hihonor.uikit.hwclickanimation.anim.HwClickAnimationUtils;

import java.util.List;

public class LossPreventionCardViewAdapter extends RecyclerView.Adapter {
    private Context context;

    private LayoutInflater inflater;

    /**
     * Held as given. getItemCount and onBindViewHolder read it directly.
     */
    private List<BaseCard> cards;

    /**
     * LossPreventionCardViewAdapter
     *
     * @param context context
     * @param cards   cards
     */
    public LossPreventionCardViewAdapter(Context context, List<BaseCard> cards) {
        this.context = context;
        this.cards = cards;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).bind(cards.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null || parent == null) {
            Logger2.warn("LossPreventionCardViewAdapter", "onCreateViewHolder -> ViewGroup or LayoutInflater null");
            return null;
        }
        View view = inflater.inflate(R.layout.card_item, parent, false);
        return new CardViewHolder(view);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private RCardView cardView;

        /**
         * Kept between events so each press can cancel whichever opposite animation is still
         * running.
         */
        private AnimatorSet pressDownAnimator = null;
        private AnimatorSet pressUpAnimator = null;

        public CardViewHolder(View view) {
            super(view);
            if (view != null) {
                cardView = view.findViewById(R.id.card);
            }
        }

        /**
         * 绑定card
         *
         * @param card 目标card
         */
        public void bind(BaseCard card) {
            if (card == null) {
                Logger2.warn("LossPreventionCardViewAdapter", "bindViewHolder -> card null");
                return;
            }
            // The card is built again on every bind and then fills this holder's view.
            card.build().fillCardView(cardView);

            // The card handles taps itself. The touch listener below reaches it by calling
            // performClick on release.
            cardView.setOnClickListener(card);
            cardView.setOnTouchListener(touchListener);
        }

        private View.OnTouchListener touchListener = (view, event) -> {
            // With no current account id the touch is consumed and nothing else happens, so no
            // animation plays and no click is fired.
            if (TextUtils.isEmpty(MainPresenter.getCurrentAccountId())) {
                return true;
            }

            if (view == null || event == null) {
                return false;
            }

            // The listener returns true for every event, so the view's own click detection never
            // runs. This performClick on release is the only path to the card's onClick, and it
            // runs before the press-up animation starts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel stops any running press-down animation before starting a
                    // fresh press-up one.
                    if (pressDownAnimator != null) {
                        pressDownAnimator.cancel();
                    }

                    pressUpAnimator = HwClickAnimationUtils.
                            getActionUpAnimation(view, 0);
                    pressUpAnimator.start();
                    break;

                case MotionEvent.ACTION_DOWN:
                    // A new press stops any running press-up animation, so quick repeated taps do
                    // not leave two animations driving the view.
                    if (pressUpAnimator != null) {
                        pressUpAnimator.cancel();
                    }

                    pressDownAnimator = HwClickAnimationUtils.
                            getActionDownAnimation(view, 0);
                    pressDownAnimator.start();
                    break;

                default:
                    break;
            }

            return true;
        };
    }
}
