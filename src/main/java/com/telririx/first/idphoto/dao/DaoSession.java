/*
 * Builds, for one open database, one DAO for each of the eight entities and hands them out through
 * getters. Each DAO gets a clone of the master's config for its class, with an identity scope of
 * the chosen type, so cached objects are not shared between sessions. The DAOs are then registered
 * by entity class, which lets the base session's generic calls find the right DAO for an object.
 * Everything is built in the constructor, and the final fields do not change afterwards.
 */
package com.telririx.first.idphoto.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session on the local database: a DAO per entity, each with its own copy of the DAO config
 * and an identity scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO is created once per session, and every getter returns that same instance.
     */
    private final IdphotoDao idphotoDao;
    private final IdphotoPrintDao idphotoPrintDao;
    private final IdphotoColorDao idphotoColorDao;
    private final SearchRecordDao searchRecordDao;
    private final IdphotoOrderDao idphotoOrderDao;
    private final IdphotoOrderInfoDao idphotoOrderInfoDao;
    private final ExpressDao expressDao;
    private final IdphotoUserDao idphotoUserDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Passing this session lets each DAO reach the others; for orders, it is the session that
        // IdphotoOrderDao hands to the entities it loads.
        idphotoDao = new IdphotoDao(config(daoConfigMap, IdphotoDao.class, type), this);
        idphotoPrintDao = new IdphotoPrintDao(config(daoConfigMap, IdphotoPrintDao.class, type), this);
        idphotoColorDao = new IdphotoColorDao(config(daoConfigMap, IdphotoColorDao.class, type), this);
        searchRecordDao = new SearchRecordDao(config(daoConfigMap, SearchRecordDao.class, type), this);
        idphotoOrderDao = new IdphotoOrderDao(config(daoConfigMap, IdphotoOrderDao.class, type), this);
        idphotoOrderInfoDao = new IdphotoOrderInfoDao(config(daoConfigMap, IdphotoOrderInfoDao.class, type),
                this);
        expressDao = new ExpressDao(config(daoConfigMap, ExpressDao.class, type), this);
        idphotoUserDao = new IdphotoUserDao(config(daoConfigMap, IdphotoUserDao.class, type), this);

        // Registration must come after the DAOs exist; it maps each entity class to its DAO for
        // the base session's class-based calls.
        registerDao(Idphoto.class, idphotoDao);
        registerDao(IdphotoPrint.class, idphotoPrintDao);
        registerDao(IdphotoColor.class, idphotoColorDao);
        registerDao(SearchRecord.class, searchRecordDao);
        registerDao(IdphotoOrder.class, idphotoOrderDao);
        registerDao(IdphotoOrderInfo.class, idphotoOrderInfoDao);
        registerDao(Express.class, expressDao);
        registerDao(IdphotoUser.class, idphotoUserDao);
    }

    // The master's config is cloned so that each session has identity scopes of its own.
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The map must hold an entry for every DAO class: DaoMaster registers all eight, and a
        // missing one would make get return null and the clone call throw.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public IdphotoDao getIdphotoDao() {
        return idphotoDao;
    }

    public IdphotoPrintDao getIdphotoPrintDao() {
        return idphotoPrintDao;
    }

    public IdphotoColorDao getIdphotoColorDao() {
        return idphotoColorDao;
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

    public IdphotoOrderDao getIdphotoOrderDao() {
        return idphotoOrderDao;
    }

    public IdphotoOrderInfoDao getIdphotoOrderInfoDao() {
        return idphotoOrderInfoDao;
    }

    public ExpressDao getExpressDao() {
        return expressDao;
    }

    public IdphotoUserDao getIdphotoUserDao() {
        return idphotoUserDao;
    }

}
