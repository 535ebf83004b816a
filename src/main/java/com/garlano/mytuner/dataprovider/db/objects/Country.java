/*
 * Reads countries through the DAO session and picks the one to show. getCurrent tries three
 * country codes in turn through getWithCode, skipping a null code without a query. If none
 * matches, it falls back to the first row of getAll.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.greendao.CountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

import java.util.List;
import java.util.Locale;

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
      // limit(1) returns a single row even when several rows share a code. An unknown code gives
      // an empty list and so null.
      List<Country> found = session.getCountryDao().queryBuilder().where(CountryDao.Properties.Code.eq(code)).limit(1).list();
      return found.isEmpty() ? null : found.get(0);
   }

   /**
    * The country the app shows: the one chosen in the settings, else the locale's, else the API's
    * default, else the first; null before the first sync.
    */
   public static Country getCurrent(Context context, DaoSession session) {
      String chosen = PreferencesHelpers.INSTANCE.getStringSetting(context, R.string.pref_key_default_country, null);
      // The order sets the priority. With no chosen setting, a locale country of FR that has no
      // row, and a stored default of US, the loop returns the US country.
      for (String code : new String[]{chosen, Locale.getDefault().getCountry(), SettingsStore.getString(session, "setting_key.default_country")}) {
         Country country = code == null ? null : getWithCode(session, code);
         if (country != null) return country;
      }
      List<Country> all = getAll(session);
      // Only an empty table gives null here.
      return all.isEmpty() ? null : all.get(0);
   }

   public long getId() { return id; }
   public String getName() { return name; }
   public String getCode() { return code; }
   public String getLocalFlagUrl() { return localFlagUrl; }
}
