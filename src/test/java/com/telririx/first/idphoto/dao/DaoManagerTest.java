/*
 * Exercises DaoManager against a real SQLite database under Robolectric, and every test starts
 * from a freshly built manager. Catalogue syncs of specs, colours, print sizes and couriers are
 * checked by mapping the rows to sorted cloud ids with cloudIds. Orders are created, given info
 * rows, updated and aged out through delOvertimeOrder. Search records and users are checked for
 * capping and de-duplication. The stamp, spec and order builders supply beans shaped like server
 * replies, with update times relative to DateUtils' current time, so the DAO's newer-than
 * comparisons and its age cutoff see predictable ages.
 */
package com.telririx.first.idphoto.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.telririx.lib.bean.ExpressBean;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.OrderInfoParmesBean;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/** The local database through DaoManager, as the screens and the start call it. */
@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    /**
     * Set only in setUp, and used by every test method of one run.
     */
    private DaoManager dao;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test; each test opens the database of its own application.
        Field f = DaoManager.class.getDeclaredField("daoManager");
        f.setAccessible(true);
        // Nulling the static field makes the following getInstance construct a new manager; if
        // DaoManager's field had another name, getDeclaredField would throw NoSuchFieldException
        // and every test would fail in setup.
        f.set(null, null);
        dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Shifts DateUtils.getCurrentTime(), taken as seconds because it is multiplied by 1000, by
     * secondsFromNow and formats it as the updateTime text the beans carry; stamp(-3600) is one
     * hour ago. The zone is the JVM default, and Locale.CHINA only sets the symbols.
     */
    private static String stamp(long secondsFromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date((DateUtils.getCurrentTime() + secondsFromNow) * 1000));
    }

    /**
     * Builds a catalogue bean as the server sends it: id is the cloud id the DAO matches on,
     * recTime ranks recommended specs (a spec with 0 stays off the home list in the next test),
     * and updateTime decides whether a resync overwrites the stored row.
     */
    private static IdphotoBean spec(long id, String name, long recTime, String updateTime) {
        IdphotoBean b = new IdphotoBean();
        b.setId(id);
        b.setName(name);
        b.setRecTime(recTime);
        b.setPrice(1.5f);
        b.setUpdateTime(updateTime);
        return b;
    }

    /**
     * Applies the getter to each row and sorts ascending (sort(null) means natural order), so
     * assertions compare id sets whatever order the DAO returns; rows with cloud ids 3 and 1 give
     * [1, 3].
     */
    private static <T> List<Long> cloudIds(List<T> rows, Function<T, Long> cloudId) {
        List<Long> ids = new ArrayList<>();
        for (T row : rows) {
            ids.add(cloudId.apply(row));
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void syncReconcilesSpecsColoursPrintsAndCouriersByCloudId() {
        // An hour in the past, so the stamp(0) later given to spec 1 counts as newer, while spec 2
        // resent with this same value does not.
        String old = stamp(-3600);
        dao.setIdphotoData(Arrays.asList(spec(1, "一寸", 0, old), spec(2, "二寸", 0, old)));
        // The local primary key, not the cloud id; the later reads by this key prove spec 1 is
        // updated in place rather than reinserted under a new key.
        long localId = dao.getIdphotoByCloudID(1).getId();

        // Spec 1 is newer on the server, spec 2 unchanged, spec 3 new; whatever isn't listed goes.
        IdphotoBean newer = spec(1, "小一寸", 5, stamp(0));
        // Same updateTime as stored, so its changed name is expected to be ignored; the read of
        // cloud id 2 below checks that the old name survives.
        IdphotoBean same = spec(2, "改名但未更新", 0, old);
        dao.setIdphotoData(Arrays.asList(newer, same, spec(3, "驾驶证", 0, old)));
        assertEquals("小一寸", dao.getIdphoto(localId).getName());
        assertEquals(5L, (long) dao.getIdphoto(localId).getRecTime());
        assertEquals("二寸", dao.getIdphotoByCloudID(2).getName());
        // Leaving cloud id 2 out of the list deletes that row, so ids 1 and 3 remain.
        dao.setIdphotoData(Arrays.asList(newer, spec(3, "驾驶证", 0, old)));
        assertEquals(Arrays.asList(1L, 3L), cloudIds(dao.getIdphotoLists(false, null), Idphoto::getCloudId));
        dao.setIdphotoData(new ArrayList<IdphotoBean>());
        assertEquals("an empty reply keeps the table", 2, dao.getIdphotoLists(false, null).size());

        List<IdphotoColorBean> colours = new ArrayList<>();
        List<IdphotoPrintBean> prints = new ArrayList<>();
        List<ExpressBean> couriers = new ArrayList<>();
        // Cloud ids 1 to 3 for each kind; only print 1 gets num 8, so its lookup below can be told
        // apart from the others.
        for (long id = 1; id <= 3; id++) {
            IdphotoColorBean c = new IdphotoColorBean();
            c.setId(id);
            c.setVal("#43" + id + "8ef");
            colours.add(c);
            IdphotoPrintBean p = new IdphotoPrintBean();
            p.setId(id);
            p.setNum(id == 1 ? 8 : 4);
            p.setPrice(10f);
            prints.add(p);
            ExpressBean e = new ExpressBean();
            e.setId(id);
            e.setName("快递" + id);
            couriers.add(e);
        }
        dao.setIdphotoColorData(colours);
        dao.setIdphotoPrintData(prints);
        dao.addExpressData(couriers);
        // Each kind is resynced with a subset: subList(1, 3) keeps colours 2 and 3, subList(0, 2)
        // keeps prints 1 and 2, and subList(2, 3) keeps courier 3 alone, so every table must drop
        // the ids that were not resent.
        dao.setIdphotoColorData(colours.subList(1, 3));
        dao.setIdphotoPrintData(prints.subList(0, 2));
        dao.addExpressData(couriers.subList(2, 3));
        assertEquals(Arrays.asList(2L, 3L),
                cloudIds(dao.getIdphotoColorLists(null), IdphotoColor::getCloudId));
        assertEquals(Arrays.asList(1L, 2L), cloudIds(dao.getIdphotoPrintLists(), IdphotoPrint::getCloudId));
        // The num set on the bean is read back through getPNum on the stored row.
        assertEquals(8, dao.getIdphotoPrintByCloudID(1).getPNum());
        assertEquals(Arrays.asList(3L), cloudIds(dao.getExpresses(), Express::getCloudId));
        assertEquals("快递3", dao.getExpressByCloudID(3).getName());
        // This lookup takes cloud ids as strings; both listed ids survived the resync.
        assertEquals(2, dao.getIdphotoColorByCloudIDs(Arrays.asList("2", "3")).size());
    }

    @Test
    public void homeListHasRecommendedSpecsNewestFirstAndSearchMatchesNames() {
        // All four specs share one timestamp, so nothing here depends on update ordering.
        String t = stamp(0);
        dao.setIdphotoData(Arrays.asList(spec(1, "一寸", 100, t), spec(2, "二寸", 300, t),
                spec(3, "教师资格证", 0, t), spec(4, "小二寸", 200, t)));

        // true asks for the home list: spec 3, whose recTime is 0, is left out, and the rest come
        // in descending recTime order, 300, 200, 100.
        List<Idphoto> home = dao.getIdphotoLists(true, null);
        assertEquals(Arrays.asList("二寸", "小二寸", "一寸"),
                Arrays.asList(home.get(0).getName(), home.get(1).getName(), home.get(2).getName()));
        assertEquals(3, home.size());
        // Names match by substring, so 二寸 finds both 二寸 and 小二寸, and 教师 finds 教师资格证.
        List<Idphoto> found = dao.getIdphotoLists(false, "二寸");
        assertEquals(2, found.size());
        assertEquals("二寸", found.get(0).getName());
        assertEquals(1, dao.getIdphotoLists(false, "教师").size());
        assertEquals(0, dao.getIdphotoLists(false, "护照").size());
    }

    /**
     * Builds an order reply: keyId is a numeric string too large for an int, buyNum 2 becomes the
     * info row's count, exId 7 becomes its cloud colour id, and the express block supplies the
     * receiver that is copied into that row.
     */
    private static OrderInfoBean order(long id, int type, String updateTime) {
        OrderInfoBean o = new OrderInfoBean();
        o.setId(id);
        o.setNo("T" + id);
        o.setType(type);
        o.setKeyId("92161421815560192");
        o.setUpdateTime(updateTime);
        OrderInfoParmesBean info = new OrderInfoParmesBean();
        info.setBuyNum(2);
        info.setExId(7);
        o.setInfo(info);
        OrderInfoBean.ExpressInfoBean express = new OrderInfoBean.ExpressInfoBean();
        express.setName("张三");
        express.setMobile("13812345678");
        express.setAddr("北京市&039长安街1号");
        o.setExpress(express);
        return o;
    }

    @Test
    public void ordersKeepTheirInfoRowsAndTheAddressUpdateShows() {
        // A print order (IdphotoPrintActivity) and an electronic one (IdphotoSaveActivity).
        IdphotoOrder print = dao.createPrintOrder(order(501, 9, stamp(0)), 1);
        // This overload copies the count, colour id and receiver out of the bean into a new info
        // row for the order with local id print.getId(); the asserts below read them back.
        dao.addIdphotoOrderInfo(order(501, 9, stamp(0)), print.getId(), "photo501");
        IdphotoOrder photo = dao.createOrder(order(502, 8, stamp(0)), 0);
        // updateOrderTotal returns the updated order, which replaces photo so that later calls use
        // it.
        photo = dao.updateOrderTotal(photo, 2.88f);
        // The explicit overload; its last argument is null, and the row's address reads back null
        // below.
        dao.addIdphotoOrderInfo(photo.getId(), 1, 1, "photo502", photo.getType(), photo.getKeyId(), 3, null);

        // A new order starts at status 0, and the keyId string comes back as a long.
        assertEquals(0, print.getStatus());
        assertEquals(92161421815560192L, (long) print.getKeyId());
        // assertSame: the lookup by cloud id must return the very object createPrintOrder gave,
        // not an equal copy.
        assertSame(print, dao.getIdphotoOrderByCloudID(501));
        List<IdphotoOrder> all = dao.getIdphotoOrderLists();
        assertEquals(2, all.size());
        // Info rows are reached through the order's getOrderInfos; this order has exactly one.
        IdphotoOrderInfo printInfo = dao.getIdphotoOrder(print.getId()).getOrderInfos().get(0);
        assertEquals("photo501", printInfo.getIdphotoName());
        assertEquals(2, printInfo.getNum());
        assertEquals(7L, printInfo.getCloudColorId());
        assertEquals("张三", printInfo.getName());
        assertEquals(1, dao.getIdphotoOrder(photo.getId()).getOrderInfos().size());
        assertEquals(2.88f, dao.getIdphotoOrder(photo.getId()).getTotal(), 0f);
        assertNull(dao.getIdphotoOrder(photo.getId()).getOrderInfos().get(0).getAddr());

        // AddAddrActivity's change of receiver, then OrderPrintDetailsActivity reads the order again.
        dao.updateIdphotoOrderInfo(print.getId(), "李四", "13912345678", "上海市&039南京路2号");
        // The update replaced only the receiver's name, mobile and address: the photo name stays,
        // and the other order's info row still has no name.
        IdphotoOrderInfo changed = dao.getIdphotoOrder(print.getId()).getOrderInfos().get(0);
        assertEquals("李四", changed.getName());
        assertEquals("13912345678", changed.getMobile());
        assertEquals("上海市&039南京路2号", changed.getAddr());
        assertEquals("photo501", changed.getIdphotoName());
        assertNull(dao.getIdphotoOrder(photo.getId()).getOrderInfos().get(0).getName());

        // The status is addressed by cloud id 501, not by the local id the reads use.
        assertNotNull(dao.updateIdphotoOrderStatus(501, 1));
        assertEquals(1, dao.getIdphotoOrder(print.getId()).getStatus());
    }

    @Test
    public void serverOrderDetailsKeepLargeIdsAndMayLackTheirInfoBlock() {
        // The reply IdphotoPrintActivity gets for a new order, as the app's Gson converter reads it.
        OrderInfoBean reply = new Gson().fromJson("{\"id\":503,\"no\":\"T503\",\"type\":9,\"keyId\":\"92161421815560192\","
                + "\"updateTime\":\"" + stamp(0) + "\",\"info\":{\"exId\":92161421815560193,\"buyNum\":3},"
                + "\"express\":{\"name\":\"张三\",\"mobile\":\"13812345678\",\"addr\":\"北京市\"}}", OrderInfoBean.class);
        // keyId arrives as a string, while exId is a bare JSON number above 2^53, beyond what a
        // double holds exactly; the next assertion shows it survives as a long.
        IdphotoOrder print = dao.createPrintOrder(reply, 1);
        assertEquals(92161421815560193L, dao.addIdphotoOrderInfo(reply, print.getId(), "photo503").getCloudColorId());
        // Without the info block the row is still written: its count falls back to 0, and the
        // receiver still comes from express.
        reply.setInfo(null);
        IdphotoOrderInfo bare = dao.addIdphotoOrderInfo(reply, print.getId(), "photo503");
        assertEquals(0, bare.getNum());
        assertEquals("张三", bare.getName());
    }

    @Test
    public void ordersUntouchedFor91DaysAreDeletedAtStart() {
        // 86400 seconds in a day, the unit stamp works in.
        long day = 24 * 60 * 60;
        // Ages of 92, 92 and 90 days; the 91-day cutoff in the test name falls between them.
        dao.createOrder(order(601, 8, stamp(-92 * day)), 0);
        dao.createOrder(order(602, 8, stamp(-92 * day)), 0);
        dao.createOrder(order(603, 8, stamp(-90 * day)), 0);
        dao.updateIdphotoOrderStatus(602, 1); // paid: its clock starts again

        // Only 601 is removed, being past the cutoff and unchanged since; 602 survives because its
        // status update renewed it.
        dao.delOvertimeOrder();
        assertEquals(Arrays.asList(602L, 603L),
                cloudIds(dao.getIdphotoOrderLists(), IdphotoOrder::getCloudId));
    }

    @Test
    public void searchRecordsAreKeptPerTypeSixAtMost() {
        // Six earlier searches of type 1, a second apart, as a former run left them.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(
                "kuiruan_black_brain.db", 0, null);
        // createTime runs from now-99 to now-94 seconds, so 词1 is the oldest and 词6 the newest.
        for (int i = 1; i <= 6; i++) {
            db.execSQL("insert into search_record (keyWord, type, createTime) values (?, 1, ?)",
                    new Object[]{"词" + i, DateUtils.getCurrentTime() - 100 + i});
        }
        dao.addSearckKeyWord("词1", 1); // searched again: moves to the front, no second row
        // A seventh distinct word of type 1: after 词1 was refreshed the oldest is 词2, which is
        // dropped, leaving 词1, 词7, 词6, 词5, 词4 and 词3.
        dao.addSearckKeyWord("词7", 1);
        dao.addSearckKeyWord("一寸", 2);
        // An empty keyword is refused with null and stores nothing.
        assertNull(dao.addSearckKeyWord("", 1));

        // Newest first; 词1 and 词7 are compared as a set because both were stamped in the current
        // second, so their order between themselves is not fixed.
        List<SearchRecord> records = dao.getSearchRecords(1);
        assertEquals(6, records.size());
        assertEquals(new HashSet<>(Arrays.asList("词1", "词7")),
                new HashSet<>(Arrays.asList(records.get(0).getKeyWord(), records.get(1).getKeyWord())));
        assertEquals("词3", records.get(5).getKeyWord());
        assertEquals("the oldest beyond six is deleted", 6,
                DatabaseUtils.queryNumEntries(db, "search_record", "type=1"));
        // Type 2 keeps its own list, untouched by the cap on type 1.
        assertEquals("一寸", dao.getSearchRecords(2).get(0).getKeyWord());

        dao.delAllSearchRecord(1);
        assertTrue(dao.getSearchRecords(1).isEmpty());
        assertEquals(1, dao.getSearchRecords(2).size());
    }

    @Test
    public void usersAreAddedOncePerUnionid() {
        UserBean user = new UserBean();
        user.setUnionid("u-1");
        user.setNickname("小明");
        user.setUserType(1);
        // Users are keyed by unionid: the second call with the same unionid returns the existing
        // row, and its changed nickname is not written.
        IdphotoUser first = dao.addUser(user);
        user.setNickname("改名");
        IdphotoUser again = dao.addUser(user);
        assertEquals(first.getId(), again.getId());
        assertEquals("小明", dao.findUnionid("u-1").getNickname());
        assertEquals(1, (int) dao.findUserId(first.getId()).getUserType());

        user.setUnionid("u-2");
        // A new unionid makes a new row with a higher id, and an empty one is rejected with null.
        assertTrue(dao.addUser(user).getId() > first.getId());
        user.setUnionid("");
        assertNull(dao.addUser(user));
        // Scans everything logged through android.util.Log during the test for the unionid value.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the database logs no bound values: " + log.msg, log.msg.contains("u-1"));
        }
    }
}
