/*
 * Gets the device location from a single Baidu location request and caches the last fix in
 * SharedPreferences. The constructor first loads the cached city and coordinates from the "locMsg"
 * file, which also sets the prefs field that saveLocation writes to, then configures and starts
 * the client. LocationReceiver handles the callback: it stores the fix and saves it for GPS,
 * network or offline results. It then compares the located city with ReaderApplication.savedCity,
 * updates that city and cityChanged, and stops the client. Until a fix is saved, the getters
 * return cached values and getAddress returns null.
 */
package com.galvovex.product.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;

import java.util.List;

public class LocationUtil {

    private String tag = LocationUtil.class.getSimpleName();

    private String address;
    private String cityName;
    private Context context;
    private double latitude;
    private double longitude;
    private LocationClient client = null;
    private BDLocation location;
    SharedPreferences prefs;
    private ReaderApplication app;

    public boolean cityChanged;//如果当前选择的城市与定位的城市不一致,则标记为true

    public LocationUtil(ReaderApplication application) {
        this.context = application;
        // Runs before startLocation so that prefs, which saveLocation uses, is set before any fix
        // can be handled.
        loadCachedLocation();
        this.app = application;
        startLocation();
    }

    /**
     * A fix without a city stores no city. A trailing 市 is stripped, so "上海市" is stored as "上海".
     * Coordinates are stored as float, which keeps only about seven significant digits. commit()
     * writes synchronously.
     */
    private void saveLocation() {
        // Reads the location field, so the receiver must assign it before calling this method.
        cityName = location.getCity();//获取城市
        if (cityName != null && cityName.endsWith("市")) {
            cityName = cityName.substring(0, cityName.length() - 1);
        }
        latitude = location.getLatitude();//获取纬度信息

        longitude = location.getLongitude();//获取经度信息
        // address is built only here and is not reloaded from the cache, so it stays null until a
        // fix is saved.
        address = location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet();

        SharedPreferences.Editor et = prefs.edit();
        et.putFloat("latitude", (float) latitude);
        et.putFloat("longitude", (float) longitude);
        et.putString("locCity", cityName);
        et.putString("location", address);
        et.commit();
    }

    private void startLocation() {
        LocationReceiver locationReceiver = new LocationReceiver();
        client = new LocationClient(context.getApplicationContext());     //声明LocationClient类
        client.registerLocationListener(locationReceiver);    //注册监听函数

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式：低功耗

        option.setCoorType("bd09ll");//设置返回经纬度坐标类型：百度经纬度坐标

        // A scan span of 0 requests one fix; the receiver also stops the client after its first
        // callback.
        option.setScanSpan(0);    //设置发起定位请求的间隔，0代表单次定位

        option.setIsNeedAddress(true);//设置需要地址信息

        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息

        option.setEnableSimulateGps(false); //设置是否需要过滤gps仿真结果

        option.setIsNeedAddress(true);//设置需要地址信息

        option.setOpenGps(true);//设置使用gps

        option.setLocationNotify(true);//设置当gps有效时按照1S/1次频率输出GPS结果

        // This later call overrides the false set above, so the value in effect is true.
        option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程

        client.setLocOption(option);
        client.start();
    }

    private void loadCachedLocation() {
        // Mode 0 is Context.MODE_PRIVATE. Missing coordinates default to 0, and a missing city to
        // null.
        prefs = context.getSharedPreferences("locMsg", 0);
        cityName = prefs.getString("locCity", null);
        latitude = prefs.getFloat("latitude", 0f);
        longitude = prefs.getFloat("longitude", 0f);
    }

    public String getCity() {
        return cityName;
    }

    public String getAddress() {
        return address;
    }

    public  double getLongitude() {
        return longitude;
    }

