/*
 * Keeps app-wide static caches for the located city, the city list and each city's store list, and
 * turns single-letter server status codes into Chinese display labels. The located city is fetched
 * once through BaiduHandler and then reused, either broadcast through BroadcastHandler or passed
 * to a CallBack. getCityElseDefault calls getCity, which searches the list from getCities.
 * getCities and getStores call TYService only when their cache is empty or the matching
 * lastUpdates entry is older than _Outtime_Minutes; otherwise they answer at once from the cache.
 * Results always come back through CallBack, so a caller may get its answer before the call
 * returns or only later.
 */
package com.zenrofen.carrental.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.zenrofen.carrental.model.CarInfoDTO;
import com.zenrofen.carrental.model.CityDTO;
import com.zenrofen.carrental.model.StoreDTO;
import com.zenrofen.carrental.web.BaseResponse;
import com.zenrofen.carrental.web.TYResponse;
import com.zenrofen.carrental.web.TYService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZenrofenDatas {

    /**
     * Fallback city that getCityElseDefault looks up when the requested city is not in the list.
     */
    public static final String _Default_City = "三亚";
    /**
     * Age in minutes after which chkUpdate treats a cached list as stale.
     */
    static final int _Outtime_Minutes = 60;
    /**
     * Time of the last successful fetch for each cache key, here "city" and "store". The "store"
     * entry is one timestamp shared by every city in storeLists, so a fetch for one city resets
     * the age for all of them.
     */
    static HashMap<String, Date> lastUpdates = new HashMap<>();

    /**
     * Cleared and refilled in place, so a list already handed to a caller shows the refreshed
     * content.
     */
    static List<CityDTO> cityList = new ArrayList<>();
    static HashMap<String, List<StoreDTO>> storeLists = new HashMap<>(); //定义一个hash map，使用城市做key
    /**
     * Stays null until the first location fix arrives. Once it is set, neither Location overload
     * asks BaiduHandler again.
     */
    static String locationCity = null;

    /**
     * Reports the city by broadcast instead of a callback, with the name under the "city" key of
     * the notify arguments.
     */
    public static void Location() {
        // Created before the branch so the anonymous listener can capture it and fill it in when
        // the fix arrives.
        Map args = new HashMap<>();
        if (locationCity == null) {
            BaiduHandler.location(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // Every "市" is removed so the name matches plain names such as _Default_City,
                    // e.g. "三亚市" becomes "三亚". A fix without a city keeps it null.
                    locationCity = StringUtils.replace(bdLocation.getCity(), "市", "");
                    args.put("city", locationCity);
                    BroadcastHandler.sendNotify(BroadcastHandler._Type_Location, ZenrofenConsts._Action_Success, args);
                }
            });
        } else {
            args.put("city", locationCity);
            BroadcastHandler.sendNotify(BroadcastHandler._Type_Location, ZenrofenConsts._Action_Success, args);
        }
    }

    public interface CallBack<T> {
        void onResponse(boolean success, T dto);
    }

    /**
     * Callback form of Location. success is always true, even when the fix held no city; in that
     * case StringUtils.replace returns null and dto is null.
     */
    public static void Location(CallBack<String> callBack) {
        if (locationCity == null) {
            BaiduHandler.location(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    locationCity = StringUtils.replace(bdLocation.getCity(), "市", "");
                    callBack.onResponse(true, locationCity);
                }
            });
        } else {
            callBack.onResponse(true, locationCity);
        }
    }

    /**
     * Looks up the requested city and, if that yields null, looks up _Default_City instead. For
     * example, an empty name or a city missing from the list leads to a second lookup of "三亚". If
     * that city is missing too, the callback gets null.
     */
    public static void getCityElseDefault(String city, CallBack<CityDTO> callBack) {
        ZenrofenDatas.getCity(city, new CallBack<CityDTO>() {
            @Override
            public void onResponse(boolean success, CityDTO dto) {
                if (dto == null) {
                    ZenrofenDatas.getCity(_Default_City, new CallBack<CityDTO>() {
                        @Override
                        public void onResponse(boolean success, CityDTO dto) {
                            callBack.onResponse(success, dto);
                        }
                    });
                } else {
                    callBack.onResponse(success, dto);
                }
            }
        });
    }

    /**
     * A null or empty name answers (true, null) right away, without loading the city list.
     */
    public static void getCity(String city, CallBack<CityDTO> callBack) {
        if (!StringUtils.isEmpty(city)) {
            getCities(new CallBack<List<CityDTO>>() {
                @Override
                public void onResponse(boolean success, List<CityDTO> dtos) {
                    // Linear scan where the first exact name match wins, so a later duplicate
                    // entry is never returned.
                    for (int i = 0; i < dtos.size(); i++) {
                        if (Objects.equals(dtos.get(i).getCity(), city)) {
                            callBack.onResponse(success, dtos.get(i));
                            return;
                        }
                    }
                    //没找到
                    callBack.onResponse(success, null);
                }
            });
        } else {
            callBack.onResponse(true, null);
        }
    }


    /**
     * True when the key was never recorded or was recorded more than 60 minutes ago. Example:
     * recorded at 10:00; at 11:00 the cutoff is 10:00 and before() is false, so the cache is still
     * fresh; at 11:00:01 the cutoff is 10:00:01 and the cache is stale.
     */
    private static boolean chkUpdate(String key) {
        Date date = lastUpdates.get(key);
        if (date == null) {
            return true;
        }
        return date.before(DateUtils.addMinutes(new Date(), -1 * _Outtime_Minutes));
    }

    /**
     * Called only after a response has parsed with result code "0", so failed requests leave the
     * old timestamp in place.
     */
    private static void addUpdate(String key) {
        lastUpdates.put(key, new Date());
    }

    //查询城市列表
    public static void getCities(CallBack<List<CityDTO>> callBack) {
        // An empty list always triggers a fetch, whatever its age.
        if (cityList.size() == 0 || chkUpdate("city")) {
            TYService.getCityList(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // On a transport failure only a toast is shown, and the CallBack is not called
                    // on this path.
                    CoreHandler.toast(t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // The body's data field holds a JSON string that fastjson parses into a
                    // TYResponse of cities. A missing body parses to null and ends in the else
                    // branch.
                    TYResponse<CityDTO> tyResponse = JSON.parseObject(response.body() != null ? response.body().getData() : null, new TypeReference<TYResponse<CityDTO>>() {
                    });
                    // Result code "0" is the only one treated as success.
                    if (tyResponse != null && Objects.equals(tyResponse.getResultCode(), "0")) {
                        cityList.clear();
                        cityList.addAll(tyResponse.getDatas());
                        addUpdate("city");
                        callBack.onResponse(true, cityList);
                    } else {
                        // On a server-side failure the message is shown as a toast and the
                        // CallBack is not called.
                        CoreHandler.toast(tyResponse != null ? tyResponse.getResultMsg() : null);
                    }
                }
            });
        } else {
            callBack.onResponse(true, cityList);
        }
    }

    //查询门店
    public static void getStores(String city, CallBack<List<StoreDTO>> callBack) {
        // Null when this city's stores were never fetched. The key is the city name exactly as
        // passed in.
        List<StoreDTO> storeList = storeLists.get(city);
        // Staleness is checked against the shared "store" timestamp, not per city.
        if (storeList == null || chkUpdate("store")) {
            TYService.getShopList(city, new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    CoreHandler.toast(t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    TYResponse<StoreDTO> tyResponse = JSON.parseObject(response.body() != null ? response.body().getData() : null, new TypeReference<TYResponse<StoreDTO>>() {
                    });
                    if (tyResponse != null && Objects.equals(tyResponse.getResultCode(), "0")) {
                        List<StoreDTO> storeList = tyResponse.getDatas();
                        // Replaces the city's entry with the new list object, unlike cityList,
                        // which is refilled in place.
                        storeLists.put(city, storeList);
                        addUpdate("store");
                        callBack.onResponse(true, storeList);
                    } else {
                        CoreHandler.toast(tyResponse != null ? tyResponse.getResultMsg() : null);
                    }
                }
            });
        } else {
            callBack.onResponse(true, storeList);
        }
    }

    /**
     * 取车辆信息中的标签
     */
    public static String getOtherInfo(CarInfoDTO carInfo) {
        return carInfo.getTag();
    }

    /**
     * 取订单状态中文名称
     */
    public static String getStateName(String orderState) {
        // A null orderState throws NullPointerException from the string switch. "C" and every
        // unknown code fall to the cancelled label.
        switch (orderState) {
            //订单状态：N新提交，C已取消，P已派车，G已取车，R已还车，O已结算;W待支付
            case "W":
                return "待支付";
            case "N":
                return "新订单";
            case "P":
                return "已派车";
            case "G":
                return "已取车";
            case "R":
                return "已还车";
            case "O":
                return "已结算";
            default:
                return "已取消";
        }
    }

    /**
     * 福利录用状态
     */
    public static String getWelfareStateName(String applyState) {
        //状态，Y已录用，D审核不通过，N待审核
        switch (applyState) {
            // Codes not matched here leave the switch and return the cancelled label below.
            case "Y":
                return "已通过";
            case "N":
                return "待审核";
            case "D":
                return "审核失败";
        }
        return "已取消";
    }

    public static CharSequence getWelfareRoleName(String type) {
        //C护士，D医生
        if (type.equals("D")) {
            return "医生";
        }
        return "护士";
    }

    public static String getOrderType(String orderType) {
        // Only "O" and "F" have their own labels; everything else is "其它".
        switch (orderType) {
            case "O":
                return "短租";
            case "F":
                return "顺风车";
        }
        return "其它";
    }

    public static String getBreakRuleState(String ruleState) {
        String resultStr;
        // Any code not listed, including lowercase letters, maps to "其它".
        switch (ruleState) {
            case "W":
                resultStr = "待准备材料";
                break;
            case "N":
                resultStr = "待处理";
                break;
            case "Y":
                resultStr = "已处理";
                break;
            case "C":
                resultStr = "客人已处理";
                break;
            case "A":
                resultStr = "待审核";
                break;
            case "M":
                resultStr = "我司已处理";
                break;
            case "V":
                resultStr = "已发商贩";
                break;
            case "D":
                resultStr = "已删除";
                break;
            default:
                resultStr = "其它";
                break;
        }
        return resultStr;
    }

    public static String getBreakRuleType(String ruleType) {
        String resultStr;
        // Unlisted type codes map to "其它".
        switch (ruleType) {
            case "N":
                resultStr = "首次通知";
                break;
            case "T":
                resultStr = "二次通知";
                break;
            case "S":
                resultStr = "自办";
                break;
            case "A":
                resultStr = "代办";
                break;
            case "C":
                resultStr = "代办核收";
                break;
            case "R":
                resultStr = "拒办";
                break;
            case "G":
                resultStr = "汇款担保";
                break;
            default:
                resultStr = "其它";
        }
        return resultStr;
    }

    public static String getBreakRuleProcess(String ruleType) {
        String resultStr;
        // Matches process-step codes; any other value maps to "其它".
        switch (ruleType) {
            case "T":
                resultStr = "待通知客人";
                break;
            case "D":
                resultStr = "待扣预授权";
                break;
            case "P":
                resultStr = "待处理违章";
                break;
            case "U":
                resultStr = "待上传凭证";
                break;
            case "A":
                resultStr = "待审核";
                break;
            case "S":
                resultStr = "审核通过";
                break;
            default:
                resultStr = "其它";
        }
        return resultStr;
    }

    //发票开立状态；N未开立，Y已开立
    public static String getInvState(String state) {
        String resultStr;
        // Only "N" counts as not yet issued; "Y" and every other value show as issued.
        switch (state) {
            case "N":
                resultStr = "待开票";
                break;
            default:
                resultStr = "已开票";
                break;
        }
        return resultStr;
    }
    //发票类型；P纸质发票，E电子发票

    public static String getInvType(String type) {
        String resultStr;
        // Only "E" counts as electronic; "P" and every other value show as paper.
        switch (type) {
            case "E":
                resultStr = "电子发票";
                break;
            default:
                resultStr = "纸质发票";
                break;
        }
        return resultStr;
    }

}
