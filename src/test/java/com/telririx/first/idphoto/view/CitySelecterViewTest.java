/*
 * Fills UserContact with small province, city and area lists and shows a CitySelecterView in an
 * XPopup over a bare activity. It then checks what each of the three pickers displays.
 * setAreaDetails and setCityData run before the popup is shown, and the preset address decides the
 * first selection. onValueChange is then called directly to switch province and city. The OK view
 * hands the joined names to OnCitySelectListener and closes the popup.
 */
package com.telririx.first.idphoto.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.telririx.first.idphoto.R;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.view.costumPickView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The address picker's province → city → area chain, as AddAddrActivity uses it. */
@RunWith(RobolectricTestRunner.class)
public class CitySelecterViewTest {

    @Test
    public void pickersFollowTheChosenProvinceAndCityAndOkReturnsTheArea() {
        // Each level's cidx "a,b" is the range of its children in the next level's list.
        UserContact.listProvinces = areas("甲省", "0,1", "乙省", "2,2");
        UserContact.listCitys = areas("甲一市", "0,1", "甲二市", "2,2", "乙一市", "3,4");
        UserContact.listAreas = areas("一区", null, "二区", null, "三区", null, "四区", null, "五区", null);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> chosen = new ArrayList<>();
        CitySelecterView view = new CitySelecterView(activity);
        view.setOnCitySelectListener(new CitySelecterView.OnCitySelectListener() {
            @Override
            public void onSelectArea(String areaDetails) {
                chosen.add(areaDetails);
            }
        });
        view.setAreaDetails("乙省乙一市五区");
        view.setCityData();
        new XPopup.Builder(activity).asCustom(view).show();

        costumPickView npProvince = view.findViewById(R.id.npProvince);
        costumPickView npCity = view.findViewById(R.id.npCity);
        costumPickView npArea = view.findViewById(R.id.npArea);
        // The address given beforehand is selected.
        assertEquals(1, npProvince.getValue());
        assertArrayEquals(new String[]{"乙一市"}, npCity.getDisplayedValues());
        assertArrayEquals(new String[]{"四区", "五区"}, npArea.getDisplayedValues());
        assertEquals(1, npArea.getValue());

        // Moving to province 0 loads cities 0 to 1 from "0,1", and then areas 0 to 1 from the
        // first city's "0,1".
        view.onValueChange(npProvince, 1, 0);
        assertArrayEquals(new String[]{"甲一市", "甲二市"}, npCity.getDisplayedValues());
        assertArrayEquals(new String[]{"一区", "二区"}, npArea.getDisplayedValues());
        // City index 1 has cidx "2,2", so the area picker shows the single entry 三区.
        view.onValueChange(npCity, 0, 1);
        assertArrayEquals(new String[]{"三区"}, npArea.getDisplayedValues());

        view.findViewById(R.id.tvOk).performClick();
        // OK joins the selected province, city and area names with no separator.
        assertEquals("甲省甲二市三区", chosen.get(0));
        assertFalse(view.isShow());
    }

    @Test
    public void aRowWithAnEmptyNameKeepsTheRangesOfTheRowsAfterIt() {
        UserContact.listProvinces = areas("甲省", "0,1", "乙省", "2,2");
        // The empty-named city sits at index 1 with cidx "1,1". 乙省's "2,2" must still reach 乙一市 at
        // index 2, and 乙一市's "2,2" must still reach 三区.
        UserContact.listCitys = areas("甲一市", "0,0", "", "1,1", "乙一市", "2,2");
        UserContact.listAreas = areas("一区", null, "二区", null, "三区", null);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CitySelecterView view = new CitySelecterView(activity);
        view.setAreaDetails("乙省乙一市三区");
        view.setCityData();
        new XPopup.Builder(activity).asCustom(view).show();
        assertArrayEquals(new String[]{"乙一市"}, ((costumPickView) view.findViewById(R.id.npCity)).getDisplayedValues());
        assertArrayEquals(new String[]{"三区"}, ((costumPickView) view.findViewById(R.id.npArea)).getDisplayedValues());
    }

    /**
     * Takes name and cidx in pairs, so an odd argument count throws on the last index. Leaf areas
     * are given a null cidx.
     */
    private static List<AreaBean> areas(String... nameAndCidx) {
        List<AreaBean> list = new ArrayList<>();
        for (int i = 0; i < nameAndCidx.length; i += 2) {
            AreaBean bean = new AreaBean();
            bean.setFullname(nameAndCidx[i]);
            bean.setCidx(nameAndCidx[i + 1]);
            list.add(bean);
        }
        return list;
    }
}
