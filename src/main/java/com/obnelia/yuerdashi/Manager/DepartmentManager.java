/*
 * Keeps the department list in the static listDepartments field, filled from two sources.
 * initDepartments posts the cached version number to the departments endpoint. On a status-1 reply
 * it stores the returned version and departments JSON in the CACHE preferences and parses the live
 * array; on any other reply it parses the previously cached JSON. getTopDepartments instead loads
 * the list from the expert_condition_item.data condition data, overwrites the same static field
 * and returns a copy, so whichever writes last decides what the field holds.
 */
package com.obnelia.yuerdashi.Manager;

import android.content.Context;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.model2.Departments;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DepartmentManager {
    /**
     * Preference keys inside the MainActivity.CACHE file: the raw departments JSON text, and the
     * version number it came with.
     */
    public static final String DEPARTMENTS_INFO = "departments";
    public static final String DEPARTMENTS_VERSION="version";

    public static void initDepartments(final Context activity){
        // Defaults to 0 when no version has been cached yet.
        int version = PreferencesUtils.getPreference(activity,MainActivity.CACHE,
                DEPARTMENTS_VERSION,0);
        RequestParams requestParams = new RequestParams();
        requestParams.add("version",version+"");
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_DEPARTMENTS,
                requestParams, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        final BaseStatu baseStatu = BaseStatu.parseJson(content);
                        // Status 1 is the only reply treated as success; any other status falls
                        // back to the cached JSON in the else branch.
                        if(1==baseStatu.getStatus()){
                            // 响应成功执行
                            final JSONObject jsonObject = baseStatu.getData();
                            try{
                                //指定版本号
                                PreferencesUtils.setPreferences(activity,MainActivity.CACHE,DEPARTMENTS_VERSION,
                                        jsonObject.optInt("version"));
                                //保存在缓存中
                                PreferencesUtils.setPreferences(activity, MainActivity.CACHE,
                                        DEPARTMENTS_INFO,jsonObject.optString("departments"));
                                // Parses the array from the reply itself rather than re-reading
                                // the string just cached. A missing departments array throws and
                                // is only logged, leaving the field as it was.
                                listDepartments = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
                                        .getJSONArray("departments").toString(),Departments.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                // The default "" is what gets parsed when nothing was ever cached.
                                listDepartments = AutoParseJsonUtils.parseJson2List(PreferencesUtils.getPreference(activity,
                                        MainActivity.CACHE,DEPARTMENTS_INFO,""),Departments.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Throwable error, String content) {
                        try {
                            listDepartments = AutoParseJsonUtils.parseJson2List(PreferencesUtils.getPreference(activity,
                                    MainActivity.CACHE,DEPARTMENTS_INFO,""),Departments.class);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // This failure path replaces a null result with an empty list, so readers
                        // after a network failure get a list rather than null.
                        if(null==listDepartments){
                            listDepartments = new ArrayList<Departments>();
                        }
                    }
                });

    }
    public static List<Departments> listDepartments;
    public static List<Departments> getTopDepartments(Context context){
        List<Departments> returnList= new ArrayList<Departments>();
        try {
            // Replaces the static field, which a later initDepartments callback can overwrite
            // again. Any exception here leaves returnList empty rather than null.
            listDepartments = ConditionManager.getConditionData(context,
                    "expert_condition_item.data","departmentList",Departments.class);
            if(null!=listDepartments && listDepartments.size()>0){
                for (Departments item:listDepartments){
                    returnList.add(item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnList;
    }
}
