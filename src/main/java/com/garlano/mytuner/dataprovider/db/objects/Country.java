package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.CountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

import java.util.List;

/** A country of the content, stored by CountryDao. */
public class Country {
   private long id;
   private String name;
   private String code;
   private String localFlagUrl;

   public Country(long id, String name, String code, String localFlagUrl) {
      this.id = id;
      this.name = name;
      this.code = code;
      this.localFlagUrl = localFlagUrl;
   }

   /** All countries by name. */
   public static List<Country> getAll(DaoSession session) {
      return session.getCountryDao().queryBuilder().orderAsc(CountryDao.Properties.Name).list();
   }

   public static Country getWithCode(DaoSession session, String code) {
      List<Country> found = session.getCountryDao().queryBuilder().where(CountryDao.Properties.Code.eq(code)).limit(1).list();
      return found.isEmpty() ? null : found.get(0);
   }

   public long getId() { return id; }
   public String getName() { return name; }
   public String getCode() { return code; }
   public String getLocalFlagUrl() { return localFlagUrl; }
}
