/*
 * Wraps one greenDAO session on a local SQLite database in a process-wide singleton and exposes
 * insert, update, query and delete helpers for Idphoto, IdphotoColor, IdphotoPrint, SearchRecord,
 * IdphotoOrder, IdphotoOrderInfo, Express and IdphotoUser rows. Each DAO field is fetched lazily
 * from that session by a private is...Dao() helper, which runs before the field is used. The
 * set...Data and addExpressData methods reconcile a cloud list with local rows by cloud id:
 * unmatched cloud items are inserted, and local rows missing from the cloud list are deleted by
 * primary key. Order changes look the row up by cloud id and write it back in place, and
 * delOvertimeOrder prunes orders by CloudUpdateTime. One method writes raw SQL and then clears the
 * cached entities of two DAOs.
 */
package com.telririx.first.idphoto.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenmelin.base.util.StringUtils;
import com.telririx.lib.bean.ExpressBean;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {
    /**
     * Set once by getInstance and never cleared in this class.
     */
    private static volatile DaoManager daoManager;
    private static final String DBNAME = "kuiruan_black_brain.db";
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    // 获取可读可写的数据库
    private SQLiteDatabase db;
    /**
     * Opens the database file named by DBNAME; it is built in the constructor, and both database
     * accessors rebuild it if it is ever null.
     */
    private DBOpenHelper mHelper;
    /**
     * The DAO fields start null and are filled on first use by the matching is...Dao() helper, so
     * that helper must run before a method touches its field.
     */
    private IdphotoDao idphotoDao;
    private IdphotoPrintDao idphotoPrintDao;
    private IdphotoColorDao idphotoColorDao;
    private SearchRecordDao searchRecordDao;
    private IdphotoOrderDao idphotoOrderDao;
    private IdphotoOrderInfoDao idphotoOrderInfoDao;
    /**
     * Kept only so the helper can be rebuilt; through getInstance this is the first caller's
     * context.
     */
    private Context context;
    private ExpressDao expressDao;
    private IdphotoUserDao idphotoUseDao;

    /**
     * Opens a writable database at once, so a failure to open the file surfaces here. The
     * constructor is public, so calling it directly makes a second instance with its own helper
     * and session beside the singleton.
     */
    public DaoManager(Context context) {
        this.context = context;
        mHelper = new DBOpenHelper(context, DBNAME, null);
        // DaoMaster needs the open database before newSession can run, so these three steps must
        // stay in this order.
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        // Logs every SQL statement; its bound values (which may be personal data) are not logged.
        QueryBuilder.LOG_SQL = true;// 打印增删改查日志
        // Both flags are static, so they apply to every QueryBuilder in the process, not just this
        // manager's.
        QueryBuilder.LOG_VALUES = false;
    }

    /**
     * Returns a writable handle from the helper, rebuilding the helper first if it is null.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null)
            mHelper = new DBOpenHelper(context, DBNAME, null);
        return mHelper.getWritableDatabase();
    }

    /**
     * Same as getWritableDatabase but asks the helper for a readable handle.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null)
            mHelper = new DBOpenHelper(context, DBNAME, null);
        return mHelper.getReadableDatabase();
    }

    /**
     * Double-checked creation on a volatile field. The first caller's context is kept for the life
     * of the process.
     */
    public static DaoManager getInstance(Context context) {
        if (daoManager == null) {
            synchronized (DaoManager.class) {
                if (daoManager == null) {
                    daoManager = new DaoManager(context);
                }
            }
        }
        return daoManager;
    }

    // 初始化证件照
    private void isIdphotoDao() {
        // getIdphotoDao hands back the session's own DAO; storing it here only spares the lookup
        // on later calls, and every Idphoto method runs this first.
        if (idphotoDao == null)
            idphotoDao = mDaoSession.getIdphotoDao();
    }

    // 初始化加印数据
    private void isIdphotoPrintDao() {
        if (idphotoPrintDao == null)
            idphotoPrintDao = mDaoSession.getIdphotoPrintDao();
    }

    // 初始化背景色
    private void isIdphotoColorDao() {
        if (idphotoColorDao == null)
            idphotoColorDao = mDaoSession.getIdphotoColorDao();
    }

    // 初始化搜索记录
    private void isSearchRecordDao() {
        if (searchRecordDao == null)
            searchRecordDao = mDaoSession.getSearchRecordDao();
    }

    // 初始化照片订单
    private void isIdphotoOrderDao() {
        if (idphotoOrderDao == null)
            idphotoOrderDao = mDaoSession.getIdphotoOrderDao();
    }

    // 初始化订单详情
    private void isIdphotoOrderInfoDao() {
        if (idphotoOrderInfoDao == null)
            idphotoOrderInfoDao = mDaoSession.getIdphotoOrderInfoDao();
    }

    // 初始化快递公司
    private void isExpressDao() {
        if (expressDao == null)
            expressDao = mDaoSession.getExpressDao();
    }

    // 初始化IdphotoUser
    private void isIdphotoUserDao() {
        if (idphotoUseDao == null)
            idphotoUseDao = mDaoSession.getIdphotoUserDao();
    }

    /**
     * 获取所有保存的证件照
     *
     * @return
     */
    public List<Idphoto> getIdphotoLists(boolean isRec, String searchStr) {
        isIdphotoDao();
        // Three modes, all sorted by RecTime newest first: isRec keeps only rows with RecTime
        // above 0; otherwise an empty searchStr returns every row, and a non-empty one returns
        // rows whose Name contains it.
        if (isRec) {
            return idphotoDao.queryBuilder().where(IdphotoDao.Properties.RecTime.gt(0)).orderDesc(IdphotoDao.Properties.RecTime).list();
        } else {
            // searchStr goes into the LIKE pattern as typed, so % or _ inside it act as SQL
            // wildcards; for example "a_c" also matches "abc".
            if (StringUtils.isEmpty(searchStr)) {
                return idphotoDao.queryBuilder().orderDesc(IdphotoDao.Properties.RecTime).list();
            } else
                return idphotoDao.queryBuilder().where(IdphotoDao.Properties.Name.like("%" + searchStr + "%")).orderDesc(IdphotoDao.Properties.RecTime).list();
        }
    }

    /**
     * 同步保存本地数据为更新后的证件照数据
     *
     * @param ids
     */
    public void setIdphotoData(List<IdphotoBean> ids) {
        // A null or empty cloud list returns before any work, so the local rows are kept rather
        // than all deleted.
        if (ids == null || ids.size() == 0) {
            return;
        }
        // 全部保存的证件照数据
        List<Idphoto> idphotos = getIdphotoLists(false, null);
        if (idphotos == null) {
            idphotos = new ArrayList<>();
        }
        int count = idphotos.size();
        int cloudCount = ids.size();
        for (int i = 0; i < cloudCount; i++) {
            int j;
            for (j = 0; j < count; j++) {
                // Matches by cloud id, and refreshes the local row only when the cloud updateTime,
                // turned into a stamp by DateUtils.dateToStamp, is later than the stored
                // CloudUpdateTime. For local rows [A(cloudId 1), B(cloudId 2)] and cloud items [1,
                // 3]: item 1 matches A, which is taken off the list; item 3 matches nothing and is
                // inserted; B is left over and deleted.
                if (idphotos.get(j).getCloudId() == ids.get(i).getId()) {
                    // 同时存在就更新或者删除
                    if (idphotos.get(j).getCloudUpdateTime() < DateUtils.dateToStamp(ids.get(i)
                            .getUpdateTime()))
                        updateIdphoto(ids.get(i), idphotos.get(j));
                    // Removing the match keeps it off the delete list and shortens later scans.
                    // After j-- and count-- the break leaves j one below the removed index, which
                    // can never equal the new count, so the insert test below is skipped.
                    idphotos.remove(j);
                    j--;
                    count--;
                    break;
                }
            }
            // 本地不存在则新增
            if (j == count) {
                // j equals count only when the inner loop ran out without a match. A cloud id
                // listed twice is inserted twice, because its local match was taken off the
                // working list on the first pass.
                addIdphoto(ids.get(i));
            }
        }
        // Rows still in the working list were absent from the cloud data, and they are deleted by
        // local primary key in one query.
        if (idphotos.size() > 0) {
            List<Long> id = new ArrayList<>();
            for (int i = 0, length = idphotos.size(); i < length; i++) {
                id.add(idphotos.get(i).getId());
            }
            delIdphoto(id);
        }
    }

    /**
     * 多证件照设组删除
     *
     * @param id
     */
    public void delIdphoto(List<Long> id) {
        // A null or empty id list does nothing, which also keeps an empty IN clause out of the
        // query.
        if (id == null || id.size() == 0) {
            return;
        }
        isIdphotoDao();
        DeleteQuery<Idphoto> bd = idphotoDao.queryBuilder()
                .where(IdphotoDao.Properties.Id.in(id)).buildDelete();
        // Deletes straight in SQL; objects already loaded for those rows stay in the session's
        // identity cache.
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 更新证件照
     *
     * @param idphotoBean
     */
    public Idphoto updateIdphoto(IdphotoBean idphotoBean, Idphoto idphoto) {
        // Returns null and writes nothing when either argument is null; otherwise copies the bean
        // onto the given row and writes it by primary key, leaving CloudId and CreateTime as they
        // were.
        if (idphotoBean == null) {
            return null;
        }
        if (idphoto == null) {
            return null;
        }
        isIdphotoDao();
        idphoto.setName(idphotoBean.getName());
        idphoto.setMWidth(idphotoBean.getMw());
        idphoto.setMHeight(idphotoBean.getMh());
        idphoto.setPWidth(idphotoBean.getPw());
        idphoto.setPHeight(idphotoBean.getPh());
        idphoto.setDpi(idphotoBean.getDpi());
        idphoto.setPrice(idphotoBean.getPrice());
        idphoto.setEphoto(idphotoBean.getEp());
        idphoto.setTypesetting(idphotoBean.getTypesetting());
        idphoto.setBgColor(idphotoBean.getBgcolor());
        idphoto.setFileSize(idphotoBean.getFs());
        idphoto.setFileFormat(idphotoBean.getFf());
        idphoto.setIsPrint(idphotoBean.getPrint());
        idphoto.setPId(idphotoBean.getPId());
        // Both branches yield the bean's own RecTime (0 gives 0, 5 gives 5), whereas addIdphoto
        // stores negatives as 0.
        idphoto.setRecTime(idphotoBean.getRecTime() == 0 ? 0 : idphotoBean.getRecTime());
        // This stored stamp is what setIdphotoData compares against on the next sync.
        idphoto.setCloudUpdateTime(DateUtils.dateToStamp(idphotoBean.getUpdateTime()));
        idphotoDao.update(idphoto);
        return idphoto;
    }

    /**
     * 添加证件照
     *
     * @param idphotoBean
     * @return
     */
    public Idphoto addIdphoto(IdphotoBean idphotoBean) {
        // Builds a new row from the bean, so calling it twice with the same cloud item inserts two
        // rows.
        if (idphotoBean == null) {
            return null;
        }
        isIdphotoDao();
        Idphoto idphoto = new Idphoto();
        idphoto.setName(idphotoBean.getName());
        idphoto.setMWidth(idphotoBean.getMw());
        idphoto.setMHeight(idphotoBean.getMh());
        idphoto.setPWidth(idphotoBean.getPw());
        idphoto.setPHeight(idphotoBean.getPh());
        idphoto.setDpi(idphotoBean.getDpi());
        idphoto.setPrice(idphotoBean.getPrice());
        idphoto.setEphoto(idphotoBean.getEp());
        idphoto.setTypesetting(idphotoBean.getTypesetting());
        idphoto.setBgColor(idphotoBean.getBgcolor());
        idphoto.setFileSize(idphotoBean.getFs());
        idphoto.setFileFormat(idphotoBean.getFf());
        idphoto.setIsPrint(idphotoBean.getPrint());
        idphoto.setPId(idphotoBean.getPId());
        // A zero or negative RecTime is stored as 0 (for example -3 becomes 0), so
        // getIdphotoLists(true) leaves such rows out.
        idphoto.setRecTime(idphotoBean.getRecTime() > 0 ? idphotoBean.getRecTime() : 0);
        idphoto.setCloudUpdateTime(DateUtils.dateToStamp(idphotoBean.getUpdateTime()));
        // CreateTime is the local time of the insert, and CloudId ties the row to the cloud item
        // for later syncs.
        idphoto.setCreateTime(DateUtils.getCurrentTime());
        idphoto.setCloudId(idphotoBean.getId());
        idphotoDao.insert(idphoto);
        return idphoto;
    }

    /**
     * 通过云端id获取单张证件照
     *
     * @param cloudId
     * @return
     */
    public Idphoto getIdphotoByCloudID(long cloudId) {
        isIdphotoDao();
        // unique() returns null when no row matches and, in greenDAO, throws if more than one row
        // shares the cloud id.
        return idphotoDao.queryBuilder().where(IdphotoDao.Properties.CloudId.eq(cloudId)).unique();
    }

    /**
     * 获取单张本地证件照
     *
     * @param id
     * @return
     */
    public Idphoto getIdphoto(long id) {
        isIdphotoDao();
        return idphotoDao.queryBuilder().where(IdphotoDao.Properties.Id.eq(id)).unique();
    }

    /**
     * 获取所有背景色
     *
     * @return
     */
    public List<IdphotoColor> getIdphotoColorLists(List<String> val) {
        isIdphotoColorDao();
        // A null or empty list returns every color; otherwise the strings are bound as values of
        // an IN test on the local primary key Id.
        if (val == null || val.size() == 0)
            return idphotoColorDao.queryBuilder().list();
        else
            return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.Id.in(val)).list();
    }

    /**
     * 同步设置背景颜色
     *
     * @param ids
     */
    public void setIdphotoColorData(List<IdphotoColorBean> ids) {
        // Follows the same matching as setIdphotoData, except that a matched color is only taken
        // off the delete list; its fields are not refreshed from the cloud item.
        if (ids == null || ids.size() == 0) {
            return;
        }
        List<IdphotoColor> idphotos = getIdphotoColorLists(null);
        if (idphotos == null) {
            idphotos = new ArrayList<>();
        }
        int count = idphotos.size();
        int cloudCount = ids.size();
        for (int i = 0; i < cloudCount; i++) {
            int j;
            for (j = 0; j < count; j++) {
                if (idphotos.get(j).getCloudId() == ids.get(i).getId()) {
                    idphotos.remove(j);
                    j--;
                    count--;
                    break;
                }
            }
            // 本地不存在则新增
            if (j == count) {
                addIdphotoColor(ids.get(i));
            }
        }
        if (idphotos.size() > 0) {
            List<Long> id = new ArrayList<>();
            for (int i = 0, length = idphotos.size(); i < length; i++) {
                id.add(idphotos.get(i).getId());
            }
            delIdphotoColor(id);
        }
    }

    /**
     * 批量删除背景色
     *
     * @param id
     */
    public void delIdphotoColor(List<Long> id) {
        if (id == null || id.size() == 0) {
            return;
        }
        isIdphotoColorDao();
        DeleteQuery<IdphotoColor> bd = idphotoColorDao.queryBuilder()
                .where(IdphotoColorDao.Properties.Id.in(id)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 添加背景色
     *
     * @param idphotoColorbean
     * @return
     */
    public IdphotoColor addIdphotoColor(IdphotoColorBean idphotoColorbean) {
        if (idphotoColorbean == null) {
            return null;
        }
        isIdphotoColorDao();
        IdphotoColor idphotoColor = new IdphotoColor();
        // Val, Name and CloudId come from the bean, and CreateTime is the local insert time.
        idphotoColor.setVal(idphotoColorbean.getVal());
        idphotoColor.setCloudId(idphotoColorbean.getId());
        idphotoColor.setCreateTime(DateUtils.getCurrentTime());
        idphotoColor.setName(idphotoColorbean.getName());
        idphotoColorDao.insert(idphotoColor);
        return idphotoColor;
    }

    /**
     * 更新背景色
     *
     * @param idphotoColorbean
     * @return
     */
    public IdphotoColor updateIdphotoColor(IdphotoColorBean idphotoColorbean,
            IdphotoColor idphotoColor) {
        // Returns null on either null argument; only Val is copied, so Name and CloudId stay as
        // stored.
        if (idphotoColorbean == null) {
            return null;
        }
        if (idphotoColor == null) {
            return null;
        }
        isIdphotoColorDao();

        idphotoColor.setVal(idphotoColorbean.getVal());
        idphotoColorDao.update(idphotoColor);
        return idphotoColor;
    }

    /**
     * 通过云端id获取单张背景色
     *
     * @param cloudId
     * @return
     */
    public IdphotoColor getIdphotoColorByCloudID(long cloudId) {
        isIdphotoColorDao();
        return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.CloudId.eq(cloudId)).unique();
    }

    /**
     * 通过云端id获取多张背景色
     *
     * @param cloudIds
     * @return
     */
    public List<IdphotoColor> getIdphotoColorByCloudIDs(List<String> cloudIds) {
        // null comes back both for empty input and for any query failure, so a caller cannot tell
        // the two apart.
        if (cloudIds == null || cloudIds.size() == 0)
            return null;
        isIdphotoColorDao();
        List<IdphotoColor> idphotoColors;
        try {
            // Filters on CloudId, unlike getIdphotoColorLists, which filters the same kind of
            // string list on the local Id.
            idphotoColors = idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.CloudId.in(cloudIds)).list();
        } catch (Exception e) {
            return null;
        }
        return idphotoColors;
    }

    /**
     * 获取单张本地背景色
     *
     * @param id
     * @return
     */
    public IdphotoColor getIdphotoColor(long id) {
        isIdphotoColorDao();
        return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.Id.eq(id)).unique();
    }

    /**
     * 同步设置加印数据
     *
     * @param
     */
    public void setIdphotoPrintData(List<IdphotoPrintBean> printBeans) {
        // Inserting and deleting follow setIdphotoData; a matched row keeps its stored PNum and
        // PPrice.
        if (printBeans == null || printBeans.size() == 0) {
            return;
        }
        List<IdphotoPrint> idphotoPrints = getIdphotoPrintLists();
        if (idphotoPrints == null) {
            idphotoPrints = new ArrayList<>();
        }
        int count = idphotoPrints.size();
        int cloudCount = printBeans.size();
        for (int i = 0; i < cloudCount; i++) {
            int j;
            for (j = 0; j < count; j++) {
                if (idphotoPrints.get(j).getCloudId() == printBeans.get(i).getId()) {
                    idphotoPrints.remove(j);
                    j--;
                    count--;
                    break;
                }
            }
            // 本地不存在则新增
            if (j == count) {
                addIdphotoPrint(printBeans.get(i));
            }
        }
        if (idphotoPrints.size() > 0) {
            List<Long> id = new ArrayList<>();
            for (int i = 0, length = idphotoPrints.size(); i < length; i++) {
                id.add(idphotoPrints.get(i).getId());
            }
            delIdphotoPrint(id);
        }
    }

    /**
     * 批量删除加印数据
     *
     * @param id
     */
    public void delIdphotoPrint(List<Long> id) {
        if (id == null || id.size() == 0) {
            return;
        }
        isIdphotoPrintDao();
        DeleteQuery<IdphotoPrint> bd = idphotoPrintDao.queryBuilder()
                .where(IdphotoPrintDao.Properties.Id.in(id)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 添加加印数据
     *
     * @param printBean
     * @return
     */
    public IdphotoPrint addIdphotoPrint(IdphotoPrintBean printBean) {
        if (printBean == null) {
            return null;
        }
        isIdphotoPrintDao();
        IdphotoPrint idphotoPrint = new IdphotoPrint();
        // The bean's Num and Price are stored as PNum and PPrice.
        idphotoPrint.setPNum(printBean.getNum());
        idphotoPrint.setPPrice(printBean.getPrice());
        idphotoPrint.setCloudId(printBean.getId());
        idphotoPrint.setCreateTime(DateUtils.getCurrentTime());
        idphotoPrintDao.insert(idphotoPrint);
        return idphotoPrint;
    }

    /**
     * 更新加印数据
     *
     * @param
     * @param printBean
     * @param newPrint
     */
    public IdphotoPrint updateIdphotoPrint(IdphotoPrintBean printBean,
            IdphotoPrint newPrint) {
        if (printBean == null) {
            return null;
        }
        if (newPrint == null)
            return null;
        isIdphotoPrintDao();
        // Only the count and price are copied; CloudId and CreateTime stay as stored.
        newPrint.setPNum(printBean.getNum());
        newPrint.setPPrice(printBean.getPrice());
        idphotoPrintDao.update(newPrint);
        return newPrint;
    }

    /**
     * 获取所有加印数据
     *
     * @return
     */
    public List<IdphotoPrint> getIdphotoPrintLists() {
        isIdphotoPrintDao();
        return idphotoPrintDao.queryBuilder().list();
    }

    /**
     * 通过云端id获取单条加印数据
     *
     * @param cloudId
     * @return
     */
    public IdphotoPrint getIdphotoPrintByCloudID(long cloudId) {
        isIdphotoPrintDao();
        return idphotoPrintDao.queryBuilder().where(IdphotoPrintDao.Properties.CloudId.eq(cloudId)).unique();
    }

    /**
     * 通过id获取单条加印数据
     *
     * @param id
     * @return
     */
    public IdphotoPrint getIdphotoPrint(long id) {
        isIdphotoPrintDao();
        return idphotoPrintDao.queryBuilder().where(IdphotoPrintDao.Properties.Id.eq(id)).unique();
    }

    /**
     * 添加搜索记录
     *
     * @param keyword
     * @param type
     * @return
     */
    public SearchRecord addSearckKeyWord(String keyword, int type) {
        // The DAO is prepared before the empty check, and an empty keyword returns null without
        // writing.
        isSearchRecordDao();
        if (StringUtils.isEmpty(keyword)) {
            return null;
        }
        // One row per keyword and type pair: a new pair is inserted, and a repeated one only gets
        // a fresh CreateTime, which moves it to the front of getSearchRecords.
        SearchRecord searchRecord = findSearchRecord(keyword, type);
        if (searchRecord == null) {
            searchRecord = new SearchRecord();
            searchRecord.setCreateTime(DateUtils.getCurrentTime());
            searchRecord.setKeyWord(keyword);
            searchRecord.setType(type);
            searchRecordDao.insert(searchRecord);
        } else {
            searchRecord.setCreateTime(DateUtils.getCurrentTime());
            searchRecordDao.update(searchRecord);
        }

        return searchRecord;
    }

    private SearchRecord findSearchRecord(String key, int type) {
        isSearchRecordDao();
        // limit(1) keeps unique() from throwing even if duplicate rows of the same pair exist.
        return searchRecordDao
                .queryBuilder()
                .where(SearchRecordDao.Properties.KeyWord.eq(key),
                        SearchRecordDao.Properties.Type.eq(type)).limit(1).unique();
    }

    /**
     * 获取搜索记录
     *
     * @param type
     * @return
     */
    public List<SearchRecord> getSearchRecords(int type) {
        isSearchRecordDao();
        // Returns at most the six newest records of the type and trims older ones as a side
        // effect.
        List<SearchRecord> list = searchRecordDao
                .queryBuilder()
                .where(SearchRecordDao.Properties.Type.eq(type))
                .orderDesc(SearchRecordDao.Properties.CreateTime).limit(6)
                .list();
        // With six found, every record of the type older than the sixth is deleted. For
        // CreateTimes 10 down to 1, the list holds 10 to 5 and rows 4 to 1 are removed; rows tying
        // the sixth's time survive because the test is strictly less than.
        if (list.size() >= 6) {
            searchRecordDao
                    .queryBuilder()
                    .where(SearchRecordDao.Properties.CreateTime.lt(list.get(5).getCreateTime()),
                            SearchRecordDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        return list;
    }

    public void delAllSearchRecord(int type) {
        isSearchRecordDao();
        // Deletes every search record of the given type; other types are untouched.
        DeleteQuery<SearchRecord> bd = searchRecordDao.queryBuilder()
                .where(SearchRecordDao.Properties.Type.eq(type)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 创建订单---数字照片
     *
     * @return
     */
    public IdphotoOrder createOrder(OrderInfoBean orderInfoBean, int stype) {
        // A null bean returns null. Status and Express_type start at 0, and ComType comes from the
        // bean's info block, or 0 when that block is missing.
        if (orderInfoBean == null) {
            return null;
        }
        isIdphotoOrderDao();
        IdphotoOrder idphotoOrder = new IdphotoOrder();
        idphotoOrder.setStype(stype);
        idphotoOrder.setCloudId(orderInfoBean.getId());
        idphotoOrder.setCloudUpdateTime(DateUtils.dateToStamp(orderInfoBean.getUpdateTime()));
        idphotoOrder.setComType(orderInfoBean.getInfo() != null ? orderInfoBean.getInfo().getExType() : 0);
        idphotoOrder.setKeyId(Long.valueOf(orderInfoBean.getKeyId()));
        idphotoOrder.setNo(orderInfoBean.getNo());
        idphotoOrder.setStatus(0);
        idphotoOrder.setType(orderInfoBean.getType());
        idphotoOrder.setExpress_type(0);
        idphotoOrder.setIsMatting(orderInfoBean.getIsMatting());
        idphotoOrder.setCreateTime(DateUtils.getCurrentTime());
        idphotoOrderDao.insert(idphotoOrder);
        return idphotoOrder;
    }

    /**
     * 创建订单---冲印
     *
     * @param orderInfoBean
     * @return
     */
    public IdphotoOrder createPrintOrder(OrderInfoBean orderInfoBean, int stype) {
        // Same as createOrder, but ComType and IsMatting are left unset and the info block is not
        // read.
        if (orderInfoBean == null) {
            return null;
        }
        isIdphotoOrderDao();
        IdphotoOrder idphotoOrder = new IdphotoOrder();
        idphotoOrder.setStype(stype);
        idphotoOrder.setCloudId(orderInfoBean.getId());
        idphotoOrder.setCloudUpdateTime(DateUtils.dateToStamp(orderInfoBean.getUpdateTime()));
        idphotoOrder.setKeyId(Long.valueOf(orderInfoBean.getKeyId()));
        idphotoOrder.setNo(orderInfoBean.getNo());
        idphotoOrder.setStatus(0);
        idphotoOrder.setType(orderInfoBean.getType());
        idphotoOrder.setExpress_type(0);
        idphotoOrder.setCreateTime(DateUtils.getCurrentTime());
        idphotoOrderDao.insert(idphotoOrder);
        return idphotoOrder;
    }

    /**
     * 更新订单总价
     *
     * @param order
     * @param total
     * @return
     */
    public IdphotoOrder updateOrderTotal(IdphotoOrder order, float total) {
        // The total is replaced, not added to; a null order returns null.
        if (order == null) {
            return null;
        }
        isIdphotoOrderDao();
        order.setTotal(total);
        idphotoOrderDao.update(order);
        return order;
    }

    public List<IdphotoOrder> getIdphotoOrderLists() {
        isIdphotoOrderDao();
        // Sorted by local CreateTime, newest first.
        return idphotoOrderDao.queryBuilder().orderDesc(IdphotoOrderDao.Properties.CreateTime).list();
    }

    public IdphotoOrder getIdphotoOrder(long id) {
        // Ids of 0 or below return null without querying, as the cloud-id lookups below also do.
        if (id <= 0)
            return null;
        isIdphotoOrderDao();
        return idphotoOrderDao.queryBuilder().where(IdphotoOrderDao.Properties.Id.eq(id)).unique();
    }

    public IdphotoOrder getIdphotoOrderByCloudID(long cloudId) {
        if (cloudId <= 0)
            return null;
        isIdphotoOrderDao();
        return idphotoOrderDao.queryBuilder().where(IdphotoOrderDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public IdphotoOrder updateOrderExpress(long cloudId, int expressType, String expressNo) {
        // All three inputs must be positive or non-empty, or nothing changes.
        if (cloudId <= 0 || expressType <= 0 || StringUtils.isEmpty(expressNo)) {
            return null;
        }
        isIdphotoOrderDao();
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order == null)
            return null;
        order.setExpress_type(expressType);
        order.setExpress_no(expressNo);
        // CloudUpdateTime becomes the current local time, which restarts the window that
        // delOvertimeOrder measures.
        order.setCloudUpdateTime(DateUtils.getCurrentTime());
        idphotoOrderDao.update(order);
        return order;
    }

    /**
     * 更新订单状态
     *
     * @param cloudId
     * @param status
     * @return
     */
    public IdphotoOrder updateIdphotoOrderStatus(long cloudId, int status) {
        // Only 0, 1 and 2 are accepted; any other status returns null.
        if (cloudId <= 0 || (status != 0 && status != 1 && status != 2)) {
            return null;
        }
        isIdphotoOrderDao();
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order == null)
            return null;
        order.setStatus(status);
        // Only status 1 refreshes CloudUpdateTime, so only that change delays pruning by
        // delOvertimeOrder.
        if (status == 1)
            order.setCloudUpdateTime(DateUtils.getCurrentTime());
        idphotoOrderDao.update(order);
        return order;
    }

    /**
     * 更新订单电子照地址
     *
     * @param cloudId
     * @param exImgUrl
     * @return
     */
    public IdphotoOrder updateIdphotoOrderEximgUrl(long cloudId, String exImgUrl) {
        // Rejects a cloud id of 0 or below and an empty URL; otherwise stores the URL on the order
        // found by cloud id.
        if (cloudId <= 0 || StringUtils.isEmpty(exImgUrl)) {
            return null;
        }
        isIdphotoOrderDao();
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order == null)
            return null;
        order.setExImgUrl(exImgUrl);

        idphotoOrderDao.update(order);

        return order;
    }

    /**
     * 更新订单收取快递类型
     *
     * @param cloudId
     * @param comType
     * @param total
     * @return
     */
    public IdphotoOrder updateIdphotoOrderComType(long cloudId, int comType, float total) {
        // comType must be 0 or 1, and the total is overwritten together with it.
        if (cloudId <= 0 || (comType != 0 && comType != 1)) {
            return null;
        }
        isIdphotoOrderDao();
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order == null)
            return null;
        order.setComType(comType);
        order.setTotal(total);
        idphotoOrderDao.update(order);
        return order;
    }

    /**
     * 删除订单
     *
     * @param id
     */
    public void deleteOrder(long id) {
        // Deletes by local Id only; detail rows of the order are removed separately through
        // deleteIdphotoOrderInfo.
        if (id <= 0) {
            return;
        }
        isIdphotoOrderDao();
        DeleteQuery<IdphotoOrder> bd = idphotoOrderDao.queryBuilder()
                .where(IdphotoOrderDao.Properties.Id.eq(id)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除超时的订单
     */
    public void delOvertimeOrder() {
        isIdphotoOrderDao();
        // The cutoff is 91 × 24 × 60 × 60 = 7,862,400 seconds (91 days) before now.
        // CloudUpdateTime is set from the cloud stamp when an order is created, and later by
        // updateOrderExpress or by status 1.
        long currentTime = DateUtils.getCurrentTime() - 91 * 24 * 60 * 60;
        DeleteQuery<IdphotoOrder> bd = idphotoOrderDao.queryBuilder()
                .where(IdphotoOrderDao.Properties.CloudUpdateTime.lt(currentTime)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除订单详情
     *
     * @param orderId
     */
    public void deleteIdphotoOrderInfo(long orderId) {
        if (orderId <= 0) {
            return;
        }
        isIdphotoOrderInfoDao();
        // Removes every detail row linked to the local order id, not just one.
        DeleteQuery<IdphotoOrderInfo> bd = idphotoOrderInfoDao.queryBuilder()
                .where(IdphotoOrderInfoDao.Properties.OrderId.eq(orderId)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 添加订单详情
     *
     * @param
     */
    public IdphotoOrderInfo addIdphotoOrderInfo(OrderInfoBean orderInfoBean, long orderId, String idphotoName) {
        // Rejects a null bean, an order id of 0 or below, or an empty name.
        if (orderInfoBean == null || orderId <= 0 || StringUtils.isEmpty(idphotoName)) {
            return null;
        }
        // Existing detail rows of the order are deleted first, so this overload leaves exactly one
        // detail row per order.
        deleteIdphotoOrderInfo(orderId);
        isIdphotoOrderInfoDao();
        IdphotoOrderInfo orderInfo = new IdphotoOrderInfo();
        orderInfo.setCloudId(orderInfoBean.getId());
        orderInfo.setCloudUpdateTime(DateUtils.dateToStamp(orderInfoBean.getUpdateTime()));
        // A missing info block falls back to 0, as in createOrder.
        orderInfo.setNum(orderInfoBean.getInfo() != null ? orderInfoBean.getInfo().getBuyNum() : 0);
        orderInfo.setIdphotoName(idphotoName);
        orderInfo.setType(orderInfoBean.getType());
        orderInfo.setKeyId(Long.valueOf(orderInfoBean.getKeyId()));
        orderInfo.setCloudColorId(orderInfoBean.getInfo() != null ? orderInfoBean.getInfo().getExId() : 0);
        orderInfo.setOrderId(orderId);
        // For any type other than 8, the recipient name, mobile and address are read from the
        // bean's express block, which must then be present; type 8 leaves them unset.
        if (orderInfoBean.getType() != 8) {
            orderInfo.setName(orderInfoBean.getExpress().getName());
            orderInfo.setMobile(orderInfoBean.getExpress().getMobile());
            orderInfo.setAddr(orderInfoBean.getExpress().getAddr());
        }
        orderInfo.setCreateTime(DateUtils.getCurrentTime());
        idphotoOrderInfoDao.insert(orderInfo);
        return orderInfo;
    }

    /**
     * 添加订单详情
     *
     * @param
     */
    public IdphotoOrderInfo addIdphotoOrderInfo(long orderId, int comType, int nums,
            String idphotoName, int type, long keyId, long colorId, TakeAddrBean takeAddrBean) {

        // Unlike the other overload, nothing is validated and earlier rows of the order are kept,
        // so each call adds another detail row.
        isIdphotoOrderInfoDao();
        IdphotoOrderInfo orderInfo = new IdphotoOrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setNum(nums);
        orderInfo.setComType(comType);
        orderInfo.setIdphotoName(idphotoName);
        orderInfo.setCloudColorId(colorId);
        orderInfo.setType(type);
        orderInfo.setKeyId(keyId);
        orderInfo.setCreateTime(DateUtils.getCurrentTime());
        // Without a pickup address the recipient fields stay unset.
        if (takeAddrBean != null) {
            orderInfo.setName(takeAddrBean.getName());
            orderInfo.setMobile(takeAddrBean.getMobile());
            // Area and address are stored in one column, joined by a fixed separator string.
            orderInfo.setAddr(takeAddrBean.getArea() + "&039" + takeAddrBean.getAddr());
        }
        idphotoOrderInfoDao.insert(orderInfo);
        return orderInfo;
    }

    /**
     * 更新订单详情信息
     *
     * @param orderId 订单ID
     * @param name    收取快递者姓名
     * @param mobile  收取快递者电话
     * @param addr    收取快递者地址
     */
    public void updateIdphotoOrderInfo(long orderId, String name, String mobile, String addr) {
        // Returns at once unless the order id is positive and all three fields are non-empty.
        if (orderId <= 0 || StringUtils.isEmpty(name) || StringUtils.isEmpty(mobile) || StringUtils.isEmpty(addr)) {
            return;
        }
        isIdphotoOrderDao();
        isIdphotoOrderInfoDao();
        // Writes with raw SQL through the helper's database, bypassing greenDAO, so the table and
        // column names here must match the generated schema; the handle is also kept in the db
        // field.
        db = getWritableDatabase();
        db.execSQL("update idphoto_order_info set name=?, mobile=?, addr=? where orderId=?", new String[]{
                name, mobile, addr, orderId + ""
        });
        // Raw SQL leaves greenDAO's cached entities untouched, so both DAOs drop theirs; later
        // queries then build objects from the updated rows rather than return stale cached ones.
        idphotoOrderDao.detachAll();
        idphotoOrderInfoDao.detachAll();
    }

    /**
     * 更新订单详情数量
     *
     * @param cloudId
     * @param nums    该订单详情数量
     * @return
     */
    public IdphotoOrderInfo updateIdphotoOrderInfo(long cloudId, int nums, String updateTime) {
        isIdphotoOrderInfoDao();
        // A missing row, or a cloud id of 0 or below, returns null without writing.
        IdphotoOrderInfo orderInfo = getIdphotoOrderInfoByCloudID(cloudId);
        if (orderInfo != null) {
            orderInfo.setNum(nums);
            // The new updateTime string is turned into a stamp the same way as the other cloud
            // times.
            orderInfo.setCloudUpdateTime(DateUtils.dateToStamp(updateTime));
            idphotoOrderInfoDao.update(orderInfo);
            return orderInfo;
        }
        return null;
    }

    public IdphotoOrderInfo getIdphotoOrderInfoByCloudID(long cloudId) {
        if (cloudId <= 0)
            return null;
        isIdphotoOrderInfoDao();
        return idphotoOrderInfoDao.queryBuilder().where(IdphotoOrderInfoDao.Properties.CloudId.eq(cloudId)).unique();
    }

    /**
     * 同步保存本地数据为更新后的快递公司
     *
     * @param ids
     */
    public void addExpressData(List<ExpressBean> ids) {
        // Reconciles courier data the same way as setIdphotoColorData; a matched row keeps its
        // stored Name.
        if (ids == null || ids.size() == 0) {
            return;
        }
        List<Express> idphotos = getExpresses();
        if (idphotos == null) {
            idphotos = new ArrayList<>();
        }
        int count = idphotos.size();
        int cloudCount = ids.size();
        for (int i = 0; i < cloudCount; i++) {
            int j;
            for (j = 0; j < count; j++) {
                if (idphotos.get(j).getCloudId() == ids.get(i).getId()) {
                    idphotos.remove(j);
                    j--;
                    count--;
                    break;
                }
            }
            // 本地不存在则新增
            if (j == count) {
                addExpress(ids.get(i));
            }
        }
        if (idphotos.size() > 0) {
            List<Long> id = new ArrayList<>();
            for (int i = 0, length = idphotos.size(); i < length; i++) {
                id.add(idphotos.get(i).getId());
            }
            delExpresses(id);
        }
    }

    /**
     * 多快递公司设组删除
     *
     * @param id
     */
    public void delExpresses(List<Long> id) {
        if (id == null || id.size() == 0) {
            return;
        }
        isExpressDao();
        DeleteQuery<Express> bd = expressDao.queryBuilder()
                .where(ExpressDao.Properties.Id.in(id)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 更新快递公司
     *
     * @param expressBean
     */
    public Express updateExpress(ExpressBean expressBean, Express express) {
        // Returns null on either null argument; only Name is copied.
        if (express == null || expressBean == null) {
            return null;
        }
        isExpressDao();
        express.setName(expressBean.getName());
        expressDao.update(express);
        return express;
    }

    /**
     * 添加快递公司
     *
     * @param expressBean
     * @return
     */
    public Express addExpress(ExpressBean expressBean) {
        if (expressBean == null) {
            return null;
        }
        isExpressDao();
        Express express = new Express();
        // Name and CloudId come from the bean, and CreateTime is the local insert time.
        express.setName(expressBean.getName());
        express.setCloudId(expressBean.getId());
        express.setCreateTime(DateUtils.getCurrentTime());
        expressDao.insert(express);
        return express;
    }

    /**
     * 获取所有快递公司
     *
     * @return
     */
    public List<Express> getExpresses() {
        isExpressDao();
        return expressDao.queryBuilder().list();
    }

    /**
     * 获取快递公司
     *
     * @return
     */
    public Express getExpressByCloudID(long cloudId) {
        // Cloud ids of 0 or below return null without querying.
        if (cloudId <= 0) {
            return null;
        }
        isExpressDao();
        return expressDao.queryBuilder().where(ExpressDao.Properties.CloudId.eq(cloudId)).unique();
    }

    /**
     * 保存新用户
     *
     * @return
     */
    public IdphotoUser addUser(UserBean userBean) {
        // A null bean or empty unionid returns null. A user already stored with the same unionid
        // is returned unchanged, so only the first save writes any fields.
        if (userBean == null || TextUtils.isEmpty(userBean.getUnionid())) {
            return null;
        }
        // findUnionid also prepares idphotoUseDao; the insert below depends on that call running
        // first, since this method never calls isIdphotoUserDao itself.
        IdphotoUser user = findUnionid(userBean.getUnionid());
        if (user == null) {
            user = new IdphotoUser();
            user.setUserType(userBean.getUserType());
            user.setNickname(userBean.getNickname());
            // ImgPosition starts at 0, and ImgUrl is set only when the bean carries user info.
            user.setImgPosition(0L);
            if (userBean.getUserInfo() != null)
                user.setImgUrl(userBean.getUserInfo().getImgUrl());
            user.setUnionid(userBean.getUnionid());
            idphotoUseDao.insert(user);
        }
        return user;
    }

    /**
     * 通过unionid找用户
     *
     * @param unionid
     * @return
     */
    public IdphotoUser findUnionid(String unionid) {
        if (TextUtils.isEmpty(unionid))
            return null;
        isIdphotoUserDao();
        // limit(1) means the first matching row is returned even when several share the unionid.
        return idphotoUseDao.queryBuilder().where(IdphotoUserDao.Properties.Unionid.eq(unionid)).limit(1).unique();
    }

    /**
     * 通过id找用户
     *
     * @param id
     * @return
     */
    public IdphotoUser findUserId(long id) {
        // Ids of 0 or below return null without querying.
        if (id <= 0)
            return null;
        isIdphotoUserDao();
        return idphotoUseDao.queryBuilder().where(IdphotoUserDao.Properties.Id.eq(id)).limit(1).unique();
    }
}
