/* Stand-in for the UI kit class com.hihonor.uikit.hwcardview.widget.HwCard (not served by any registry): a card
   made by a Template from its Builder: a header row (small icon and title; left out when the header type is 0)
   above the content view that the template makes. fillCardView puts the card's views into an HwCardView. */
package com.hihonor.uikit.hwcardview.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HwCard {
    private static final int HEADER_PADDING_DP = 12;

    private static final int ICON_SIZE_DP = 24;

    private final Builder builder;

    private final View contentView;

    private HwCard(Builder builder, View contentView) {
        this.builder = builder;
        this.contentView = contentView;
    }

    public void fillCardView(HwCardView cardView) {
        if (cardView == null) {
            return;
        }
        Context context = cardView.getContext();
        cardView.removeAllViews();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (builder != null && builder.headerType != 0) {
            column.addView(makeHeader(context));
        }
        if (contentView != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            if (builder != null) {
                contentView.setMinimumHeight(dp(context, builder.contentMinHeightDp));
            }
            column.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        cardView.addView(column, new HwCardView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View makeHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, HEADER_PADDING_DP);
        header.setPadding(padding, padding, padding, padding);
        if (builder.smallIcon != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(builder.smallIcon);
            int size = dp(context, ICON_SIZE_DP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(padding);
            header.addView(icon, params);
        }
        TextView title = new TextView(context);
        title.setText(builder.title);
        header.addView(title);
        return header;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;

        private int smallIcon;

        private int headerType;

        private String title;

        private int contentMinHeightDp;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSmallIcon(int iconRes) {
            smallIcon = iconRes;
            return this;
        }

        public Builder setHeaderType(int headerType) {
            this.headerType = headerType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentMinHeightDp(int minHeightDp) {
            contentMinHeightDp = minHeightDp;
            return this;
        }
    }

    public abstract static class Template {
        private final Builder builder;

        public Template(Builder builder) {
            this.builder = builder;
        }

        public abstract View makeContentView();

        protected LayoutInflater getLayoutInflater() {
            return builder == null || builder.context == null ? null : LayoutInflater.from(builder.context);
        }

        public HwCard build() {
            return new HwCard(builder, makeContentView());
        }
    }
}
