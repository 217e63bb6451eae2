/*
 * Gets one location fix from the Baidu location client and passes the address and coordinates to a
 * caller's listener. startLocation makes a new LocationService for each call, and initLocation
 * builds and configures a LocationClient, registers a callback and starts the client. The callback
 * copies the fix into a LocationResult and marks it valid only when neither coordinate equals the
 * sentinel. It then stores the result in the static result field, notifies the listener and stops
 * the client. The static field is shared by every instance, so it always holds the latest fix from
 * any call.
 */
package com.obnelia.yuerdashi.service;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * @Description:百度地图定位
 */
public class LocationService {
    /**
     * Sentinel for "no fix". A latitude or longitude exactly equal to Double.MIN_VALUE marks the
     * result as failed. Double.MIN_VALUE is the smallest positive double, not a negative number.
     */
    public static double ERROR_LATITUDE = Double.MIN_VALUE;
    private final String TAG = "LocationService";
    /**
     * Latest fix from any instance, overwritten by each non-null callback; null until the first
     * fix arrives.
     */
    public static LocationResult result;
    /**
     * One client per service instance. It is created in initLocation and stopped inside its own
     * callback after the first non-null fix.
     */
    private LocationClient mLocationClient;

    private void initLocation(final Context context, final LocationListener listener) {

        // The options are applied with setLocOption before the listener is registered and the
        // client is started, so the first fix already uses them.
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型：百度经纬度坐标
        option.setOpenGps(true);//使用gps
        option.setAddrType("all");//返回全部地址信息
        mLocationClient.setLocOption(option);

        //注册监听函数
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix is ignored: nothing is stored, the listener is not called and the
                // client keeps running.
                if (null != bdLocation) {
                    LocationResult result = new LocationResult();
                    result.setProvince(bdLocation.getProvince()).setCity(bdLocation.getCity()).setDistrict(bdLocation.getDistrict()).setAddress(bdLocation.getAddrStr())
                            .setStreet(bdLocation.getStreet()).setStreetNum(bdLocation.getStreetNumber()).setTime(bdLocation.getTime()).setCityCode(bdLocation.getCityCode())
                            .setLatitude(bdLocation.getLatitude()).setLngitude(bdLocation.getLongitude());
                    // Both coordinates must differ from the sentinel. For example, latitude 39.9
                    // with longitude Double.MIN_VALUE gives status false. The address fields are
                    // copied either way.
                    if (ERROR_LATITUDE != bdLocation.getLatitude() && ERROR_LATITUDE != bdLocation.getLongitude()) {
                        result.isStatus(true);
                    } else {
                        result.isStatus(false);
                    }
                    // The static field is written before the listener runs, so a listener that
                    // reads LocationService.result sees this new fix.
                    LocationService.result=result;
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    // Stopping here makes each startLocation call deliver at most one non-null
                    // fix.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                    }
                }
            }
        });

        //开始定位
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
            mLocationClient.start();
        } else {
            Log.v(TAG, "定位失败！");
        }
    }

    /**
     * A null context does nothing and the listener is never called. Otherwise a fresh instance and
     * client are created on each call.
     */
    public static void startLocation(Context context, LocationListener listener) {

        if (context != null) {
            LocationService locationService = new LocationService();
            locationService.initLocation(context, listener);
        }
    }

    /**
     * Called for every non-null fix, including failed ones, so callers should check getStatus
     * before using the coordinates.
     */
    public interface LocationListener {
        /*返回location结果*/
        void onSuccess(LocationResult result);
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing LocationService. Its
     * setters return this, which lets the callback build it in one chained expression.
     */
    public class LocationResult {

        private String province;
        private String city;
        private String district;
        private String address;
        private String street;
        private String streetNum;
        private String time;
        private String cityCode;
        private double latitude;
        private double lngitude;
        private boolean status;

        public String getProvince() {
            return province;
        }

        public LocationResult setProvince(String province) {
            this.province = province;
            return this;
        }

        public String getCity() {
            return city;
        }

        public LocationResult setCity(String city) {
            this.city = city;
            return this;
        }

        public String getDistrict() {
            return district;
        }

        public LocationResult setDistrict(String district) {
            this.district = district;
            return this;
        }

        public String getAddress() {
            return address;
        }

        public LocationResult setAddress(String address) {
            this.address = address;
            return this;
        }

        public String getStreet() {
            return street;
        }

        public LocationResult setStreet(String street) {
            this.street = street;
            return this;
        }

        public String getStreetNum() {
            return streetNum;
        }

        public LocationResult setStreetNum(String streetNum) {
            this.streetNum = streetNum;
            return this;
        }

        public String getTime() {
            return time;
        }

        public LocationResult setTime(String time) {
            this.time = time;
            return this;
        }

        public String getCityCode() {
            return cityCode;
        }

        public LocationResult setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public double getLatitude() {
            return latitude;
        }

        public LocationResult setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public double getLngitude() {
            return lngitude;
        }

        public LocationResult setLngitude(double lngitude) {
            this.lngitude = lngitude;
            return this;
        }

        public boolean getStatus() {
            return status;
        }

        /**
         * Despite its name, this is the setter for status and returns this for chaining; getStatus
         * reads the value.
         */
        public LocationResult isStatus(boolean status) {
            this.status = status;
            return this;
        }

    }
}
