/*
 * Shows a bottom popup with three linked pickers for province, city and area, and reports the
 * picked names joined into one string. setCityData copies full names from the shared UserContact
 * lists into flat lists, and refreshCityData then fills the pickers top-down. A province row's
 * cidx holds "start,end" positions into the flat city list, and a city row's cidx does the same
 * into the flat area list, so each picker shows one slice. Picker moves come through onValueChange
 * and update the index fields, which onClick reads when tvOk is pressed.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.lib.utils.DisplayUtils;
import com.zenmelin.base.util.StringUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.view.costumPickView;
import com.telririx.first.idphoto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the listener for all three pickers and the OK button; the view id decides which one
 * fired.
 */
public class CitySelecterView extends BottomPopupView implements costumPickView.OnValueChangeListener,View.OnClickListener {
    @BindView(R.id.llArea)
    LinearLayout llArea;
    @BindView(R.id.tvOk)
    TextView tvOk;
    @BindView(R.id.npProvince)
    costumPickView npProvince;
    @BindView(R.id.npCity)
    costumPickView npCity;
    @BindView(R.id.npArea)
    costumPickView npArea;

    private OnCitySelectListener onCitySelectListener;

    public void setOnCitySelectListener(OnCitySelectListener listener){
        onCitySelectListener = listener;
    }

    /**
     * Gets the province, city and area names concatenated with no separator, or an empty string
     * when no part could be read.
     */
    public interface OnCitySelectListener{
        void onSelectArea(String areaDetails);
    }

    public CitySelecterView(Context context) {
        super(context);
    }

    /**
     * provinces, citys and areas hold every row's fullname, an empty one as "", so positions match
     * the source rows. pCitys and cAreas are the slices now shown, or a single "" entry when there
     * is no valid range.
     */
    private List<String> provinces;
    private List<String> citys;
    private List<String> pCitys;
    private List<String> areas;
    private List<String> cAreas;


    /**
     * Used both ways: as input, a previous selection whose names are matched to preselect rows,
     * and as output, rebuilt from the picks on OK.
     */
    private String areaDetails;
    private int provinceIndex = 0;
    /**
     * provinceIndex is a position in provinces; allCityIndex and allAreaIndex are the start
     * offsets of the shown slices in the flat lists, -1 while no slice is loaded; cityIndex and
     * areaIndex are positions inside those slices.
     */
    private int allCityIndex = -1;
    private int cityIndex = -1;
    private int allAreaIndex = -1;
    private int areaIndex = -1;

    @Override
    protected void onCreate() {
        super.onCreate();
        // Binding must come first, because initDatas and the listener calls below use the bound
        // views.
        ButterKnife.bind(this);
        initDatas();
        // areaDetails is read during this refresh, so setAreaDetails has to be called before
        // onCreate, or before a later setCityData, for rows to be preselected.
        setCityData();
        npProvince.setOnValueChangedListener(this);
        npCity.setOnValueChangedListener(this);
        npArea.setOnValueChangedListener(this);

        tvOk.setOnClickListener(this);
    }

    public void setAreaDetails(String areaDetails) {
        this.areaDetails = areaDetails;
    }

    /**
     * Each flat list is rebuilt only when its UserContact source is non-null; a null source leaves
     * the previous list, or null, in place.
     */
    public void setCityData(){
        if(UserContact.listProvinces != null){
            if(provinces == null){
                provinces = new ArrayList<String>();
            }else{
                provinces.clear();
            }

            int length = UserContact.listProvinces.size();
            for(int a = 0; a< length; a++) {
                if(!StringUtils.isEmpty(UserContact.listProvinces.get(a).getFullname())){
                    provinces.add(UserContact.listProvinces.get(a).getFullname());
                }else{
                    provinces.add("");
                }
            }

        }
        if(UserContact.listCitys != null){
            if(citys == null){
                citys = new ArrayList<String>();
            }else{
                citys.clear();
            }

            int length = UserContact.listCitys.size();
            for(int a = 0; a< length; a++) {
                if(!StringUtils.isEmpty(UserContact.listCitys.get(a).getFullname())){
                    citys.add(UserContact.listCitys.get(a).getFullname());
                }else{
                    citys.add("");
                }
            }
        }
        if(UserContact.listAreas != null) {
            if (areas == null) {
                areas = new ArrayList<String>();
            } else {
                areas.clear();
            }

            int length = UserContact.listAreas.size();
            for(int a = 0; a< length; a++) {
                if(!StringUtils.isEmpty(UserContact.listAreas.get(a).getFullname())){
                    areas.add(UserContact.listAreas.get(a).getFullname());
                }else{
                    areas.add("");
                }
            }
        }
        // refreshCityData resets every index, so earlier picks are lost on each call.
        refreshCityData();
    }

