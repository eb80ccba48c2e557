package com.hihonor.parentcontrol.parent.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * ViewHolder base class.
 * @see RecyclerView.ViewHolder
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private View mItemView;
    private final Context mContext;

    /**
     * parent is used only for inflation and is not kept.
     */
    public CommonViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.mContext = context;
        this.mItemView = itemView;
    }

    /**
     * CommonViewHolder create.
     * @param context context.
     * @param layoutId item View.
     * @param parent RecyclerView.
     * @return CommonViewHolder itemView.
     */
    public static CommonViewHolder create(Context context, int layoutId, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout params from the XML apply.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, itemView, parent);
    }

    /**
     * The generic return lets callers assign without a cast. A view of another type throws
     * ClassCastException at the assignment, and an unknown id gives null.
     */
    public <T extends View> T findView(int viewId) {
        return mItemView.findViewById(viewId);
    }

    /**
     * setImage.
     * @param viewId imageView's id.
     * @param icon ImageView.
     * @return icon viewHolder.
     */
    public CommonViewHolder setImage(int viewId, Drawable icon) {
        // The view must exist and be an HwImageView; a missing view throws NullPointerException
        // here.
        HwImageView imageView = findView(viewId);
        imageView.setImageDrawable(icon);
        return  this;
    }

    /**
     * setOnClickListener.
     * @param listener clickListener object.
     * @return clickListener viewHolder.
     */
    public CommonViewHolder setOnClickListener(View.OnClickListener listener) {
        // A null listener keeps the previous one attached and returns null instead of this, so
        // calls chained after it would fail.
        if (listener == null) {
            return null;
        }
        this.mItemView.setOnClickListener(listener);
        return this;
    }

    /**
     * setTextRes.
     * @param viewId item view id.
     * @param resId view content.
     * @return resId viewholder.
     */
    public CommonViewHolder setTextRes(int viewId, int resId) {
        // The string is resolved with the holder's context.
        HwTextView textView = findView(viewId);
        textView.setText(mContext.getString(resId));
        return this;
    }

    /**
     * setText.
     * @param viewId item view id.
     * @param textString view content.
     * @return textString viewholder.
     */
    public CommonViewHolder setText(int viewId, CharSequence textString) {
        HwTextView textView = findView(viewId);
        textView.setText(textString);
        return this;
    }

    /**
     * setTextString.
     * @param viewId item view id.
     * @param textString view content.
     * @return textString viewholder.
     */
    public CommonViewHolder setTextString(int viewId, String textString) {
        HwTextView textView = findView(viewId);
        textView.setText(textString);
        return this;
    }

    /**
     * setVisible.
     * @param viewId item view id.
     * @param isVisible whether is visible.
     * @return isVisible viewholder.
     */
    public CommonViewHolder setVisible(int viewId, boolean isVisible) {
        // The only setter that tolerates a missing view. Hidden views use GONE, so they take no
        // space.
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }
}
