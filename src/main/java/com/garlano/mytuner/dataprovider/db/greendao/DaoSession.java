/*
 * Holds one DAO for each table of a single database. Each DAO is built from its own clone of
 * DaoMaster's config, set to this session's identity scope, and is registered under its entity
 * class so that the base session's generic calls by class reach it. ApiSyncHelper reaches the DAOs
 * through these getters and uses the base class's runInTx to make its writes in one transaction.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import com.garlano.mytuner.dataprovider.db.objects.City;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.db.objects.Genre;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.Region;
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The DAOs of one database, as greenDAO's generator writes the session. */
public class DaoSession extends AbstractDaoSession {

   /**
    * Each field is set once in the constructor and never replaced.
    */
   private final GDAOAppPlaybackEventDao gDAOAppPlaybackEventDao;
   private final CountryDao countryDao;
   private final RegionDao regionDao;
   private final CityDao cityDao;
   private final GenreDao genreDao;
   private final RadioDao radioDao;
   private final PodcastDao podcastDao;
   private final SettingsStoreDao settingsStoreDao;
   private final UserSelectedEntityDao userSelectedEntityDao;

   public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
      super(db);
      // Each DAO is given this session so that it can reach the others.
      gDAOAppPlaybackEventDao = new GDAOAppPlaybackEventDao(config(daoConfigMap, GDAOAppPlaybackEventDao.class, type), this);
      countryDao = new CountryDao(config(daoConfigMap, CountryDao.class, type), this);
      regionDao = new RegionDao(config(daoConfigMap, RegionDao.class, type), this);
      cityDao = new CityDao(config(daoConfigMap, CityDao.class, type), this);
      genreDao = new GenreDao(config(daoConfigMap, GenreDao.class, type), this);
      radioDao = new RadioDao(config(daoConfigMap, RadioDao.class, type), this);
      podcastDao = new PodcastDao(config(daoConfigMap, PodcastDao.class, type), this);
      settingsStoreDao = new SettingsStoreDao(config(daoConfigMap, SettingsStoreDao.class, type), this);
      userSelectedEntityDao = new UserSelectedEntityDao(config(daoConfigMap, UserSelectedEntityDao.class, type), this);
      // The entity class is the key that the base session's generic insert, load and query methods
      // use to find the DAO.
      registerDao(GDAOAppPlaybackEvent.class, gDAOAppPlaybackEventDao);
      registerDao(Country.class, countryDao);
      registerDao(Region.class, regionDao);
      registerDao(City.class, cityDao);
      registerDao(Genre.class, genreDao);
      registerDao(Radio.class, radioDao);
      registerDao(Podcast.class, podcastDao);
      registerDao(SettingsStore.class, settingsStoreDao);
      registerDao(UserSelectedEntity.class, userSelectedEntityDao);
   }

   private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map, Class<? extends AbstractDao<?, ?>> dao,
                                   IdentityScopeType type) {
      // Cloning gives each session its own config and identity scope; a DAO class that DaoMaster
      // did not register yields null here, and the clone throws NullPointerException.
      DaoConfig config = map.get(dao).clone();
      // The scope type decides whether this DAO caches the entities it loads; DaoMaster passes
      // None, which caches nothing.
      config.initIdentityScope(type);
      return config;
   }

   /**
    * From Kotlin the other getters read as properties, such as session.radioDao, while this one is
    * called by name, as in ApiSyncHelper.
    */
   public GDAOAppPlaybackEventDao getGDAOAppPlaybackEventDao() { return gDAOAppPlaybackEventDao; }
   public CountryDao getCountryDao() { return countryDao; }
   public RegionDao getRegionDao() { return regionDao; }
   public CityDao getCityDao() { return cityDao; }
   public GenreDao getGenreDao() { return genreDao; }
   public RadioDao getRadioDao() { return radioDao; }
   public PodcastDao getPodcastDao() { return podcastDao; }
   public SettingsStoreDao getSettingsStoreDao() { return settingsStoreDao; }
   public UserSelectedEntityDao getUserSelectedEntityDao() { return userSelectedEntityDao; }
}
