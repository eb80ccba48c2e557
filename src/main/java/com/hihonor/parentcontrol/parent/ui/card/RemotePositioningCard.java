/*
 * Location card whose body depends on a per-account status flag from BindAccountDbHelper, checked
 * for the account id cached in SharedPreferences. When the flag is unset it shows the child's
 * current address or a loading, timeout or no-data message. When the flag is set it shows the
 * geofence count, and the click target follows the same flag. setMapBitmap, setCurrentAddress and
 * setRequestLocationTimedOut must be called before makeContentView, which reads them once while
 * building the view.
 */
package com.hihonor.parentcontrol.parent.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.ui.activity.RemotePositioningActivity;
import com.hihonor.parentcontrol.parent.ui.activity.SetGeofenceActivity;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.hwcardview.widget.HwCard;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * 远程定位卡片
 */
public class RemotePositioningCard extends BaseCard {

    // 上下文
    private Context context;

    /**
     * Read only while makeContentView builds the view. Without a bitmap the default map drawable
     * is used.
     */
    private Bitmap mapBitmap;

    private HwImageView mapImageView;

    /**
     * A non-empty address takes precedence over the timeout and loading messages in
     * makeContentView.
     */
    private String currentAddress;

    /**
     * 位置请求超时标志位
     */
    private boolean requestLocationTimedOut = false;

    private HwTextView locationText;

    private HwImageView locationIcon;

    /**
     * With a null argument, context stays null, so no title is set and loadPriority is never
     * called.
     */
    public RemotePositioningCard(HwCard.Builder builder, Context mContext) {
        super(builder);
        if (builder == null || mContext == null) {
            Logger2.error("RemotePositioningCard", "RemotePositioningCard -> null para");
            return;
        }

        this.context = mContext;
        title = context.getString(R.string.location_share);
        builder.setSmallIcon(R.drawable.ic_icon_3).setHeaderType(4097).setTitle(title);
        // Called after context is assigned, because loadPriority reads SharedPreferences through
        // it.
        loadPriority();
    }

    private String getCachedAccountUid() {
        Logger2.debug("RemotePositioningCard", "getCachedAccountUid enter");
        return SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
    }

    /**
     * The default is 0 when the account exists and its rule version is 0. It is 2 otherwise,
     * including when there is no current account.
     */
    @Override
    public void loadPriority() {
        String accountId = MainPresenter.getCurrentAccountId();
        if (accountId != null && BindAccountDbHelper.getInstance().getRuleVersion(accountId) == 0) {
            priority = SharedPreferencesUtils
                    .getIntValueForUser(context, accountId,
                            SharedPreferencesUtils.getEnglishString(context, R.string.location_share), 0);
        } else {
            priority = SharedPreferencesUtils
                    .getIntValueForUser(context, accountId,
                            SharedPreferencesUtils.getEnglishString(context, R.string.location_share), 2);
        }
    }

    public void setMapBitmap(Bitmap bitmap) {
        mapBitmap = bitmap;
    }

    /**
     * Only takes effect when the status flag is unset and no address is set when the view is
     * built.
     */
    public void setRequestLocationTimedOut(boolean requestTimeOut) {
        Logger2.debug("RemotePositioningCard", "setRequestLocationTimeOut -> enter.");
        requestLocationTimedOut = requestTimeOut;
    }

    public void setCurrentAddress(String mapAddress) {
        this.currentAddress = mapAddress;
    }

    @Override
    public View makeContentView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        if (layoutInflater == null) {
            return null;
        }

        View convertView = layoutInflater.inflate(R.layout.remote_positioning_card, null);
        context = convertView.getContext();
        mapImageView = (HwImageView) convertView.findViewById(R.id.map_image);
        locationText = (HwTextView) convertView.findViewById(R.id.location_text);
        locationIcon = (HwImageView) convertView.findViewById(R.id.location_icon);

        if (mapBitmap != null) {
            // 加载出地图，直接使用加载到的地图来显示
            mapImageView.setImageBitmap(mapBitmap);
        } else {
            // 未加载出地图，使用默认底图
            mapImageView.setImageResource(R.drawable.default_map);
            Logger2.debug("RemotePositioningCard", "makeContentView -> mBitMap null");
        }

        // Decision order: flag set shows the geofence count; otherwise an address is shown if
        // present; otherwise timeout gives the error text, a missing account gives
        // no_address_data, and anything else gives the loading text.
        if (!BindAccountDbHelper.getInstance().isStatusFlagSet(getCachedAccountUid())) {
            // 标志位没置位，显示地址内容
            if (TextUtils.isEmpty(currentAddress)) {
                // Only the timeout case changes the text colour and the icon. The other branches
                // keep the layout defaults.
                if (requestLocationTimedOut) {
                    // 定位超时
                    locationText.setText(context.getString(R.string.location_error_tips_main));
                    locationText.setTextColor(context.getColor(R.color.color_location_error));
                    locationIcon.setImageResource(R.drawable.ic_address_icon);
                } else {
                    // An empty current account id means there is no one to locate, so
                    // no_address_data is shown instead of the loading text.
                    if (TextUtils.isEmpty(MainPresenter.getCurrentAccountId())) {
                        locationText.setText(context.getString(R.string.no_address_data));
                    } else {
                        locationText.setText(context.getString(R.string.statue_address_loading));
                    }
                }
            } else {
                // For example, an address A is shown as the current_location string followed by
                // ":" and A.
                locationText.setText(context.getString(R.string.current_location) + ":" + currentAddress);
            }
        } else {
            // 标志位置位，显示地理围栏数量内容
            List<GeofenceInfo> geofences = GeofenceDbHelper.getInstance().getGeofencesByUser(context,
                    getCachedAccountUid());
            // The geofence list is read again on each build, keyed by the cached account rather
            // than the current one.
            int geofencesSize = geofences.size();
            if (geofencesSize > 0) {
                String geofenceNumText = context.getResources().getQuantityString(R.plurals.geofence_text,
                    geofencesSize, geofencesSize);
                locationText.setText(context.getResources().getString(R.string.fences_added_text, geofenceNumText));
            } else {
                locationText.setText(context.getString(R.string.click_add_fence));
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // 点击跳转到远程定位或地理围栏页面
        if (view == null || context == null) {
            return;
        }

        Intent intent;
        // The flag is read again on each click, so the destination follows the flag's value at
        // click time, which can differ from its value when the view was built.
        if (!BindAccountDbHelper.getInstance().isStatusFlagSet(getCachedAccountUid())) {
            intent = new Intent(context, RemotePositioningActivity.class);
        } else {
            intent = new Intent(context, SetGeofenceActivity.class);
            intent.putExtra("activityName", "RemotePositioningCard");
        }

        context.startActivity(intent);
        // Reported after starting either activity, so both destinations count under the same
        // event.
        ReporterUtils.reportEvent(context, 800001149);
    }
}
