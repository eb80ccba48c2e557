/*
 * Shows a map image and the number of geofences saved for the last selected account, and opens
 * SetGeofenceActivity when tapped. makeContentView reads the bitmap given to setMapBitmap once and
 * falls back to a default map when there is none, so the bitmap must be set before the view is
 * built. Geofences are loaded again from GeofenceDbHelper on every build, keyed by the account id
 * cached in SharedPreferences. The constructor's priority uses the localized title without an
 * account, while loadPriority uses a per-account key under the English title.
 */
package com.hihonor.parentcontrol.parent.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.ui.activity.SetGeofenceActivity;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.hwcardview.widget.HwCard;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程定位与地理围栏卡片
 */
public class RemotePositionGeofenceCard extends BaseCard {

    private Context context;

    /**
     * Read only in makeContentView, so setting it after the view is built does not change the
     * shown image.
     */
    private Bitmap mapBitmap;

    private HwImageView mapImageView;

    /**
     * 地理围栏数量TextView
     */
    private HwTextView geofenceText;

    /**
     * 当前子账号对应的地理围栏列表
     */
    private List<GeofenceInfo> geofences = new ArrayList<>();

    public RemotePositionGeofenceCard(HwCard.Builder builder, Context mContext) {
        super(builder);
        if (builder == null || mContext == null) {
            Logger2.error("RemotePositionGeofenceCard", "RemotePositioningCard -> null para");
            return;
        }

        this.context = mContext;
        title = context.getString(R.string.location_share);
        builder.setSmallIcon(R.drawable.ic_icon_3).setHeaderType(4097).setTitle(title);
        // This key is the localized title with no account, unlike loadPriority, so the two can
        // return different values for the same card.
        priority = SharedPreferencesUtils.getIntValue(context, title, 0);
    }

    /**
     * The account comes from SharedPreferences, not from MainPresenter.getCurrentAccountId, which
     * loadPriority uses.
     */
    private String getCachedAccountUid() {
        Logger2.debug("RemotePositionGeofenceCard", "getCachedAccountUid enter");
        return SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
    }

    @Override
    public void loadPriority() {
        // Per-account priority with a default of 0 when nothing is stored.
        priority = SharedPreferencesUtils
                .getIntValueForUser(context, MainPresenter.getCurrentAccountId(),
                        SharedPreferencesUtils.getEnglishString(context, R.string.location_share), 0);
    }

    public void setMapBitmap(Bitmap bitmap) {
        mapBitmap = bitmap;
    }

    @Override
    public View makeContentView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        if (layoutInflater == null) {
            return null;
        }

        View convertView = layoutInflater.inflate(R.layout.remote_positioning_geofence_card, null);
        context = convertView.getContext();
        mapImageView = (HwImageView) convertView.findViewById(R.id.map_image_geofence);
        geofenceText = (HwTextView) convertView.findViewById(R.id.geofence_text);

        // The list replaces the field on every build, so the count shown is the one stored at
        // build time.
        geofences = GeofenceDbHelper.getInstance().getGeofencesByUser(context,
                getCachedAccountUid());
        int geofencesSize = geofences.size();
        // For example, 3 geofences give the plural text for 3 inside fences_added_text, and 0
        // gives the click_add_fence prompt.
        if (geofencesSize > 0) {
            String geofenceNumText = context.getResources().getQuantityString(R.plurals.geofence_text, geofencesSize,
                    geofencesSize);
            geofenceText.setText(context.getResources().getString(R.string.fences_added_text, geofenceNumText));
        } else {
            geofenceText.setText(context.getString(R.string.click_add_fence));
        }
        if (mapBitmap != null) {
            mapImageView.setImageBitmap(mapBitmap);
        } else {
            // 未加载出地图, 使用默认底图
            mapImageView.setImageResource(R.drawable.default_map);
            Logger2.debug("RemotePositionGeofenceCard", "makeContentView -> mBitMap null");
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (view != null && context != null) {
            // 跳转到地理围栏页面
            Intent intent = new Intent(context, SetGeofenceActivity.class);
            intent.putExtra("activityName", "RemotePositionGeofenceCard");
            context.startActivity(intent);
        }
    }
}