    public  double getLatitude() {
        return latitude;
    }


    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stored on the outer instance because saveLocation reads the fix from that field.
            LocationUtil.this.location = location;
            StringBuffer totalsb = new StringBuffer(256);
            totalsb.append("time : ");
            totalsb.append(location.getTime());
            totalsb.append("\nerror code : ");
            totalsb.append(location.getLocType());
            totalsb.append("\nlatitude : ");
            totalsb.append(location.getLatitude());
            totalsb.append("\nlontitude : ");
            totalsb.append(location.getLongitude());
            totalsb.append("\nradius : ");
            totalsb.append(location.getRadius());
            // Only GPS, network and offline results call saveLocation; the error types below and
            // any other type only add to the log text and leave the stored location untouched.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                totalsb.append("\nspeed : ");
                totalsb.append(location.getSpeed());
                totalsb.append("\nsatellite : ");
                totalsb.append(location.getSatelliteNumber());
                totalsb.append("\nheight : ");
                totalsb.append(location.getAltitude());
                totalsb.append("\ndirection : ");
                totalsb.append(location.getDirection());
                totalsb.append("\naddr : ");
                totalsb.append(location.getAddrStr());
                totalsb.append("\ndescribe : ");
                totalsb.append("gps定位成功");
                saveLocation();

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                totalsb.append("\naddr : ");
                totalsb.append(location.getAddrStr());
                totalsb.append(location.getCity());
                totalsb.append("\noperationers : ");
                totalsb.append(location.getOperators());
                totalsb.append("\ndescribe : ");
                totalsb.append("网络定位成功");
                saveLocation();

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                totalsb.append("\ndescribe : ");
                totalsb.append("离线定位成功，离线定位结果也是有效的");
                saveLocation();

            } else if (location.getLocType() == BDLocation.TypeServerError) {
                totalsb.append("\ndescribe : ");
                totalsb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");

            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                totalsb.append("\ndescribe : ");
                totalsb.append("网络不同导致定位失败，请检查网络是否通畅");

            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                totalsb.append("\ndescribe : ");
                totalsb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

            }
            totalsb.append("\nlocationdescribe : ");
            totalsb.append(location.getLocationDescribe());// 位置语义化信息
            List<Poi> list = location.getPoiList();// POI数据
            if (list != null) {
                totalsb.append("\npoilist size = : ");
                totalsb.append(list.size());
                for (Poi p : list) {
                    totalsb.append("\npoi= : ");
                    totalsb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }
            LogUtil.logInfo("BaiduLocationApiDem", totalsb.toString());

            String locProvince = location.getProvince();

            // cityName is reassigned on every callback, whatever its type, so getCity reflects
            // this fix even when saveLocation was skipped; the trailing 市 is stripped again here.
            cityName = location.getCity();
            LogUtil.logInfo(tag, "locProvince===" + locProvince + ",locCityName===" + cityName);
            if (!StringUtils.isBlank(cityName) && cityName.endsWith("市")) {
                cityName = cityName.substring(0, cityName.length() - 1);
            }
            // 校验定位城市，如果有定位城市更改，那应用的城市也变为定位城市
            String lastSavedCity = ReaderApplication.savedCity;
            // Runs only when both the application city and the located city are known and differ.
            // With a province, the located city replaces ReaderApplication.savedCity and the
            // "readerMsg" entry; without one, both fall back to 北京. For example, a savedCity of 杭州
            // and a located 上海市 become 上海, which is stored and also sets cityChanged below.
            if (ReaderApplication.savedCity != null && cityName != null && !ReaderApplication.savedCity.equals(cityName)) {
                SharedPreferences readerMsg = context.getSharedPreferences("readerMsg", 0);
                if (locProvince != null) {
                    readerMsg.edit().putString("savedCity", cityName).commit();
                    ReaderApplication.savedCity = cityName;
                    readerMsg.edit().putString("savedCity", ReaderApplication.savedCity).commit();
                } else {
                    readerMsg.edit().putString("savedCity", "北京").commit();
                    ReaderApplication.savedCity = "北京";
                }
            }
            //如果当前选择的城市与定位的城市不一致,则标记城市已改变
            if (lastSavedCity != null && locProvince != null && cityName != null) {
                if (!lastSavedCity.equals(cityName)) {
                    cityChanged = true;
                }
            }

            // Stops the client after the first callback, whatever its result.
            client.stop();
        }

    }

}
