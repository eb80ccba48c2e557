/*
 * Shows geofence cards from AppRankItem objects and lets the user open, delete and reorder them.
 * Each card's name must end in one decimal digit, which opening and deleting parse as the card's
 * slot number. Deletion removes the card from the list, reports the new count, and stores the slot
 * in mRemovedPositions until clearRemovedPositions is called. Dragging starts when the handle is
 * pressed, which hands the holder to the drag listener, and moveItem then exchanges rank and icon
 * URI between the two cards.
 */
package com.hihonor.parentcontrol.parent.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.android.material.chip.Chip;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ViewHolderListener;
import com.hihonor.parentcontrol.parent.ui.activity.CreateGeofence;
import com.hihonor.parentcontrol.parent.ui.activity.EditGeofenceActivity;
import com.hihonor.parentcontrol.parent.ui.card.AppRankItem;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.view.MotionEventCompat;

/**
 * RecyclerView's Adapter.
 * @see RecyclerView.Adapter
 */
public class GeofenceCardAdapter extends RecyclerView.Adapter<GeofenceCardAdapter.GeofenceCardViewHolder> {
    /**
     * One helper instance, attached to each card's nested list again at every bind.
     */
    PagerSnapHelper mSnapHelper = new PagerSnapHelper();

    /**
     * interface Listener.
     */
    public interface OnCardCountChangedListener {
        /**
         * Called with the number of cards.
         * @param count card number.
         */
        void onCountChanged(int count);
    }

    private List<AppRankItem> mItems;
    /**
     * Slot digits of deleted cards, in deletion order. getRemovedPositions returns this list
     * itself.
     */
    private List<Integer> mRemovedPositions = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * When true, cards show their delete and drag-handle icons.
     */
    private Boolean mShowActions;
    private OnCardCountChangedListener mCountListener;
    private final ViewHolderListener mDragListener;

    public GeofenceCardAdapter(Context context, List<AppRankItem> data,
                               Boolean showActions, ViewHolderListener dragListener) {
        mContext = context;
        mItems = data;
        mShowActions = showActions;
        mInflater = LayoutInflater.from(context);
        this.mDragListener = dragListener;
    }

    public void clearRemovedPositions() {
        mRemovedPositions.clear();
    }

    public List<Integer> getRemovedPositions() {
        return mRemovedPositions;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<AppRankItem> getItems() {
        return mItems;
    }

    @Override
    public void onBindViewHolder(GeofenceCardViewHolder holder, final int position) {
        // The item fields are reused for card text: version name for the address name, package
        // name for the tag chip, app label for the address, status for the radius and time text
        // for the rule.
        AppRankItem item = mItems.get(position);

        holder.mTitleView.setText(item.getName());
        holder.mAddressNameView.setText(item.getVersionName());
        // With no package name, the chip is INVISIBLE rather than GONE, so it still takes its
        // space and the layout does not shift.
        if (item.getPackageName() == null) {
            holder.mTagChip.setVisibility(View.INVISIBLE);
        } else {
            holder.mTagChip.setVisibility(View.VISIBLE);
            holder.mTagChip.setText(item.getPackageName());
        }
        holder.mAddressView.setText(item.getAppLabel());
        holder.mRadiusView.setText(item.getStatus());
        holder.mRuleView.setText(item.getTimeText());
        mSnapHelper.attachToRecyclerView(holder.mGeofenceList);
        if (mShowActions) {
            holder.mDeleteView.setVisibility(View.VISIBLE);
            holder.mHandleView.setVisibility(View.VISIBLE);
        } else {
            holder.mDeleteView.setVisibility(View.GONE);
            holder.mHandleView.setVisibility(View.GONE);
            // Without actions and with more than one card, each card is narrowed to 90% of the
            // screen width, so on a 1080-pixel-wide screen it becomes 972 pixels.
            if (getItemCount() > 1) {
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                int newWidth = (int) (width * 0.9f);
                ViewGroup.LayoutParams params = holder.mLayout.getLayoutParams();
                params.width = newWidth;
                holder.mLayout.setLayoutParams(params);
            }
        }
        holder.itemView.setContentDescription(item.getName() + item.getVersionName() + item.getAppLabel()
            + item.getStatus() + item.getTimeText());
    }

    @Override
    public GeofenceCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.card_geofence_card_item, parent, false);
        final GeofenceCardViewHolder holder = new GeofenceCardViewHolder(view);

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, because it can change after binding when
                // cards are removed or moved.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                AppRankItem item = mItems.get(position);
                String name = item.getName();
                // The last character of the name is taken as the slot digit, so "Home2" gives
                // position 2. A non-digit character makes Integer.parseInt throw.
                char last = name.charAt(name.length() - 1);
                String id = item.getSummary();
                Intent intent = new Intent(mContext, CreateGeofence.class);

