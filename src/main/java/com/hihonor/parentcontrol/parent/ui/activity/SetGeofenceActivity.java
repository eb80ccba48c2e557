/*
 * Shows a map screen where a parent sees the geofences stored for the child account last selected
 * in shared preferences. Each geofence is drawn as a marker and a circle, and listed in a
 * horizontal, page-snapping card list. When no geofence exists, a current-position card is shown
 * instead. The marker list, circle list and geofenceInfos share one index order, so card position
 * i, marker i and geofence i describe the same fence. showLoading builds the views and map
 * fragment, and onResume redraws all overlays and cards from the database. Static flags carry
 * focus and mode state from onActivityResult into the next showGeofenceCards call.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.screen.ImageDecodeUtils;
import com.hihonor.parentcontrol.parent.common.time.TimeFormatter;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.presenter.RemotePositioningPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.ui.list.GeofenceCardAdapter;
import com.hihonor.parentcontrol.parent.ui.card.AppRankItem;
import com.hihonor.parentcontrol.parent.ui.fragment.RemoteLocationGeoMapFragment;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.view.ContentView;
import com.hihonor.uikit.hwcardview.widget.HwCardView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class SetGeofenceActivity extends BaseMapActivity implements ContentView {
    private static final String TAG = "SetGeofenceActivity";
    /**
     * Static flags live across instances of this screen. shouldFocusCard is set in
     * onActivityResult and reset in resolveFromIntent or on first use in showGeofenceCards.
     * isCreateMode and isDeleteMode pick which card that focus step selects.
     */
    public static Boolean isDeleteMode = Boolean.FALSE;
    public static Boolean shouldFocusCard = Boolean.FALSE;
    public static Boolean isCreateMode = Boolean.TRUE;
    /**
     * Must equal one of the generated card summaries when the edit-focus branch of
     * showGeofenceCards runs, because its index is looked up by that exact text.
     */
    public static String selectedCardTitle;
    public static int pendingIndex;
    private RemoteLocationGeoMapFragment mapFragment;
    /**
     * Pixel width limit for the info-window text, two thirds of the display width, set by
     * initMaxInfoWidth.
     */
    private int maxInfoWidth;
    /**
     * Text shown by the shared info-window adapter. It is assigned just before each showInfoWindow
     * call, so the window displays whatever was assigned last.
     */
    private String infoWindowTitle;
    /**
     * Set only by updateMapFragmentMode and read by updateCardVisibility. On this screen that
     * means onResume must run before map touches can count geofences for the right user.
     */
    private String accountUid;
    /**
     * Last place name received from the map fragment's location listener. It becomes the
     * info-window title of a tapped non-geofence marker.
     */
    private String currentAddress;
    private Context context;
    private RemotePositioningPresenter presenter;
    private HwCardView currentPositionCard;
    private HwTextView cardTitle;
    private HwTextView addressTitle;
    private HwTextView addressContent;
    private HwRecyclerView geofenceCardList;
    /**
     * Measured heights of the card list and of the position card (plus 12dp). The map buttons are
     * shifted up by these amounts so the cards do not cover them.
     */
    private float cardListHeight;
    /**
     * Adapter position of the card last settled by scrolling. Used to re-highlight the same fence
     * when cards are rebuilt.
     */
    private int currentPosition;
    /**
     * Index into geofenceInfos of the last tapped geofence marker, written as a side effect of
     * isUnmatchedMarker.
     */
    private int selectedIndex;
    private Circle currentCircle;
    private String[] weekNames;
    private float positionCardHeight;
    private AMap aMap;
    /**
     * One adapter serves every marker. It ignores the marker argument and shows infoWindowTitle,
     * capped at maxInfoWidth.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        @SuppressLint("ResourceAsColor")
        public View getInfoWindow(Marker marker) {
            View infoWindow = getLayoutInflater().inflate(R.layout.view_map_infowindow, null);
            TextView infoView = infoWindow.findViewById(R.id.info_window);
            infoView.setMaxWidth(maxInfoWidth);
            infoView.setText(infoWindowTitle);
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null is allowed here, since getInfoWindow already supplies the whole
            // window view.
            return null;
        }
    };
    private List<GeofenceInfo> geofenceInfos = new ArrayList<>();
    private List<String> cardTitles = new ArrayList<>();
    /**
     * Map overlays kept in the same order as geofenceInfos. Both are cleared and refilled together
     * in initMarkerAndCircle.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<Circle> circles = new ArrayList<>();
    /**
     * Marker placed where a non-geofence marker was tapped. Only one exists at a time, and the
     * previous one is removed before a new one is added.
     */
    private Marker tappedPositionMarker;
    private RecyclerView.OnScrollListener cardScrollListener;
    /**
     * Scratch array of seven day flags, overwritten for each card in showGeofenceCards.
     */
    private boolean[] repeatDays = new boolean[7];
    private List<AppRankItem> cardItems = new ArrayList<>();
    /**
     * Handles a marker tap by reloading the geofences and checking whether the tapped position
     * equals one of them. A non-geofence tap shows the position card and a location marker. A
     * geofence tap highlights that fence's marker in red and scrolls the card list to it.
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            geofenceInfos = GeofenceDbHelper.getInstance()
                    .getGeofencesByUser(context, getCachedAccountUid());
            List<LatLng> latLngs = new ArrayList<>();
            for (GeofenceInfo info : geofenceInfos) {
                double latitude = info.getLatitude();
                double longitude = info.getLongitude();
                latLngs.add(new LatLng(latitude, longitude));
            }
            // isUnmatchedMarker also stores the matched index in selectedIndex, which the geofence
            // branch below depends on.
            if (isUnmatchedMarker(marker, latLngs)) {
                showCurrentPositionCard(marker);

                Drawable locationMarker = context.getDrawable(R.drawable.shape_location_self);
                BitmapDescriptor locationMarkerIcon = BitmapDescriptorFactory.fromBitmap(
                        ImageDecodeUtils.drawableToBitmap(locationMarker));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(locationMarkerIcon);

                markerOptions.position(
                        new LatLng(marker.getPosition().latitude,
                                marker.getPosition().longitude));
                // Removing the earlier tapped marker keeps at most one such marker on the map.
                if (tappedPositionMarker != null) {
                    tappedPositionMarker.remove();
                }
                tappedPositionMarker = aMap.addMarker(markerOptions);
                Marker currentMarker = tappedPositionMarker;
                infoWindowTitle = currentAddress;
                // With no known address the info window is skipped, because it would be empty.
                if (!TextUtils.isEmpty(infoWindowTitle)) {
                    aMap.setInfoWindowAdapter(infoWindowAdapter);
                    currentMarker.showInfoWindow();
                }
                // Returning true consumes the tap, so the map does not apply its own default
                // marker-click handling.
                return true;
            }
            geofenceCardList.scrollToPosition(selectedIndex);
            GeofenceInfo info = geofenceInfos.get(selectedIndex);
            double latitude = info.getLatitude();
            double longitude = info.getLongitude();
            int radius = info.getRadius();
            String address = info.getSimpleAddress();
            // The index is read before redrawing, because redrawGeofenceMarker appends the new red
            // marker to the end of markers.
            int markerIndex = markers.indexOf(marker);
            marker.remove();
            redrawGeofenceMarker(latitude, longitude, radius, address);
            if (markerIndex >= 0) {
                // Moves the appended marker into the slot of the removed one. Example: [A,B,C]
                // with B tapped becomes [A,B,C,D], then the last entry is taken out and put at
                // index 1, giving [A,D,C]. This keeps markers aligned with geofenceInfos.
                markers.set(markerIndex, markers.remove(markers.size() - 1));
            }
            return true;
        }
    };
    /**
     * Any touch on the map re-syncs which card, list or position card, is visible with the current
     * geofence count.
     */
    private AMap.OnMapTouchListener mapTouchListener = new AMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            updateCardVisibility();
        }
    };
    /**
     * Tapping an info window only opens the position card, and only for markers that match no
     * stored geofence.
     */
    private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            geofenceInfos = GeofenceDbHelper.getInstance()
                    .getGeofencesByUser(context, getCachedAccountUid());
            List<LatLng> latLngs = new ArrayList<>();
            for (GeofenceInfo info : geofenceInfos) {
                double latitude = info.getLatitude();
                double longitude = info.getLongitude();
                latLngs.add(new LatLng(latitude, longitude));
            }
            if (isUnmatchedMarker(marker, latLngs)) {
                showCurrentPositionCard(marker);
            }
        }
    };


    /**
     * Reads the caller name from the intent. Returning from either named remote-positioning card
     * cancels any pending card focus.
     */
    private void resolveFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String backStatusName = intent.getStringExtra("activityName");
        if ("RemotePositionGeofenceCard".equals(backStatusName) || "RemotePositioningCard".equals(backStatusName)) {
            shouldFocusCard = Boolean.FALSE;
        }
    }

    /**
     * The listener sends each resolved location to updateAddress. aMap taken here may be replaced
     * later, because the other map methods fetch it again from the fragment before use.
     */
    private void initLocationView() {
        Logger2.debug(TAG, "initLocationView enter");
        initMapFragment();
        mapFragment.setLocationListener(data -> updateAddress(data));
        aMap = mapFragment.getMap();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.set_geofence_map_fragment_layout, mapFragment,
                "RemoteLocationGeoMapFragment");
        transaction.commit();
    }

    /**
     * Picks how the map fragment starts. With a user, account info and a stored location, it opens
     * at the first stored row's coordinates. In every other case it opens with no location and
     * asks the presenter to fetch the member's location, so presenter must already exist.
     */
    private void initMapFragment() {
        LocationDbHelper dbHelper = LocationDbHelper.getInstance();
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        String selectUserId = getCachedAccountUid();
        if (accountInfo == null || dbHelper == null || TextUtils.isEmpty(selectUserId)) {
            Logger2.error(TAG, "initMapFragment -> para null");
            mapFragment = RemoteLocationGeoMapFragment.newInstance();
            presenter.requestMembersLocation(selectUserId, 1);
            return;
        }
        String parentId;
        if (AccountLoginClient.getInstance().getAccountInfo() != null) {
            parentId = AccountLoginClient.getInstance().getAccountInfo().getUserId();
        } else {
            parentId = "";
        }
        // Only index 0 of the query result is used as the start location.
        List<LocationData> locationDataList = dbHelper.queryByParentAndUser(parentId, selectUserId);
        if (locationDataList == null || locationDataList.size() <= 0) {
            Logger2.debug(TAG, "initMapFragment -> empty locationDataList");
            mapFragment = RemoteLocationGeoMapFragment.newInstance();
            presenter.requestMembersLocation(selectUserId, 1);
        } else {
            String latitude = String.valueOf(locationDataList.get(0).getLatitude());
            String longitude = String.valueOf(locationDataList.get(0).getLongitude());
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                Logger2.debug(TAG, "get location data empty");
                mapFragment = RemoteLocationGeoMapFragment.newInstance();
                presenter.requestMembersLocation(selectUserId, 1);
            } else {
                mapFragment = RemoteLocationGeoMapFragment.newInstanceWithLocation(selectUserId, latitude, longitude);
            }
        }
    }

    /**
     * Rebuilds every geofence overlay from the database. Old markers and circles are removed from
     * the map before the lists are cleared, so nothing is left drawn without a list reference.
     * Listeners are attached again on each call.
     */
    private void initMarkerAndCircle() {
        Logger2.debug(TAG, "initMarkerAndCircle --> enter");
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Circle circle : circles) {
            circle.remove();
        }
        circles.clear();
        aMap = mapFragment.getMap();
        aMap.setOnMapTouchListener(mapTouchListener);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnInfoWindowClickListener(infoWindowClickListener);
        geofenceInfos =
                GeofenceDbHelper.getInstance().getGeofencesByUser(context, getCachedAccountUid());
        // addGeofenceCircle appends one marker and one circle per fence, so index i in both lists
        // matches geofenceInfos index i.
        for (GeofenceInfo info : geofenceInfos) {
            addGeofenceCircle(info.getLatitude(), info.getLongitude(), info.getRadius(),
                    info.getSimpleAddress());
        }
    }

    /**
     * Returns true when the marker's position equals no geofence coordinate. This relies on exact
     * LatLng equality, so a marker must sit exactly on the stored coordinates to match. On a match
     * it also writes the index into selectedIndex.
     */
    private boolean isUnmatchedMarker(Marker marker, List<LatLng> latLngs) {
        LatLng markerPosition = marker.getPosition();
        if (latLngs.contains(markerPosition)) {
            selectedIndex = latLngs.indexOf(markerPosition);
        }
        return !latLngs.contains(markerPosition);
    }

    /**
     * Recenters on the point while keeping the user's current zoom, with tilt and bearing reset to
     * 0.
     */
    private void moveCameraToKeepZoom(double latitude, double longitude) {
        aMap = mapFragment.getMap();
        if (aMap == null) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        float zoom = aMap.getCameraPosition().zoom;
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0, 0));
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * Recenters on the point at the fixed zoom level 15, with tilt and bearing 0.
     */
    private void moveCameraToDefaultZoom(double latitude, double longitude) {
        aMap = mapFragment.getMap();
        if (aMap == null) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latLng, 15f, 0, 0));
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * Adds a red-tinted geofence marker and opens its info window. The new marker is appended to
     * markers, so callers must move it back into the slot of the marker it replaces. The radius
     * argument is not used here.
     */
    private void redrawGeofenceMarker(double latitude, double longitude, int radius, String address) {
        Logger2.info(TAG, "reDrawGeofenceCircle");
        aMap = mapFragment.getMap();
        LatLng location = new LatLng(latitude, longitude);
        // mutate() gives this drawable its own state, so the red tint does not spread to other
        // users of the same resource.
        Drawable marker = context.getDrawable(R.drawable.ic_location_marker_geo).mutate();
        DrawableCompat.setTint(
                DrawableCompat.wrap(marker), Color.RED);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                ImageDecodeUtils.drawableToBitmap(marker));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(location)
                .icon(bitmapDescriptor)
                .draggable(false)
                .title(address);
        infoWindowTitle = address;
        Marker redrawMarker = aMap.addMarker(markerOptions);
        markers.add(redrawMarker);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        redrawMarker.showInfoWindow();
    }

    /**
     * Highlights the fence at index by replacing its marker with a red one in the same list slot,
     * then centers the camera at zoom 15. index must be a valid position in markers.
     */
    private void selectGeofenceMarker(GeofenceInfo geofenceInfo, int index) {
        GeofenceInfo firstGeofenceInfo = geofenceInfo;
        double latitude = firstGeofenceInfo.getLatitude();
        double longitude = firstGeofenceInfo.getLongitude();
        int radius = firstGeofenceInfo.getRadius();
        String address = firstGeofenceInfo.getSimpleAddress();
        Marker marker = markers.get(index);
        marker.remove();
        redrawGeofenceMarker(latitude, longitude, radius, address);
        markers.set(index, markers.remove(markers.size() - 1));
        moveCameraToDefaultZoom(latitude, longitude);
    }

    /**
     * Rebuilds the geofence cards from the database, then chooses which fence to highlight. With
     * focus pending, it picks the newest fence after a create, the card matching selectedCardTitle
     * after an edit, or the last card after a delete. Without focus, it redraws overlays and
     * restores currentPosition, falling back to 0. With no fences it shows the position card. It
     * also replaces the idle-scroll listener that keeps the highlighted marker in step with the
     * visible card.
     */
    private void showGeofenceCards() {
        int order = 1;
        Logger2.debug(TAG, "showGeofenceCards --> enter");
        cardItems.clear();
        geofenceInfos =
                GeofenceDbHelper.getInstance().getGeofencesByUser(context, getCachedAccountUid());
        if (geofenceInfos.size() == 0) {
            Logger2.info(TAG, "no Geofence in DB");
            showCurrentPositionCard(mapFragment.getSelfMarker());
        }
        // The list is hidden only when the map buttons were already shifted, that is after the
        // last fence has been removed while this screen was shown.
        if (geofenceInfos.size() == 0) {
            if (mapFragment.isButtonsTranslated()) {
                Logger2.info(TAG, "delete All Geofence");
                geofenceCardList.setVisibility(View.GONE);
                aMap = mapFragment.getMap();
                mapFragment.showSelfMarker();
                showCurrentPositionCard(mapFragment.getSelfMarker());
            }
        } else {
            // add item in cardItems
            for (GeofenceInfo info : geofenceInfos) {
                // Card titles are numbered from 1 in database order. After order++ the value order
                // - 1 passed to AppRankItem is this card's own number, for example 1 for the first
                // fence.
                String summary = context.getResources()
                        .getString(R.string.guard_fence_title, String.valueOf(order));
                order++;
                String contact = info.getPlaceName();
                String city = info.getSimpleAddress();
                String address = info.getPlaceAddress();
                // Radius is formatted as a plural string in metres, so the quantity both chooses
                // the plural form and fills the number.
                String radius = context.getResources()
                        .getQuantityString(R.plurals.metre_text, info.getRadius(),
                                info.getRadius());
                String contactRadius = context.getResources()
                        .getString(R.string.guard_radius_text, radius);
                String alertId = info.getRuleId();
                String geofenceId = info.getGeofenceId();
                repeatDays = parseRepeatDays(info.getRepeatDay());
                String sendContent;
                // A start and end time of 0 means no time window, so only the days are shown.
                // Otherwise the text reads days, start time, an em dash, then end time.
                if (info.getStartTime() == 0 && info.getEndTime() == 0) {
                    sendContent = formatRepeatDays(repeatDays);
                } else {
                    sendContent = formatRepeatDays(repeatDays) + " " + formatTime(
                            info.getStartTime())
                            + "\u2014"
                            + formatEndTime(info.getEndTime());
                }
                AppRankItem item = new AppRankItem(
                        summary,
                        contact,
                        city,
                        address,
                        contactRadius,
                        geofenceId,
                        order - 1,
                        alertId,
                        sendContent,
                        context);
                cardItems.add(item);
            }
            // add card to be showed
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            geofenceCardList.setLayoutManager(layoutManager);
            GeofenceCardAdapter cardAdapter = new GeofenceCardAdapter(context, cardItems, Boolean.FALSE, null);
            geofenceCardList.setAdapter(cardAdapter);
            geofenceCardList.setVisibility(View.VISIBLE);
            currentPositionCard.setVisibility(View.GONE);
            // The list height is known only after layout, so it is read in a one-shot
            // global-layout callback. The callback removes itself first, then shifts the map
            // buttons by the measured height.
            geofenceCardList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                geofenceCardList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (IllegalStateException e) {
                                Logger2.error(TAG, "IllegalStateException ->> " + e.toString());
                            }
                            cardListHeight = geofenceCardList.getHeight();
                            Logger2.info(TAG, "showGeofenceCards height " + cardListHeight);
                            mapFragment.translateButtons(cardListHeight);
                        }
                    });
            if (shouldFocusCard) {
                shouldFocusCard = Boolean.FALSE;
               if (isCreateMode) {
                    // This local variable hides the field of the same name, so creating a fence
                    // leaves the field currentPosition unchanged. The newest fence is the last one
                    // in database order.
                    int currentPosition = geofenceInfos.size() - 1;
                    GeofenceInfo info = geofenceInfos.get(currentPosition);
                    double latitudeCreateNew = info.getLatitude();
                    double longitudeCreateNew = info.getLongitude();
                    moveCameraToDefaultZoom(latitudeCreateNew, longitudeCreateNew);
                    geofenceCardList.smoothScrollToPosition(currentPosition);
                } else if (!isDeleteMode) {
                   // Finds the edited card's position by its title text. The temporary cardTitles
                   // list is cleared right after use.
                   for (AppRankItem item : cardAdapter.getItems()) {
                       cardTitles.add(item.getSummary());
                   }
                    int selectedCardPosition = cardTitles.indexOf(selectedCardTitle);
                    cardTitles.clear();
                    GeofenceInfo info = geofenceInfos.get(selectedCardPosition);
                    double latitudeSelectedCard = info.getLatitude();
                    double longitudeSelectedCard = info.getLongitude();
                    int radiusSelectedCard = info.getRadius();
                    String simpleAddressSelectedCard = info.getSimpleAddress();
                    // Only position 0 is redrawn red here. Other positions are highlighted by the
                    // idle-scroll listener once the smooth scroll settles.
                    if (selectedCardPosition == 0) {
                        markers.get(0).remove();
                        redrawGeofenceMarker(latitudeSelectedCard,
                                longitudeSelectedCard,
                                radiusSelectedCard,
                                simpleAddressSelectedCard);
                        markers.set(0, markers.remove(markers.size() - 1));
                    }
                    moveCameraToDefaultZoom(latitudeSelectedCard, longitudeSelectedCard);
                    geofenceCardList.smoothScrollToPosition(selectedCardPosition);
                } else {
                    int currentPosition = geofenceInfos.size() - 1;
                    // After a delete that leaves exactly one fence, that fence is highlighted
                    // directly.
                    if (geofenceInfos.size() == 1) {
                        selectGeofenceMarker(geofenceInfos.get(0), 0);
                    }
                    geofenceCardList.smoothScrollToPosition(currentPosition);
                }
            } else {
                Logger2.debug(TAG, "from edit or cardView");
               // Overlays are rebuilt so that an earlier red marker goes back to normal before
               // currentPosition is highlighted again.
               initMarkerAndCircle();
                // currentPosition can be past the end after fences were deleted elsewhere, so the
                // first card is used in that case.
                if (currentPosition < geofenceInfos.size()) {
                    selectGeofenceMarker(geofenceInfos.get(currentPosition), currentPosition);
                    geofenceCardList.scrollToPosition(currentPosition);
                } else {
                    selectGeofenceMarker(geofenceInfos.get(0), 0);
                    geofenceCardList.scrollToPosition(0);
                }
            }
            // showGeofenceCards runs on every resume and configuration change. Removing the old
            // listener keeps exactly one active listener.
            if (cardScrollListener != null) {
                geofenceCardList.removeOnScrollListener(cardScrollListener);
            }
            cardScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                        int state) {
                    super.onScrollStateChanged(recyclerView, state);
                    // Runs only when scrolling stops, so marker and camera update once for each
                    // settled card.
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int childCount = recyclerView.getChildCount();
                        int i = 0;
                        if (childCount > 0) {
                            // pick the last child lying fully inside the screen
                            for (int j = 0; j < childCount; j++) {
                                View childView = recyclerView.getChildAt(j);
                                int childRight = childView.getRight();
                                int childLeft = childView.getLeft();
                                Logger2.info(TAG, "recyclerView.onScrollStateChanged left " + childLeft + "  right "
                                        + childRight + " i " + j + " screenWidth " + screenWidth);
                                if (childLeft >= 0 && childRight <= screenWidth) {
                                    i = j;
                                }
                            }
                            try {
                                View currentView = recyclerView.getChildAt(i);
                                ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
                                if (layoutParams instanceof RecyclerView.LayoutParams) {
                                    currentPosition = ((RecyclerView.LayoutParams) layoutParams).getViewAdapterPosition();
                                }
                                Logger2.info(TAG, "recyclerView.onScrollStateChanged currentPosition" + currentPosition);
                                // The adapter position indexes geofenceInfos and markers directly.
                                // The surrounding catch logs any failure of that lookup instead of
                                // crashing the scroll callback.
                                GeofenceInfo info = geofenceInfos.get(currentPosition);
                                double newLatitude = info.getLatitude();
                                double newLongitude = info.getLongitude();
                                int radius = info.getRadius();
                                String address = info.getSimpleAddress();
                                markers.get(currentPosition).remove();
                                redrawGeofenceMarker(newLatitude, newLongitude, radius, address);
                                markers.set(currentPosition, markers.remove(markers.size() - 1));
                                // The zoom is kept here so that swiping between cards does not
                                // undo the user's zoom.
                                moveCameraToKeepZoom(newLatitude, newLongitude);
                            } catch (Exception e) {
                                Logger2.error(TAG, "get current position error");
                            }
                        }
                    }
                }
            };
            geofenceCardList.addOnScrollListener(cardScrollListener);
        }
    }

    /**
     * Fills the position card from a location result. An empty place name shows the error tip, and
     * the address line is left as it was.
     */
    private void updateAddress(final LocationData data) {
        currentAddress = data.getPlaceName();
        if (!TextUtils.isEmpty(currentAddress)) {
            addressTitle.setText(data.getPlaceName());
            addressContent.setVisibility(View.VISIBLE);
            addressContent.setText(data.getAddress());
        } else {
            addressTitle.setText(getResources().getString(R.string.location_error_tips_main));
        }
    }

    /**
     * Draws one fence: a marker first, then a circle with the given radius in metres and a 1dp
     * outline. Nothing is drawn when the map is not ready, and then markers and circles gain no
     * entry for this fence. Splitting each color into channels and recombining them with
     * Color.argb gives back the same ARGB value.
     */
    private void addGeofenceCircle(double latitude, double longitude, int radius, String address) {
        Logger2.info(TAG, "addGeofenceCircle");
        aMap = mapFragment.getMap();
        if (aMap == null) {
            return;
        }
        LatLng location = new LatLng(latitude, longitude);
        addLocationMarker(location, address);
        int fillColor = context.getResources().getColor(R.color.black_blue_10);
        int fillColorAlpha = Color.alpha(fillColor);
        int fillColorRed = Color.red(fillColor);
        int fillColorGreen = Color.green(fillColor);
        int fillColorBlue = Color.blue(fillColor);
        int strokeColor = context.getResources().getColor(R.color.black_blue_20);
        int strokeColorAlpha = Color.alpha(strokeColor);
        int strokeColorRed = Color.red(strokeColor);
        int strokeColorGreen = Color.green(strokeColor);
        int strokeColorBlue = Color.blue(strokeColor);
        int strokeWidth = DisplayUtils.dp2px(context, 1);
        currentCircle = aMap.addCircle(
                new CircleOptions().fillColor(Color.argb(fillColorAlpha, fillColorRed, fillColorGreen, fillColorBlue))
                .strokeColor(Color.argb(strokeColorAlpha, strokeColorRed, strokeColorGreen, strokeColorBlue))
                .strokeWidth(strokeWidth));
        currentCircle.setCenter(location);
        currentCircle.setRadius(radius);
        circles.add(currentCircle);
    }

    /**
     * Turns a string of day digits into seven flags. Digits 1 to 6 map to the same index and digit
     * 7 maps to index 0. Any other character, including non-digits for which getNumericValue
     * returns -1, is ignored. Example: "137" sets indices 1, 3 and 0.
     */
    private boolean[] parseRepeatDays(String days) {
        boolean[] daysParseRepeatDays = new boolean[7];
        // digits 1 to 6 keep their index, digit 7 is stored at index 0
        for (int i = 0; i < days.length(); i++) {
            switch (Character.getNumericValue(days.charAt(i))) {
                case 1:
                    daysParseRepeatDays[1] = true;
                    break;
                case 2:
                    daysParseRepeatDays[2] = true;
                    break;
                case 3:
                    daysParseRepeatDays[3] = true;
                    break;
                case 4:
                    daysParseRepeatDays[4] = true;
                    break;
                case 5:
                    daysParseRepeatDays[5] = true;
                    break;
                case 6:
                    daysParseRepeatDays[6] = true;
                    break;
                case 7:
                    daysParseRepeatDays[0] = true;
                    break;
                default:
                    break;
            }
        }
        return daysParseRepeatDays;
    }

    /**
     * The child account id under this preference key decides which geofences and locations every
     * query on this screen uses.
     */
    private String getCachedAccountUid() {
        Logger2.debug(TAG, "getCachedAccountUid enter");
        return SharedPreferencesUtils.getStringValue(
                context, "my_last_selected_account");
    }

    /**
     * Formats an end time in minutes from midnight. Values of 1440 or more are wrapped in the
     * next-day string. Example: 1500 is past one day, so its formatted time is shown as the next
     * day.
     */
    private String formatEndTime(int endTime) {
        String timeString = formatTime(endTime);
        if (isNextDay(endTime)) {
            return context.getString(R.string.next_day, timeString);
        } else {
            return timeString;
        }
    }

    /**
     * Builds the repeat-day label from the flags. Indices 1 to 6 use weekNames[0..5] and index 0
     * uses weekNames[6], so weekNames needs seven entries. Index 0 is appended last. Each name is
     * prefixed with a space, and no selection gives an empty string.
     */
    private String formatRepeatDays(boolean[] selectedDays) {
        int totalDay = 0;
        int summary = 0;
        StringBuilder showText = new StringBuilder();
        for (int i = 1; i < selectedDays.length; i++) {
            if (selectedDays[i]) {
                showText.append(" ").append(weekNames[i - 1]);
                totalDay += 1;
                summary += i;
            }
        }
        if (selectedDays[0]) {
            showText.append(" ").append(weekNames[6]);
            totalDay += 1;
        }
        // exactly the days 1 to 5 are selected
        if (totalDay == 5 && summary == 15 && !selectedDays[0]) {
            return getString(R.string.consequent_selected, weekNames[0], weekNames[4]);
        }
        if (totalDay == 7) {
            return getString(R.string.everyday);
        }
        return showText.toString();
    }

    private boolean isNextDay(int endTime) {
        int minutesOfOneDay = 24 * 60;
        return endTime >= minutesOfOneDay;
    }

    /**
     * Converts minutes to milliseconds before building the calendar. Example: 90 minutes becomes
     * 5,400,000 ms.
     */
    private String formatTime(int endTime) {
        TimeFormatter formatter =
                new TimeFormatter(context, TimeUtils.getCalendarForDuration(endTime * 60L * 1000L));
        return formatter.format(8);
    }

    /**
     * getActionBar may return null for some themes, and this code assumes a bar exists.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    private void initData() {
        Logger2.debug(TAG, "initData ->> enter.");
        String selectedChildId = getCachedAccountUid();
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        String currentUserId = "";
        String currentDeviceId = "";
        if (accountInfo != null) {
            currentUserId = accountInfo.getUserId();
            currentDeviceId = accountInfo.getDeviceId();
        }
    }

    /**
     * Loads the fences for the cached account and stores that id in accountUid for
     * updateCardVisibility. With more than two fences the fragment's location reminder is hidden,
     * otherwise it is shown. A missing account or a non-ArrayList result counts as zero fences.
     */
    private void updateMapFragmentMode() {
        List<GeofenceInfo> list = new ArrayList<>();
        accountUid = SharedPreferencesUtils.getStringValue(
                context, "my_last_selected_account");
        if (accountUid != null) {
            List temp = GeofenceDbHelper.getInstance().getGeofencesByUser(context, accountUid);
            if (temp instanceof ArrayList) {
                list = (ArrayList) temp;
            }
        }
        if (list.size() > 2) {
            mapFragment.hideLocationReminder();
        } else {
            mapFragment.showLocationReminder();
        }
    }

    /**
     * Multiplies before dividing to keep integer precision. Example: a 1080-pixel display gives
     * 720.
     */
    private void initMaxInfoWidth() {
        maxInfoWidth = (2 * getWindowManager().getDefaultDisplay().getWidth()) / 3;
    }

    /**
     * Builds the whole screen. The snap helper makes the card list stop on one card at a time, and
     * the map fragment is added here.
     */
    @Override
    public void showLoading() {
        setContentView(R.layout.activity_set_geofence);
        setupActionBar();
        weekNames = getResources().getStringArray(R.array.week_hobby);
        currentPositionCard = findViewById(R.id.current_position_card_view);
        cardTitle = findViewById(R.id.card_title);
        addressTitle = findViewById(R.id.address_title);
        addressContent = findViewById(R.id.address_content);
        geofenceCardList = findViewById(R.id.geofence_card_list);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(geofenceCardList);
        initLocationView();
        resolveFromIntent();
    }

    /**
     * Loads the newest stored location for the selected child and centers the map on it. It also
     * enables navigation. Nothing changes when account info or stored locations are missing.
     */
    @Override
    public void showSuccess() {
        AccountInfo info = AccountLoginClient.getInstance().getAccountInfo();
        if (info == null) {
            Logger2.error(TAG, "refreshFragment -> account info null");
            return;
        }
        String parentId = info.getUserId();
        List<LocationData> locationDataList = LocationDbHelper.getInstance().queryByParentAndUser(parentId, getCachedAccountUid());
        if (locationDataList == null || locationDataList.size() <= 0) {
            Logger2.debug(TAG, "refreshFragment empty locationDataList");
        } else {
            Logger2.info(TAG, "refresh fragment");
            LocationData locationData = new LocationData(context, locationDataList.get(0).getLatitude(), locationDataList.get(0).getLongitude(), null, null, 0);
            mapFragment.setNavigateButtonEnabled(true);
            mapFragment.showLocationOnMap(locationData);
        }
    }

    @Override
    public void showFailure() {
        addressTitle.setText(getResources().getString(R.string.location_error_tips_main));
        addressContent.setVisibility(View.INVISIBLE);
    }

    /**
     * A missing result intent leaves isCreateMode as it was, while an intent without the extra
     * sets it to true. Request code 5 matches openCreateGeofence. A successful result with fences
     * sets shouldFocusCard, which the showGeofenceCards call in the following onResume acts on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            isCreateMode = data.getBooleanExtra("isCreateMode", true);
        }
        Logger2.info(TAG, "requestCode " + requestCode + " resultCode " + resultCode);

        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            geofenceInfos = GeofenceDbHelper.getInstance().getGeofencesByUser(context,
                    getCachedAccountUid());
            if (geofenceInfos.size() != 0) {
                currentPositionCard.setVisibility(View.GONE);
                shouldFocusCard = Boolean.TRUE;
                if (isCreateMode) {
                    moveCameraToKeepZoom(
                            geofenceInfos.get(geofenceInfos.size() - 1).getLatitude(),
                            geofenceInfos.get(geofenceInfos.size() - 1).getLongitude());
                }
            }
        }
    }

    /**
     * Width-dependent values are recomputed and the cards rebuilt, and only when fences exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        geofenceInfos =
                GeofenceDbHelper.getInstance().getGeofencesByUser(context, getCachedAccountUid());
        if (geofenceInfos.size() != 0) {
            initMaxInfoWidth();
            showGeofenceCards();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, so it is already set for anything reached
        // during that call.
        context = this;
        super.onCreate(savedInstanceState);
        initData();
        initMaxInfoWidth();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_geofence, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Logger2.error(TAG, "onOptionsItemSelected -> item null");
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.edit_geofence:
                startActivity(new Intent(context, EditGeofenceActivity.class));
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The requested resid is never applied. The theme comes from VersionCompat, and INVALID_THEME
     * leaves it unchanged.
     */
    @Override
    public void setTheme(int resid) {
        int themeId = VersionCompat.getFlagOne();
        if (themeId == VersionCompat.INVALID_THEME) {
            return;
        }
        super.setTheme(themeId);
    }

    @Override
    protected void onResume() {
        // Order matters: account-dependent state is set first, overlays are rebuilt from the
        // database, and only then are cards built and matched to those overlays by index.
        super.onResume();
        Logger2.debug(TAG, "onResume ->> enter");
        initMaxInfoWidth();
        showSuccess();
        updateMapFragmentMode();
        initMarkerAndCircle();
        showGeofenceCards();
    }

    /**
     * Swaps the card list for the position card. Its height plus 12dp is measured once after
     * layout and used to shift the map buttons. A null marker means no known position, so the
     * error tip is shown and the address line is hidden.
     */
    public void showCurrentPositionCard(Marker marker) {
        geofenceCardList.setVisibility(View.GONE);
        currentPositionCard.setVisibility(View.VISIBLE);
        currentPositionCard.setClickable(true);
        currentPositionCard.setContentPadding(20, 20, 20, 30);
        currentPositionCard.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            currentPositionCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (IllegalStateException e) {
                            Logger2.error(TAG, "IllegalStateException ->> " + e.toString());
                        }
                        positionCardHeight = currentPositionCard.getHeight()
                                + DisplayUtils.dp2px(context, 12);
                        Logger2.info(TAG, "initPositionCard height " + positionCardHeight);
                        mapFragment.translateButtons(positionCardHeight);
                    }
                });
        mapFragment.getLocationData();
        cardTitle.setText(context.getString(R.string.current_location));
        if (marker == null) {
            addressTitle.setText(getResources().getString(R.string.location_error_tips_main));
            addressContent.setVisibility(View.GONE);
        }
    }

    /**
     * Starts geofence creation with request code 5. onActivityResult handles the reply.
     */
    public void openCreateGeofence() {
        Intent setReminder = new Intent(this, CreateGeofence.class);
        setReminder.putExtra("from", "reminder_btn");
        startActivityForResult(setReminder, 5);
    }

    /**
     * The presenter is created only here. initMapFragment, showAddressLoading and onDestroy need
     * this to have run first.
     */
    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        presenter = new RemotePositioningPresenter(this);
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelRequests();
    }

    /**
     * Asks for a new location of the selected child and shows a loading text until a result
     * arrives.
     */
    public void showAddressLoading() {
        presenter.requestMembersLocation(getCachedAccountUid(), 1);
        addressTitle.setText(getResources().getString(R.string.statue_address_loading));
        addressContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds a normal, untinted geofence marker, opens its info window and appends it to markers.
     * aMap must already be set, which addGeofenceCircle ensures before calling this.
     */
    public void addLocationMarker(LatLng location, String address) {
        Drawable marker = context.getDrawable(R.drawable.ic_location_marker_geo);
        BitmapDescriptor bitmapDescriptor =
                BitmapDescriptorFactory.fromBitmap(ImageDecodeUtils.drawableToBitmap(marker));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(location)
                .icon(bitmapDescriptor)
                .draggable(false)
                .title(address);
        infoWindowTitle = address;
        Marker aMapMarker = aMap.addMarker(markerOptions);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMapMarker.showInfoWindow();
        markers.add(aMapMarker);
    }

    /**
     * Counts fences for accountUid and shows the view that fits. With none, the list is hidden and
     * the buttons use the position-card height. Otherwise the list replaces the position card and
     * the buttons use the list height.
     */
    public void updateCardVisibility() {
        int count = GeofenceDbHelper.getInstance().getGeofencesByUser(context, accountUid)
                .size();
        if (count == 0) {
            mapFragment.translateButtons(positionCardHeight);
            geofenceCardList.setVisibility(View.GONE);
        } else {
            mapFragment.translateButtons(cardListHeight);
            currentPositionCard.setVisibility(View.GONE);
            geofenceCardList.setVisibility(View.VISIBLE);
        }
    }
}