    /**
     * Each stage uses the position chosen by the stage above, so the order province, city, area
     * matters.
     */
    private void refreshCityData(){

        provinceIndex = 0;
        allCityIndex = -1;
        cityIndex = -1;
        allAreaIndex = -1;
        areaIndex = -1;


        if(npProvince != null && provinces != null && provinces.size() > 0){
            String[] provinceData = provinces.toArray(new String[provinces.size()]);
            if (provinceData != null) {
                npProvince.refreshByNewDisplayedValues(provinceData);
            }

            provinceIndex = 0;

            // The first non-empty name that areaDetails starts with wins; with no match, row 0
            // stays selected.
            if(!StringUtils.isEmpty(areaDetails)){
                for(int y=0;y<provinces.size();y++){
                    if(!StringUtils.isEmpty(provinces.get(y)) && areaDetails.startsWith(provinces.get(y))){
                        provinceIndex = y;
                        break;
                    }
                }
            }
            npProvince.setValue(provinceIndex);

        }

        String[] province = null;
        if(npCity != null && citys != null && citys.size() > 0){
            // A cidx that is empty or does not split into exactly two parts sends this stage to
            // the blank branch below.
            if(UserContact.listProvinces != null && UserContact.listProvinces.size() > provinceIndex){
                String cidx = UserContact.listProvinces.get(provinceIndex).getCidx();
                if(!StringUtils.isEmpty(cidx)){
                    province = cidx.split(",");
                }
            }
            if(province != null && province.length == 2){
                // cidx "3,7" gives subList(3, 8), five cities. The end is inclusive, hence the +1.
                // The indexes count every row, an empty fullname included.
                pCitys = citys.subList(Integer.valueOf(province[0]),Integer.valueOf(province[1])+1);

                String[] cityData = pCitys.toArray(new String[pCitys.size()]);
                if(cityData != null) {
                    npCity.refreshByNewDisplayedValues(cityData);
                }
                // The slice start is kept so that allCityIndex + cityIndex gives the city's row in
                // UserContact.listCitys; e.g. start 3 with position 2 picked reads row 5.
                allCityIndex = Integer.valueOf(province[0]);
                cityIndex = 0;

                if(!StringUtils.isEmpty(areaDetails)){
                    int length = cityData.length;
                    for(int a=0;a<length;a++){
                        // City and area matching use indexOf, so the name may sit anywhere in
                        // areaDetails, unlike the prefix test used for provinces.
                        if(!StringUtils.isEmpty(cityData[a]) && areaDetails.indexOf(cityData[a])>-1){
                            cityIndex = a;
                            break;
                        }
                    }
                }
                npCity.setValue(cityIndex);
            }else{
                // Both lower pickers show one blank row, and allCityIndex stays -1, which makes
                // the area stage below skip.
                String[] strEmpty = new String[]{""};
                pCitys = Arrays.asList(strEmpty);
                cityIndex = 0;
                cAreas = Arrays.asList(strEmpty);
                npCity.refreshByNewDisplayedValues(strEmpty);
                npArea.refreshByNewDisplayedValues(strEmpty);
            }

        }

        String[] city = null;
        // Runs only after a valid city slice, cutting the area slice from the picked city row's
        // cidx in the same way.
        if(npArea != null && areas != null && areas.size() > 0 && allCityIndex > -1){
            if(UserContact.listCitys != null && UserContact.listCitys.size() > allCityIndex+cityIndex){
                String cidx = UserContact.listCitys.get(allCityIndex+cityIndex).getCidx();
                if(!StringUtils.isEmpty(cidx)){
                    city = cidx.split(",");
                }
            }
            if(city != null && city.length == 2){
                cAreas = areas.subList(Integer.valueOf(city[0]),Integer.valueOf(city[1])+1);
                String[] areaData = cAreas.toArray(new String[cAreas.size()]);
                if(areaData != null) {
                    npArea.refreshByNewDisplayedValues(areaData);
                }
                allAreaIndex = Integer.valueOf(city[0]);
                areaIndex = 0;
                if(!StringUtils.isEmpty(areaDetails)){
                    int length = areaData.length;
                    for(int a=0;a<length;a++){
                        if(!StringUtils.isEmpty(areaData[a]) && areaDetails.indexOf(areaData[a])>-1){
                            areaIndex = a;
                            break;
                        }
                    }
                }
                npArea.setValue(areaIndex);
            }else{
                String[] strEmpty = new String[]{""};
                cAreas = Arrays.asList(strEmpty);
                areaIndex = 0;
                npArea.refreshByNewDisplayedValues(strEmpty);
            }

        }
    }

