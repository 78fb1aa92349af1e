/*
 * On first use, builds a lookup from zone code to SortModel out of the grouped country list that
 * SMSSDK returns. It then filters that lookup by the zones a caller reports as supported,
 * producing the list the UI reads.
 */
package arz.comone.utils.cache;

import arz.comone.widget.SortModel;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 国家代码数据缓存
 */

public class CountryDataCache {

    private static CountryDataCache instance;

    private Map<String,SortModel> rawList=new HashMap<String,SortModel>();

    private List<SortModel> supportList=new ArrayList<SortModel>();

    private HashMap<Character, ArrayList<String[]>> rawData;

    public static synchronized CountryDataCache getInstance(){
        if (instance==null){
            instance=new CountryDataCache();
        }
        return instance;
    }


    private CountryDataCache(){
        // Each group maps a first letter to name/code pairs: index 0 is the name, index 1 is the
        // zone code used as the key, and the group letter becomes the sort letter. A code that
        // appears twice keeps the later model.
        rawData=SMSSDK.getGroupedCountryList();
        for (Map.Entry<Character, ArrayList<String[]>> ent : rawData.entrySet()) {

            ArrayList<String[]> countryList = ent.getValue();

            for (String[] nameAndCode : countryList) {
                SortModel sortModel=new SortModel();
                sortModel.setName(nameAndCode[0]);
                sortModel.setId(nameAndCode[1]);
                sortModel.setSortLetters(ent.getKey().toString());
                rawList.put(nameAndCode[1],sortModel);
            }
        }
    }

    /**
     * Replaces the list with, in input order, only the zones known from the SMSSDK list; other
     * zones are skipped.
     */
    public void updateSupportData(ArrayList<HashMap<String,Object>> countries){
        supportList.clear();

        for(HashMap<String,Object> country : countries){
            String code=(String) country.get("zone");
            String s=(String) country.get("rule");
            if(rawList.containsKey(code)){
                supportList.add(rawList.get(code));
            }
        }
    }

    /**
     * Returns the live list, which the next updateSupportData call clears and refills in place.
     */
    public List<SortModel> getSupportList() {
        return supportList;
    }

    public void setSupportList(List<SortModel> supportList) {
        this.supportList = supportList;
    }
}
