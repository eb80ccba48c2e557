/*
 * Loads apps for a fixed list of user types through an AppInfoDataSource and reports them to the
 * use case callback. The type list comes from the constructor and the request values carry
 * nothing, so each run repeats the same query.
 */
package com.hihonor.parentcontrol.parent.usecase;

import android.content.Context;

import com.hihonor.parentcontrol.parent.data.AppInfo;

import java.util.List;

/**
 * get app data use case
 */
public class GetAppInfoUseCase extends UseCase<GetAppInfoUseCase.GetAppInfoRequestValues,
        GetAppInfoUseCase.GetAppInfoResponseValue> {
    private final Context context;

    private final AppInfoDataSource dataSource;

    private List<Integer> userTypes;

    public GetAppInfoUseCase(Context context, AppInfoDataSource dataSource, List<Integer> userTypes) {
        this.context = context;
        this.dataSource = dataSource;
        this.userTypes = userTypes;
    }

    @Override
    protected void executeUseCase(GetAppInfoRequestValues requestValues) {
        // Both outcomes go through getCallback(), which is null unless a callback was set first,
        // as UseCaseHandler.execute does. A loaded list becomes a GetAppInfoResponseValue, and a
        // failure becomes onError with no value.
        dataSource.getAppInfoByTypeList(userTypes, context, new AppInfoDataSource.LoadCallback() {
            @Override
            public void onLoaded(List<AppInfo> appInfos) {
                GetAppInfoUseCase.GetAppInfoResponseValue responseValue = new GetAppInfoUseCase
                        .GetAppInfoResponseValue(appInfos);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onFailed() {
                getCallback().onError();
            }
        });
    }

    /**
     * Request values of this use case; carries no data.
     */
    public static class GetAppInfoRequestValues implements RequestValues {
        public GetAppInfoRequestValues() {
        }
    }

    /**
     * Response value holding the loaded app list.
     */
    public static class GetAppInfoResponseValue implements ResponseValue {
        private final List<AppInfo> appInfos;

        GetAppInfoResponseValue(List<AppInfo> appInfos) {
            this.appInfos = appInfos;
        }

        public List<AppInfo> getAppInfos() {
            return appInfos;
        }
    }
}