    private void initDatas() {

        // dp2px turns 210 dp into pixels for the screen density, and llArea gets full width at
        // that height.
        float valueH = DisplayUtils.dp2px(getContext(),210);
        DisplayUtils.dp2px(getContext(),10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)valueH);
        llArea.setLayoutParams(params);

    }


    @Override
    public void onClick(View v) {

        // With no listener set, the click returns before dismiss, so the popup stays open.
        if(onCitySelectListener == null)
            return;
        //try 防止报空
        if(v.getId() == R.id.tvOk){
            try {
                // Each part is appended only if its index fits the current list; e.g. province
                // "P", city "C" at slice position 1 and area "A" give "PCA", and a blank slice
                // adds "".
                areaDetails = "";
                if(provinces != null && provinces.size() > provinceIndex){
                    areaDetails =  provinces.get(provinceIndex);
                }
                if(pCitys != null && pCitys.size() > cityIndex){
                    areaDetails =  areaDetails  +pCitys.get(cityIndex);
                }
                if(cAreas != null && cAreas.size() > areaIndex) {
                    areaDetails = areaDetails + cAreas.get(areaIndex);
                }
            }catch (Exception e){}
            // The listener still gets called if the try block threw partway, with whatever had
            // been joined so far.
            onCitySelectListener.onSelectArea(areaDetails);
        }

        // Every click that reaches here closes the popup, whether or not it came from tvOk.
        dismiss();
    }

    @Override
    public void onValueChange(costumPickView picker, int oldVal, int newVal) {
        if(picker != null){
            if(picker.getId() == R.id.npProvince){
                //更改市
                setCityIndex(newVal);
            }else if(picker.getId() == R.id.npCity){
                //更改县
                setAreaIndex(newVal);
            }else if(picker.getId() == R.id.npArea){
                //县确定
                areaIndex = newVal;
            }
        }
    }

    /**
     * Ignores positions outside provinces. Unlike refreshCityData it does no matching against
     * areaDetails: the city picker returns to position 0.
     */
    private void setCityIndex(int value){
        if(value < 0 || provinces == null || value >= provinces.size())
            return ;
        provinceIndex = value;
        // Reset first so that a missing or malformed cidx leaves the area stage skipped.
        allCityIndex = -1;
        if(npCity != null && citys != null && citys.size() > 0){
            String[] city = null;
            if(UserContact.listProvinces != null && UserContact.listProvinces.size() > provinceIndex){
                String cidx = UserContact.listProvinces.get(provinceIndex).getCidx();
                if(!StringUtils.isEmpty(cidx)){
                    city = cidx.split(",");
                }
            }
            if(city != null && city.length == 2){
                pCitys = citys.subList(Integer.valueOf(city[0]),Integer.valueOf(city[1])+1);

                String[] cityData = pCitys.toArray(new String[pCitys.size()]);
                if(cityData != null) {
                    npCity.refreshByNewDisplayedValues(cityData);
                }
                allCityIndex = Integer.valueOf(city[0]);
                cityIndex = 0;
                npCity.setValue(cityIndex);
            }else{
                // The single blank city row lets setAreaIndex(0) below set cityIndex to 0 and then
                // stop, because allCityIndex is -1.
                String[] strEmpty = new String[]{""};
                pCitys = Arrays.asList(strEmpty);
                cAreas = Arrays.asList(strEmpty);
                npCity.refreshByNewDisplayedValues(strEmpty);
                npArea.refreshByNewDisplayedValues(strEmpty);
            }
        }

        // Loads areas for the first city of the new slice, so the area picker follows the province
        // change.
        setAreaIndex(0);

    }

    /**
     * The parameter is a position in pCitys and shadows the field, which is why the field is
     * written through this.
     */
    private void setAreaIndex(int cityIndex){

        if(cityIndex < 0 || pCitys == null || cityIndex >= pCitys.size())
            return ;
        this.cityIndex = cityIndex;
        allAreaIndex = -1;
        if(npArea != null && areas != null && areas.size() > 0 && allCityIndex > -1){
            String[] area = null;
            // Slice start plus slice position maps back to the row in UserContact.listCitys; e.g.
            // start 3 and position 1 read row 4.
            if(UserContact.listCitys != null && UserContact.listCitys.size() > allCityIndex+this.cityIndex){
                String cidx = UserContact.listCitys.get(allCityIndex+this.cityIndex).getCidx();
                if(!StringUtils.isEmpty(cidx)){
                    area = cidx.split(",");
                }
            }
            if(area != null && area.length == 2){
                cAreas = areas.subList(Integer.valueOf(area[0]),Integer.valueOf(area[1])+1);
                String[] areaData = cAreas.toArray(new String[cAreas.size()]);
                if(areaData != null) {
                    npArea.refreshByNewDisplayedValues(areaData);
                }
                allAreaIndex = Integer.valueOf(area[0]);
                areaIndex = 0;
                npArea.setValue(areaIndex);
            }else{
                // The area picker shows one blank row, which onClick appends as an empty string.
                String[] strEmpty = new String[]{""};
                cAreas = Arrays.asList(strEmpty);
                npArea.refreshByNewDisplayedValues(strEmpty);
            }
        }
    }
    /**
     * Supplies the popup's content layout, which must hold the five ids bound above.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.city_selecter_view;
    }


}