                intent.putExtra("from", "card");
                intent.putExtra("geofenceId", id);
                intent.putExtra("position", Integer.parseInt(String.valueOf(last)));
                // From the edit screen, the form is started for a result with request code 6 so
                // the screen can react when it closes; otherwise it is started plainly.
                if (mContext instanceof EditGeofenceActivity) {
                    intent.putExtra("isFromEditCard", true);
                    ((EditGeofenceActivity) mContext).startActivityForResult(intent, 6);
                } else {
                    intent.putExtra("isFromEditCard", false);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                AppRankItem itemData = mItems.get(position);
                String target = itemData.getName();
                char pos = target.charAt(target.length() - 1);
                // Removes every card with the same name, not just the tapped one.
                mItems.removeIf(item -> item.getName().equals(target));
                // Expects setOnCountChangedListener to have been called before any delete.
                mCountListener.onCountChanged(mItems.size());
                mRemovedPositions.add(Integer.parseInt(String.valueOf(pos)));
                notifyDataSetChanged();
            }
        });

        holder.mHandleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mDragListener == null) {
                    return false;
                }
                // Masked action 0 is ACTION_DOWN, so dragging starts as soon as the handle is
                // pressed.
                if (MotionEventCompat.getActionMasked(event) == 0) {
                    mDragListener.onViewHolderBound(holder);
                }
                // Returns false so the touch event still reaches the other handlers.
                return false;
            }
        });
        return holder;
    }

    public void moveItem(int from, int to) {
        if (mItems == null) {
            return;
        }
        // Invalid indices are ignored without a change.
        if (from < 0 || from >= mItems.size() || to < 0 || to >= mItems.size()) {
            return;
        }
        // Rank and icon URI change places between the two cards before the list itself is
        // reordered.
        int tempRank = mItems.get(from).getRank();
        String tempUri = mItems.get(from).getIconUri();
        mItems.get(from).setRank(mItems.get(to).getRank());
        mItems.get(from).setIconUri(mItems.get(to).getIconUri());
        mItems.get(to).setRank(tempRank);
        mItems.get(to).setIconUri(tempUri);

        // The first condition always holds after the bounds check. When `to` is 3 or more, only
        // rank and icon are swapped and the cards stay where they are.
        if (to < mItems.size() && to < 3) {
            // Example: moving from 0 to 1 gives card A the rank of B and B the rank of A, then
            // exchanges their places.
            Collections.swap(mItems, from, to);
            notifyItemMoved(from, to);
        }
    }

    /**
     * RecycleView ViewHolder.
     * @see RecyclerView.ViewHolder
     */
    public class GeofenceCardViewHolder extends RecyclerView.ViewHolder {
        HwTextView mTitleView;
        HwTextView mAddressNameView;
        Chip mTagChip;
        HwTextView mAddressView;
        HwTextView mRadiusView;
        HwTextView mRuleView;
        HwImageView mDeleteView;
        HwImageView mHandleView;
        HwRecyclerView mGeofenceList;
        LinearLayout mLayout;
        View mCardView;

        /**
         * Creates the holder and looks up its views.
         * @param itemView card layout.
         */
        public GeofenceCardViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView;
            mTitleView = itemView.findViewById(R.id.geofence_item_card_title);
            mTagChip  = itemView.findViewById(R.id.card_tag);
            mTagChip.setCheckable(false);
            mAddressNameView = itemView.findViewById(R.id.geofence_item_card_address_name);
            mAddressView = itemView.findViewById(R.id.geofence_item_card_address);
            mRadiusView = itemView.findViewById(R.id.geofence_item_card_guard_radius);
            mRuleView = itemView.findViewById(R.id.geofence_item_card_guard_rule);
            mDeleteView = itemView.findViewById(R.id.delete_rule);
            mHandleView = itemView.findViewById(R.id.item_handle);
            mGeofenceList = itemView.findViewById(R.id.geofence_card_list);
            mLayout = itemView.findViewById(R.id.layout_geofence_card_item);
        }
    }

    public void removeItem(int position) {
        // Unlike deleting from the card, this records no slot and does not call the count
        // listener.
        mItems.remove(position);
        notifyDataSetChanged();
    }

    public void setOnCountChangedListener(OnCardCountChangedListener listener) {
        this.mCountListener = listener;
    }
}
