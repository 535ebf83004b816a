/*
 * Builds, removes and checks the SQLite layout of fifteen tables, and forwards Room's lifecycle
 * events to the owning TunesDatabase_Impl. createAllTables creates each table followed by its
 * indexes, then writes a single identity row into room_master_table. dropAllTables removes the
 * same fifteen tables and then runs the destructive-migration callbacks. onValidateSchema builds
 * the expected layout of each table in memory, reads the real layout from the open database, and
 * stops at the first table that differs. The SQL in createAllTables and the descriptions in
 * onValidateSchema must be edited together, because a column, nullability or index present in one
 * and not the other makes validation fail.
 */
package com.garlano.mytunerlib;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's open helper calls these overrides at fixed points: createAllTables and onCreate for a new
 * file, migrations framed by onPreMigrate and onPostMigrate followed by onValidateSchema for an
 * older version, and onOpen each time the database is opened. The class holds no state except the
 * owning database, so every hook acts only on the SupportSQLiteDatabase it is given and on that
 * owner's callback lists.
 */
public final class TunesDatabaseSchemaDelegate extends RoomOpenHelper.Delegate {
    /**
     * The owning database. Its create, open and destructive-migration callback lists are read
     * through static accessors on TunesDatabase_Impl, and onOpen hands it the opened connection.
     * It is set once in the constructor and must not be null when any hook runs, because every
     * callback loop dereferences it.
     */
    public final TunesDatabase_Impl tunesDatabase;

    /**
     * Each table's CREATE TABLE comes before the CREATE INDEX statements that name it, because
     * SQLite rejects an index on a table that does not exist yet. IF NOT EXISTS makes a repeated
     * run harmless, but it also leaves an existing table of the wrong shape untouched; only
     * onValidateSchema would catch that.
     */
    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        // INTEGER PRIMARY KEY AUTOINCREMENT makes the first column the rowid. Inserting a row with
        // a null id takes one more than the largest id ever used, and SQLite records that value in
        // sqlite_sequence, so ids freed by deletes are not handed out again. In this table only
        // edit, enabled, format, history and image accept NULL; every other column rejects an
        // insert without a value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `file` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `add_favorite` INTEGER NOT NULL, `alarm` INTEGER NOT NULL, `clicked` REAL NOT NULL, `device` REAL NOT NULL, `dismiss` TEXT NOT NULL, `edit` REAL, `enabled` REAL, `format` REAL, `history` REAL, `image` REAL, `hardware_model` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL)");
        // An explicit index on the key column. TableInfo.read lists it together with the other
        // indexes, so fileIndices in onValidateSchema has to contain a matching entry. Dropping
        // the index here without also dropping it there makes validation report a mismatch for
        // `file`.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_file_action_alarm_notification_dismiss` ON `file` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_file_alarm` ON `file` (`alarm`)");
        // A unique index over three NOT NULL columns. A second row with the same alarm, clicked
        // and device, for example (5, 1.0, 2.0) twice, breaks the constraint, and the insert fails
        // or replaces the old row depending on the conflict clause the caller uses. A
        // single-column index on alarm is kept as well, and validation expects both.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_file_alarm_clicked_device` ON `file` (`alarm`, `clicked`, `device`)");
        // All fifteen columns of `countries` are NOT NULL, so an insert must supply every one of
        // them except the autoincrement key. The matching description in onValidateSchema passes
        // true for the not-null flag on each of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `custom_radios` TEXT NOT NULL, `artist_display_name` TEXT NOT NULL, `extra_calendar_id` TEXT NOT NULL, `error_description` TEXT NOT NULL, `alarm_start` TEXT NOT NULL, `artist_artwork` TEXT NOT NULL, `team_name` TEXT NOT NULL, `artist_name` INTEGER NOT NULL, `country_preferences` TEXT NOT NULL, `country_station` INTEGER NOT NULL, `country_type` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `rate_yes` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_countries_action_alarm_notification_dismiss` ON `countries` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_countries_add_program_reminder` ON `countries` (`add_program_reminder`)");
        // A unique index whose column order (add_event_reminder, team_name, alarm_start,
        // artist_artwork, artist_name, rate_yes) differs from the order in the table. The Index
        // built in onValidateSchema lists the columns in this same order, and the comparison takes
        // that order into account. Reordering the columns in only one of the two places therefore
        // makes validation fail.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_countries_add_event_reminder_team_name_alarm_start_artist_artwork_artist_name_rate_yes` ON `countries` (`add_event_reminder`, `team_name`, `alarm_start`, `artist_artwork`, `artist_name`, `rate_yes`)");
        // `start` has no unique index apart from its key. Rows that are identical in blurred,
        // add_event_reminder, episode and add_program_reminder can coexist, each with its own
        // generated id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `start` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blurred` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_start_action_alarm_notification_dismiss` ON `start` (`action_alarm_notification_dismiss`)");
        // add_program_reminder gets a plain index here and in most of the other tables. It speeds
        // up lookups on that column but puts no limit on duplicate values.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_start_add_program_reminder` ON `start` (`add_program_reminder`)");
        // In `store` the columns bundle, delete, details, item and started accept NULL. The word
        // delete is an SQL keyword and works as a column name only because every name is wrapped
        // in backticks.
        db.execSQL("CREATE TABLE IF NOT EXISTS `store` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `add_event_reminder` INTEGER NOT NULL, `bundle` TEXT, `delete` TEXT, `details` INTEGER, `dividers` TEXT NOT NULL, `item` INTEGER, `searched` INTEGER NOT NULL, `external` INTEGER NOT NULL, `headline` INTEGER NOT NULL, `started` TEXT, `hardware_model` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_store_action_alarm_notification_dismiss` ON `store` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_store_external` ON `store` (`external`)");
        // SQLite treats NULLs as distinct from one another in a unique index. Two rows that share
        // dividers "a", external 1 and searched 0 but both have bundle NULL therefore do not
        // collide, even if delete and details are also equal. Uniqueness is enforced only when all
        // six columns hold values.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_store_dividers_external_searched_bundle_delete_details` ON `store` (`dividers`, `external`, `searched`, `bundle`, `delete`, `details`)");
        // `exceptions` follows the same shape as several later tables: a key,
        // filter_selected_origin, genre_id, add_event_reminder, add_program_reminder,
        // hardware_model and image_id, plus its own extra columns backups and times. All of its
        // columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `exceptions` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backups` TEXT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `times` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_exceptions_action_alarm_notification_dismiss` ON `exceptions` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_exceptions_add_program_reminder` ON `exceptions` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_exceptions_add_event_reminder` ON `exceptions` (`add_event_reminder`)");
        // Because genre_id, backups and filter_selected_origin are all NOT NULL, this unique index
        // allows at most one row for each combination of the three. A second row with genre_id 7,
        // backups "b" and origin "o" is rejected.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_exceptions_genre_id_backups_filter_selected_origin` ON `exceptions` (`genre_id`, `backups`, `filter_selected_origin`)");
        // In `radio` only sleep and preferences accept NULL. They are also the last two columns of
        // the unique index created below, so NULLs there weaken that index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `radio` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `sleep` TEXT, `preferences` TEXT, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_action_alarm_notification_dismiss` ON `radio` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_add_program_reminder` ON `radio` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_add_event_reminder` ON `radio` (`add_event_reminder`)");
        // With preferences or sleep NULL, two rows with the same genre_id and
        // filter_selected_origin can both be stored, because NULLs never compare equal in a unique
        // index. Only rows that have both of these columns filled are forced to be distinct.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_radio_genre_id_filter_selected_origin_preferences_sleep` ON `radio` (`genre_id`, `filter_selected_origin`, `preferences`, `sleep`)");
        // In `sequence` the columns inserted, integrity, production, retail and yesterday are
        // nullable. Production is the only one of them that is not part of the unique index
        // created below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sequence` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `identify` TEXT NOT NULL, `inserted` INTEGER, `integrity` INTEGER, `production` INTEGER, `retail` TEXT, `yesterday` TEXT, `add_event_reminder` INTEGER NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sequence_action_alarm_notification_dismiss` ON `sequence` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sequence_add_program_reminder` ON `sequence` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sequence_add_event_reminder` ON `sequence` (`add_event_reminder`)");
        // A six-column unique index. Four of its columns (integrity, inserted, retail, yesterday)
        // are nullable, so duplicates are refused only between rows that have all six columns set.
        // The column order given here must match the list in sequenceIndices.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sequence_genre_id_identify_integrity_inserted_retail_yesterday` ON `sequence` (`genre_id`, `identify`, `integrity`, `inserted`, `retail`, `yesterday`)");
        // `suppress` adds breach_report to the shared column set, and all of its columns are NOT
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `suppress` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `breach_report` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_suppress_action_alarm_notification_dismiss` ON `suppress` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_suppress_add_program_reminder` ON `suppress` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_suppress_add_event_reminder` ON `suppress` (`add_event_reminder`)");
        // At most one row may exist for each combination of genre_id, filter_selected_origin and
        // breach_report. All three are NOT NULL, so no NULL case can bypass this limit.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_suppress_genre_id_filter_selected_origin_breach_report` ON `suppress` (`genre_id`, `filter_selected_origin`, `breach_report`)");
        // In `equalizer` only share accepts NULL. It is the last column of this table and also of
        // the unique index below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `equalizer` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `artwork` TEXT NOT NULL, `ignore` TEXT NOT NULL, `add_event_reminder` INTEGER NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `share` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_equalizer_action_alarm_notification_dismiss` ON `equalizer` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_equalizer_add_program_reminder` ON `equalizer` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_equalizer_add_event_reminder` ON `equalizer` (`add_event_reminder`)");
        // artwork and ignore are NOT NULL but share is not. Two rows equal in genre_id, origin,
        // artwork and ignore conflict only when both also have the same non-null share; with share
        // NULL both rows are accepted.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_equalizer_genre_id_filter_selected_origin_artwork_ignore_share` ON `equalizer` (`genre_id`, `filter_selected_origin`, `artwork`, `ignore`, `share`)");
        // `traffic` holds only the shared column set, and every column is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `traffic` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_traffic_action_alarm_notification_dismiss` ON `traffic` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_traffic_add_program_reminder` ON `traffic` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_traffic_add_event_reminder` ON `traffic` (`add_event_reminder`)");
        // The pair genre_id and filter_selected_origin is unique. For example, only one row can
        // have genre_id 3 with origin "x", and a second insert with that pair fails or replaces
        // the first one, depending on the caller's conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_traffic_genre_id_filter_selected_origin` ON `traffic` (`genre_id`, `filter_selected_origin`)");
        // In `circuit`, team_name and stopped accept NULL. The other columns, including problem
        // and computed, are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `circuit` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `problem` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `computed` INTEGER NOT NULL, `team_name` TEXT, `stopped` TEXT, `add_program_reminder` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_circuit_action_alarm_notification_dismiss` ON `circuit` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_circuit_add_program_reminder` ON `circuit` (`add_program_reminder`)");
        // Unlike most tables here, the single column add_event_reminder carries a UNIQUE index.
        // `circuit` can therefore hold at most one row for each add_event_reminder value.
        // onValidateSchema marks this index as unique, and both places must keep the flag in step.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_circuit_add_event_reminder` ON `circuit` (`add_event_reminder`)");
        // `home_screen` adds sans_serif_medium to the shared column set, and all of its columns
        // are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `home_screen` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sans_serif_medium` INTEGER NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_home_screen_action_alarm_notification_dismiss` ON `home_screen` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_home_screen_add_program_reminder` ON `home_screen` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_home_screen_add_event_reminder` ON `home_screen` (`add_event_reminder`)");
        // The key of this unique index includes sans_serif_medium. Rows that share genre_id and
        // origin but differ in sans_serif_medium, for example 0 and 1, can coexist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_home_screen_genre_id_sans_serif_medium_filter_selected_origin` ON `home_screen` (`genre_id`, `sans_serif_medium`, `filter_selected_origin`)");
        // A wide table whose column names are grouped by prefix (download, stations, calendars,
        // cities, attributes, custom, programming, message, award, swing). Most columns are NOT
        // NULL. The exceptions are calendarspreference, attributesnotify, attributesplayable and
        // the four swing columns. Adding a column here means adding a matching put to
        // settingsColumns, or validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `downloaddisable` TEXT NOT NULL, `downloadlinks` TEXT NOT NULL, `stationsfavorites_timestamp` INTEGER NOT NULL, `calendarsfavorites_timestamp` INTEGER NOT NULL, `calendarserror` INTEGER NOT NULL, `calendarspreference` TEXT, `calendarsplayer` INTEGER NOT NULL, `citiesfavorites_timestamp` INTEGER NOT NULL, `citiesbirth` INTEGER NOT NULL, `citiesfailed` INTEGER NOT NULL, `citiesfilter` INTEGER NOT NULL, `citiesbirth_city` INTEGER NOT NULL, `citiesnext` INTEGER NOT NULL, `citiesoperations` INTEGER NOT NULL, `citiesprev` INTEGER NOT NULL, `citiesstartup` INTEGER NOT NULL, `citiessaw_radios_page` TEXT NOT NULL, `citiesappId` TEXT NOT NULL, `attributesfavorites_timestamp` INTEGER NOT NULL, `attributesplayer` INTEGER NOT NULL, `attributesterms` INTEGER NOT NULL, `attributesaction` INTEGER NOT NULL, `attributescounter` INTEGER NOT NULL, `attributesduration` INTEGER NOT NULL, `attributesfavorite` REAL NOT NULL, `attributesgenre` INTEGER NOT NULL, `attributesmedium` INTEGER NOT NULL, `attributesnetwork` INTEGER NOT NULL, `attributesnotify` INTEGER, `attributesplayable` INTEGER, `attributessearch` INTEGER NOT NULL, `attributessubscription` REAL NOT NULL, `attributesadded_tracks` INTEGER NOT NULL, `attributesauto_reverse` REAL NOT NULL, `attributeshome_entertainment` INTEGER NOT NULL, `attributesplay_by_play` INTEGER NOT NULL, `attributestango` INTEGER NOT NULL, `attributesaudio_codec` INTEGER NOT NULL, `attributesnational_sources` INTEGER NOT NULL, `attributestempo` INTEGER NOT NULL, `attributestrue_crime` INTEGER NOT NULL, `customfavorites_timestamp` INTEGER NOT NULL, `customdescription` INTEGER NOT NULL, `customepisodes` INTEGER NOT NULL, `customteams` INTEGER NOT NULL, `customextra` INTEGER NOT NULL, `customtoggled` INTEGER NOT NULL, `customindicator` INTEGER NOT NULL, `customlocale` INTEGER NOT NULL, `custommusic` INTEGER NOT NULL, `customoperation` INTEGER NOT NULL, `customorigin` REAL NOT NULL, `customscreen` INTEGER NOT NULL, `customuser` TEXT NOT NULL, `customorchestral` INTEGER NOT NULL, `programmingfavorites_timestamp` INTEGER NOT NULL, `programmingglobal` INTEGER NOT NULL, `programmingprev_sport` INTEGER NOT NULL, `programmingmodel` INTEGER NOT NULL, `programmingsports` INTEGER NOT NULL, `programmingsummary` INTEGER NOT NULL, `programmingfulfilled` INTEGER NOT NULL, `messagefavorites_timestamp` INTEGER NOT NULL, `messagedisconnected` INTEGER NOT NULL, `messagereminder` INTEGER NOT NULL, `awardfavorites_timestamp` INTEGER NOT NULL, `awardsolutions` INTEGER NOT NULL, `awardsuite` INTEGER NOT NULL, `awardbackup_frequency` INTEGER NOT NULL, `awardcontraption` INTEGER NOT NULL, `awardcoordinate` INTEGER NOT NULL, `awardencoding` INTEGER NOT NULL, `awardevent_type` INTEGER NOT NULL, `awardjunk_files` INTEGER NOT NULL, `awardmiles` INTEGER NOT NULL, `awardperformance` INTEGER NOT NULL, `awardqueries` INTEGER NOT NULL, `awardreception` INTEGER NOT NULL, `awardtarget` INTEGER NOT NULL, `awardtransition` INTEGER NOT NULL, `awardtruncation` INTEGER NOT NULL, `awardsound_analysis` INTEGER NOT NULL, `swingfavorites_timestamp` INTEGER, `swingam_radio` TEXT, `swingcharacteristic` TEXT, `swinglisten_everywhere` TEXT)");
        // `settings` has only this index on the key and no unique index. Apart from the id, no
        // column prevents duplicate rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_settings_action_alarm_notification_dismiss` ON `settings` (`action_alarm_notification_dismiss`)");
        // `dub` is the shared column set plus airplay, which is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dub` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_selected_origin` TEXT NOT NULL, `genre_id` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL, `hardware_model` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `airplay` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dub_action_alarm_notification_dismiss` ON `dub` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dub_add_program_reminder` ON `dub` (`add_program_reminder`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dub_add_event_reminder` ON `dub` (`add_event_reminder`)");
        // The same two-column uniqueness as in `traffic`: one row for each genre_id and
        // filter_selected_origin pair.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_dub_genre_id_filter_selected_origin` ON `dub` (`genre_id`, `filter_selected_origin`)");
        // In `navigation` every column, including address, is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `navigation` (`action_alarm_notification_dismiss` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `changed` INTEGER NOT NULL, `address` TEXT NOT NULL, `burst` INTEGER NOT NULL, `add_event_reminder` INTEGER NOT NULL, `add_program_reminder` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_navigation_action_alarm_notification_dismiss` ON `navigation` (`action_alarm_notification_dismiss`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_navigation_add_program_reminder` ON `navigation` (`add_program_reminder`)");
        // As in `circuit`, the single column add_event_reminder is unique, so at most one
        // navigation row exists for each value.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_navigation_add_event_reminder` ON `navigation` (`add_event_reminder`)");
        // Room's own bookkeeping table. It is created here but never dropped by dropAllTables and
        // never checked by onValidateSchema, so it survives a destructive reset.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row: running this again
        // overwrites the stored hash instead of adding a second row. Room reads this row back when
        // it opens the file and compares it with the hash it expects for the current schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c2860b2969baa8cc304d6ed057c4b34c')");
    }

    /**
     * Used when the open helper resets the database instead of migrating it. The fifteen tables
     * are removed, and with them their data and indexes. room_master_table is left in place, and
     * createAllTables then overwrites its single row.
     */
    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        // No table declares a foreign key (validation expects an empty set for each), so the order
        // of these DROP statements does not matter. SQLite removes a table's indexes together with
        // the table, which is why no DROP INDEX is needed. IF EXISTS keeps a partly created
        // database from raising an error here.
        db.execSQL("DROP TABLE IF EXISTS `file`");
        db.execSQL("DROP TABLE IF EXISTS `countries`");
        db.execSQL("DROP TABLE IF EXISTS `start`");
        db.execSQL("DROP TABLE IF EXISTS `store`");
        db.execSQL("DROP TABLE IF EXISTS `exceptions`");
        db.execSQL("DROP TABLE IF EXISTS `radio`");
        db.execSQL("DROP TABLE IF EXISTS `sequence`");
        db.execSQL("DROP TABLE IF EXISTS `suppress`");
        db.execSQL("DROP TABLE IF EXISTS `equalizer`");
        db.execSQL("DROP TABLE IF EXISTS `traffic`");
        db.execSQL("DROP TABLE IF EXISTS `circuit`");
        db.execSQL("DROP TABLE IF EXISTS `home_screen`");
        db.execSQL("DROP TABLE IF EXISTS `settings`");
        db.execSQL("DROP TABLE IF EXISTS `dub`");
        db.execSQL("DROP TABLE IF EXISTS `navigation`");
        // The destructive-migration callbacks run only after all tables are gone, so each callback
        // sees the emptied database. A null list skips the loop entirely, which is the case when
        // no callbacks are registered.
        if (TunesDatabase_Impl.dropCallbacks(this.tunesDatabase) != null) {
            // The size is read once, before the loop, through a separate accessor from the one
            // used for the elements. The loop relies on the list returned by the lookup accessor
            // being at least as long as this count.
            int numberOfCallbacks = TunesDatabase_Impl.dropCallbacksForCount(this.tunesDatabase).size();
            // Callbacks run in list order, each receiving the same database handle. An exception
            // thrown by one callback stops the remaining ones from running.
            for (int index = 0; index < numberOfCallbacks; index++) {
                ((RoomDatabase.Callback) TunesDatabase_Impl.dropCallbacksForLookup(this.tunesDatabase).get(index)).onDestructiveMigration(db);
            }
        }
    }

    // Compares each expected table layout with the one found in the database.
    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The map is sized to the table's column count, 13 for `file`, and is keyed by column
        // name. TableInfo compares columns by name, not by where they sit in the table.
        HashMap<String, TableInfo.Column> fileColumns = new HashMap<>(13);
        // In each Column the first argument is 1 only for the key column and 0 for the rest. The
        // boolean matches NOT NULL in the CREATE TABLE statement: true here, and false for edit,
        // enabled, format, history and image below.
        fileColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        fileColumns.put("add_favorite", new TableInfo.Column(0, "add_favorite", "INTEGER", null, true, 1));
        fileColumns.put("alarm", new TableInfo.Column(0, "alarm", "INTEGER", null, true, 1));
        fileColumns.put("clicked", new TableInfo.Column(0, "clicked", "REAL", null, true, 1));
        fileColumns.put("device", new TableInfo.Column(0, "device", "REAL", null, true, 1));
        fileColumns.put("dismiss", new TableInfo.Column(0, "dismiss", "TEXT", null, true, 1));
        // false marks edit as nullable, matching `edit` REAL with no NOT NULL in createAllTables.
        // A database where this column had picked up NOT NULL would be reported as a mismatch.
        fileColumns.put("edit", new TableInfo.Column(0, "edit", "REAL", null, false, 1));
        fileColumns.put("enabled", new TableInfo.Column(0, "enabled", "REAL", null, false, 1));
        fileColumns.put("format", new TableInfo.Column(0, "format", "REAL", null, false, 1));
        fileColumns.put("history", new TableInfo.Column(0, "history", "REAL", null, false, 1));
        fileColumns.put("image", new TableInfo.Column(0, "image", "REAL", null, false, 1));
        fileColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        // An empty set states that `file` must have no foreign keys. Adding a FOREIGN KEY clause
        // to the CREATE TABLE without adding an entry here makes validation fail.
        HashSet<TableInfo.ForeignKey> fileForeignKeys = new HashSet<>(0);
        fileColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        // Three entries for the three CREATE INDEX statements on `file`. Each Index gives the
        // name, the column list, one "ASC" per column and the unique flag, and all four have to
        // agree with what the database reports.
        HashSet<TableInfo.Index> fileIndices = new HashSet<>(3);
        fileIndices.add(new TableInfo.Index("index_file_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        fileIndices.add(new TableInfo.Index("index_file_alarm", Arrays.asList("alarm"), Arrays.asList("ASC"), false));
        // true matches CREATE UNIQUE INDEX. The columns alarm, clicked and device must appear in
        // this same order as in the SQL.
        fileIndices.add(new TableInfo.Index("index_file_alarm_clicked_device", Arrays.asList("alarm", "clicked", "device"), Arrays.asList("ASC", "ASC", "ASC"), true));
        // The expected layout is put together from the name, the columns, the foreign keys and the
        // indexes, in the same shape that TableInfo.read produces from the database.
        TableInfo fileInfo = new TableInfo("file", fileColumns, fileForeignKeys, fileIndices);
        TableInfo fileDbInfo = TableInfo.read(db, "file");
        // The first mismatch returns at once, and later tables are not read. If both `file` and
        // `navigation` were wrong, only `file` would be reported.
        if (!fileInfo.equals(fileDbInfo)) {
            // The message names the table and the entity class, then prints the expected layout
            // above the found one, so a maintainer can compare them line by line.
            return new RoomOpenHelper.ValidationResult(false, "file(com.garlano.mytunerlib.File).\n Expected:\n" + fileInfo + "\n Found:\n" + fileDbInfo);
        }
        // Capacity 15 matches the fifteen columns of `countries`, and every Column below passes
        // true because all of them are NOT NULL.
        HashMap<String, TableInfo.Column> countriesColumns = new HashMap<>(15);
        countriesColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        countriesColumns.put("custom_radios", new TableInfo.Column(0, "custom_radios", "TEXT", null, true, 1));
        countriesColumns.put("artist_display_name", new TableInfo.Column(0, "artist_display_name", "TEXT", null, true, 1));
        countriesColumns.put("extra_calendar_id", new TableInfo.Column(0, "extra_calendar_id", "TEXT", null, true, 1));
        countriesColumns.put("error_description", new TableInfo.Column(0, "error_description", "TEXT", null, true, 1));
        countriesColumns.put("alarm_start", new TableInfo.Column(0, "alarm_start", "TEXT", null, true, 1));
        countriesColumns.put("artist_artwork", new TableInfo.Column(0, "artist_artwork", "TEXT", null, true, 1));
        countriesColumns.put("team_name", new TableInfo.Column(0, "team_name", "TEXT", null, true, 1));
        countriesColumns.put("artist_name", new TableInfo.Column(0, "artist_name", "INTEGER", null, true, 1));
        countriesColumns.put("country_preferences", new TableInfo.Column(0, "country_preferences", "TEXT", null, true, 1));
        countriesColumns.put("country_station", new TableInfo.Column(0, "country_station", "INTEGER", null, true, 1));
        countriesColumns.put("country_type", new TableInfo.Column(0, "country_type", "INTEGER", null, true, 1));
        countriesColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        // Again an empty foreign-key set. The puts for add_program_reminder and rate_yes after it
        // still land in countriesColumns before the TableInfo is built, so their position among
        // the other statements does not matter.
        HashSet<TableInfo.ForeignKey> countriesForeignKeys = new HashSet<>(0);
        countriesColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        HashSet<TableInfo.Index> countriesIndices = new HashSet<>(3);
        countriesColumns.put("rate_yes", new TableInfo.Column(0, "rate_yes", "TEXT", null, true, 1));
        countriesIndices.add(new TableInfo.Index("index_countries_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        countriesIndices.add(new TableInfo.Index("index_countries_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        // Same six columns, same order and unique flag as the CREATE UNIQUE INDEX for `countries`.
        // "ASC" is repeated once per column because the order list must be as long as the column
        // list.
        countriesIndices.add(new TableInfo.Index("index_countries_add_event_reminder_team_name_alarm_start_artist_artwork_artist_name_rate_yes", Arrays.asList("add_event_reminder", "team_name", "alarm_start", "artist_artwork", "artist_name", "rate_yes"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC", "ASC"), true));
        TableInfo countriesInfo = new TableInfo("countries", countriesColumns, countriesForeignKeys, countriesIndices);
        TableInfo countriesDbInfo = TableInfo.read(db, "countries");
        // A failure here stops validation before `start` and the later tables are checked.
        if (!countriesInfo.equals(countriesDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "countries(com.garlano.mytunerlib.Countries).\n Expected:\n" + countriesInfo + "\n Found:\n" + countriesDbInfo);
        }
        // `start` expects five NOT NULL columns and two non-unique indexes, the one on the key and
        // the one on add_program_reminder.
        HashMap<String, TableInfo.Column> startColumns = new HashMap<>(5);
        startColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        startColumns.put("blurred", new TableInfo.Column(0, "blurred", "INTEGER", null, true, 1));
        startColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        startColumns.put("episode", new TableInfo.Column(0, "episode", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> startForeignKeys = new HashSet<>(0);
        startColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        HashSet<TableInfo.Index> startIndices = new HashSet<>(2);
        startIndices.add(new TableInfo.Index("index_start_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        startIndices.add(new TableInfo.Index("index_start_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        TableInfo startInfo = new TableInfo("start", startColumns, startForeignKeys, startIndices);
        TableInfo startDbInfo = TableInfo.read(db, "start");
        if (!startInfo.equals(startDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "start(com.garlano.mytunerlib.Start).\n Expected:\n" + startInfo + "\n Found:\n" + startDbInfo);
        }
        // In `store`, bundle, delete, details, item and started are built with false, matching the
        // five nullable columns of the CREATE TABLE.
        HashMap<String, TableInfo.Column> storeColumns = new HashMap<>(13);
        storeColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        storeColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        storeColumns.put("bundle", new TableInfo.Column(0, "bundle", "TEXT", null, false, 1));
        storeColumns.put("delete", new TableInfo.Column(0, "delete", "TEXT", null, false, 1));
        storeColumns.put("details", new TableInfo.Column(0, "details", "INTEGER", null, false, 1));
        storeColumns.put("dividers", new TableInfo.Column(0, "dividers", "TEXT", null, true, 1));
        storeColumns.put("item", new TableInfo.Column(0, "item", "INTEGER", null, false, 1));
        storeColumns.put("searched", new TableInfo.Column(0, "searched", "INTEGER", null, true, 1));
        storeColumns.put("external", new TableInfo.Column(0, "external", "INTEGER", null, true, 1));
        storeColumns.put("headline", new TableInfo.Column(0, "headline", "INTEGER", null, true, 1));
        storeColumns.put("started", new TableInfo.Column(0, "started", "TEXT", null, false, 1));
        storeColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> storeForeignKeys = new HashSet<>(0);
        storeColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        HashSet<TableInfo.Index> storeIndices = new HashSet<>(3);
        storeIndices.add(new TableInfo.Index("index_store_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        storeIndices.add(new TableInfo.Index("index_store_external", Arrays.asList("external"), Arrays.asList("ASC"), false));
        // The unique index lists dividers, external, searched, bundle, delete, details in that
        // order, the same order as in createAllTables.
        storeIndices.add(new TableInfo.Index("index_store_dividers_external_searched_bundle_delete_details", Arrays.asList("dividers", "external", "searched", "bundle", "delete", "details"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC", "ASC"), true));
        TableInfo storeInfo = new TableInfo("store", storeColumns, storeForeignKeys, storeIndices);
        TableInfo storeDbInfo = TableInfo.read(db, "store");
        if (!storeInfo.equals(storeDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "store(com.garlano.mytunerlib.Store).\n Expected:\n" + storeInfo + "\n Found:\n" + storeDbInfo);
        }
        // Nine NOT NULL columns for `exceptions`, including times, which is put after the
        // foreign-key set is created but before the TableInfo is assembled.
        HashMap<String, TableInfo.Column> exceptionsColumns = new HashMap<>(9);
        exceptionsColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        exceptionsColumns.put("backups", new TableInfo.Column(0, "backups", "TEXT", null, true, 1));
        exceptionsColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        exceptionsColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        exceptionsColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        exceptionsColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        exceptionsColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        exceptionsColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> exceptionsForeignKeys = new HashSet<>(0);
        exceptionsColumns.put("times", new TableInfo.Column(0, "times", "INTEGER", null, true, 1));
        // Four indexes: the key, add_program_reminder, add_event_reminder, and the unique triple
        // of genre_id, backups and filter_selected_origin.
        HashSet<TableInfo.Index> exceptionsIndices = new HashSet<>(4);
        exceptionsIndices.add(new TableInfo.Index("index_exceptions_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        exceptionsIndices.add(new TableInfo.Index("index_exceptions_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        exceptionsIndices.add(new TableInfo.Index("index_exceptions_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        exceptionsIndices.add(new TableInfo.Index("index_exceptions_genre_id_backups_filter_selected_origin", Arrays.asList("genre_id", "backups", "filter_selected_origin"), Arrays.asList("ASC", "ASC", "ASC"), true));
        TableInfo exceptionsInfo = new TableInfo("exceptions", exceptionsColumns, exceptionsForeignKeys, exceptionsIndices);
        TableInfo exceptionsDbInfo = TableInfo.read(db, "exceptions");
        if (!exceptionsInfo.equals(exceptionsDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "exceptions(com.garlano.mytunerlib.Exceptions).\n Expected:\n" + exceptionsInfo + "\n Found:\n" + exceptionsDbInfo);
        }
        // In `radio`, sleep and preferences are the two columns built with false.
        HashMap<String, TableInfo.Column> radioColumns = new HashMap<>(9);
        radioColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        radioColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        radioColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        radioColumns.put("sleep", new TableInfo.Column(0, "sleep", "TEXT", null, false, 1));
        radioColumns.put("preferences", new TableInfo.Column(0, "preferences", "TEXT", null, false, 1));
        radioColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        radioColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        radioColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> radioForeignKeys = new HashSet<>(0);
        radioColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.Index> radioIndices = new HashSet<>(4);
        radioIndices.add(new TableInfo.Index("index_radio_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        radioIndices.add(new TableInfo.Index("index_radio_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        radioIndices.add(new TableInfo.Index("index_radio_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // The unique index order genre_id, filter_selected_origin, preferences, sleep follows the
        // SQL. The order of the columns in the table itself has no effect on this check.
        radioIndices.add(new TableInfo.Index("index_radio_genre_id_filter_selected_origin_preferences_sleep", Arrays.asList("genre_id", "filter_selected_origin", "preferences", "sleep"), Arrays.asList("ASC", "ASC", "ASC", "ASC"), true));
        TableInfo radioInfo = new TableInfo("radio", radioColumns, radioForeignKeys, radioIndices);
        TableInfo radioDbInfo = TableInfo.read(db, "radio");
        if (!radioInfo.equals(radioDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "radio(com.garlano.mytunerlib.Radio).\n Expected:\n" + radioInfo + "\n Found:\n" + radioDbInfo);
        }
        // Thirteen columns for `sequence`. inserted, integrity, production, retail and yesterday
        // are built with false, matching their nullable declarations.
        HashMap<String, TableInfo.Column> sequenceColumns = new HashMap<>(13);
        sequenceColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        sequenceColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        sequenceColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        sequenceColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        sequenceColumns.put("identify", new TableInfo.Column(0, "identify", "TEXT", null, true, 1));
        sequenceColumns.put("inserted", new TableInfo.Column(0, "inserted", "INTEGER", null, false, 1));
        sequenceColumns.put("integrity", new TableInfo.Column(0, "integrity", "INTEGER", null, false, 1));
        sequenceColumns.put("production", new TableInfo.Column(0, "production", "INTEGER", null, false, 1));
        sequenceColumns.put("retail", new TableInfo.Column(0, "retail", "TEXT", null, false, 1));
        sequenceColumns.put("yesterday", new TableInfo.Column(0, "yesterday", "TEXT", null, false, 1));
        sequenceColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        sequenceColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> sequenceForeignKeys = new HashSet<>(0);
        sequenceColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.Index> sequenceIndices = new HashSet<>(4);
        sequenceIndices.add(new TableInfo.Index("index_sequence_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        sequenceIndices.add(new TableInfo.Index("index_sequence_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        sequenceIndices.add(new TableInfo.Index("index_sequence_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // Six columns with six "ASC" entries and unique set to true, matching the CREATE UNIQUE
        // INDEX on `sequence` column for column.
        sequenceIndices.add(new TableInfo.Index("index_sequence_genre_id_identify_integrity_inserted_retail_yesterday", Arrays.asList("genre_id", "identify", "integrity", "inserted", "retail", "yesterday"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC", "ASC"), true));
        TableInfo sequenceInfo = new TableInfo("sequence", sequenceColumns, sequenceForeignKeys, sequenceIndices);
        TableInfo sequenceDbInfo = TableInfo.read(db, "sequence");
        if (!sequenceInfo.equals(sequenceDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "sequence(com.garlano.mytunerlib.Sequence).\n Expected:\n" + sequenceInfo + "\n Found:\n" + sequenceDbInfo);
        }
        // `suppress` expects eight NOT NULL columns, with breach_report as the column that sets it
        // apart from the shared set.
        HashMap<String, TableInfo.Column> suppressColumns = new HashMap<>(8);
        suppressColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        suppressColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        suppressColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        suppressColumns.put("breach_report", new TableInfo.Column(0, "breach_report", "INTEGER", null, true, 1));
        suppressColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        suppressColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        suppressColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> suppressForeignKeys = new HashSet<>(0);
        suppressColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.Index> suppressIndices = new HashSet<>(4);
        suppressIndices.add(new TableInfo.Index("index_suppress_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        suppressIndices.add(new TableInfo.Index("index_suppress_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        suppressIndices.add(new TableInfo.Index("index_suppress_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // The unique triple genre_id, filter_selected_origin, breach_report, in the same order as
        // in the SQL.
        suppressIndices.add(new TableInfo.Index("index_suppress_genre_id_filter_selected_origin_breach_report", Arrays.asList("genre_id", "filter_selected_origin", "breach_report"), Arrays.asList("ASC", "ASC", "ASC"), true));
        TableInfo suppressInfo = new TableInfo("suppress", suppressColumns, suppressForeignKeys, suppressIndices);
        TableInfo suppressDbInfo = TableInfo.read(db, "suppress");
        if (!suppressInfo.equals(suppressDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "suppress(com.garlano.mytunerlib.Suppress).\n Expected:\n" + suppressInfo + "\n Found:\n" + suppressDbInfo);
        }
        // Ten columns for `equalizer`. share is the only one built with false, matching its
        // nullable declaration.
        HashMap<String, TableInfo.Column> equalizerColumns = new HashMap<>(10);
        equalizerColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        equalizerColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        equalizerColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        equalizerColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        equalizerColumns.put("artwork", new TableInfo.Column(0, "artwork", "TEXT", null, true, 1));
        equalizerColumns.put("ignore", new TableInfo.Column(0, "ignore", "TEXT", null, true, 1));
        equalizerColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        equalizerColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        equalizerColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> equalizerForeignKeys = new HashSet<>(0);
        equalizerColumns.put("share", new TableInfo.Column(0, "share", "TEXT", null, false, 1));
        HashSet<TableInfo.Index> equalizerIndices = new HashSet<>(4);
        equalizerIndices.add(new TableInfo.Index("index_equalizer_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        equalizerIndices.add(new TableInfo.Index("index_equalizer_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        equalizerIndices.add(new TableInfo.Index("index_equalizer_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // Five columns with five "ASC" entries, and the unique flag set for the equalizer index
        // that ends in share.
        equalizerIndices.add(new TableInfo.Index("index_equalizer_genre_id_filter_selected_origin_artwork_ignore_share", Arrays.asList("genre_id", "filter_selected_origin", "artwork", "ignore", "share"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC"), true));
        TableInfo equalizerInfo = new TableInfo("equalizer", equalizerColumns, equalizerForeignKeys, equalizerIndices);
        TableInfo equalizerDbInfo = TableInfo.read(db, "equalizer");
        if (!equalizerInfo.equals(equalizerDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "equalizer(com.garlano.mytunerlib.Equalizer).\n Expected:\n" + equalizerInfo + "\n Found:\n" + equalizerDbInfo);
        }
        // `traffic` expects only the seven shared columns, all NOT NULL.
        HashMap<String, TableInfo.Column> trafficColumns = new HashMap<>(7);
        trafficColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        trafficColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        trafficColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        trafficColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        trafficColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        trafficColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> trafficForeignKeys = new HashSet<>(0);
        trafficColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.Index> trafficIndices = new HashSet<>(4);
        trafficIndices.add(new TableInfo.Index("index_traffic_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        trafficIndices.add(new TableInfo.Index("index_traffic_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        trafficIndices.add(new TableInfo.Index("index_traffic_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // Two columns and two "ASC" entries. The unique flag must stay true to match CREATE UNIQUE
        // INDEX on the pair.
        trafficIndices.add(new TableInfo.Index("index_traffic_genre_id_filter_selected_origin", Arrays.asList("genre_id", "filter_selected_origin"), Arrays.asList("ASC", "ASC"), true));
        TableInfo trafficInfo = new TableInfo("traffic", trafficColumns, trafficForeignKeys, trafficIndices);
        TableInfo trafficDbInfo = TableInfo.read(db, "traffic");
        if (!trafficInfo.equals(trafficDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "traffic(com.garlano.mytunerlib.Traffic).\n Expected:\n" + trafficInfo + "\n Found:\n" + trafficDbInfo);
        }
        // In `circuit`, team_name and stopped are built with false. The remaining five columns are
        // NOT NULL.
        HashMap<String, TableInfo.Column> circuitColumns = new HashMap<>(7);
        circuitColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        circuitColumns.put("problem", new TableInfo.Column(0, "problem", "INTEGER", null, true, 1));
        circuitColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        circuitColumns.put("computed", new TableInfo.Column(0, "computed", "INTEGER", null, true, 1));
        circuitColumns.put("team_name", new TableInfo.Column(0, "team_name", "TEXT", null, false, 1));
        circuitColumns.put("stopped", new TableInfo.Column(0, "stopped", "TEXT", null, false, 1));
        HashSet<TableInfo.ForeignKey> circuitForeignKeys = new HashSet<>(0);
        circuitColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        HashSet<TableInfo.Index> circuitIndices = new HashSet<>(3);
        circuitIndices.add(new TableInfo.Index("index_circuit_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        circuitIndices.add(new TableInfo.Index("index_circuit_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        // Unlike the add_event_reminder indexes of most other tables, this one passes true,
        // because createAllTables makes it UNIQUE for `circuit`.
        circuitIndices.add(new TableInfo.Index("index_circuit_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), true));
        TableInfo circuitInfo = new TableInfo("circuit", circuitColumns, circuitForeignKeys, circuitIndices);
        TableInfo circuitDbInfo = TableInfo.read(db, "circuit");
        if (!circuitInfo.equals(circuitDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "circuit(com.garlano.mytunerlib.Circuit).\n Expected:\n" + circuitInfo + "\n Found:\n" + circuitDbInfo);
        }
        // `home_screen` expects eight NOT NULL columns, with sans_serif_medium next to the shared
        // set.
        HashMap<String, TableInfo.Column> homeScreenColumns = new HashMap<>(8);
        homeScreenColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        homeScreenColumns.put("sans_serif_medium", new TableInfo.Column(0, "sans_serif_medium", "INTEGER", null, true, 1));
        homeScreenColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        homeScreenColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        homeScreenColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        homeScreenColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        homeScreenColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> homeScreenForeignKeys = new HashSet<>(0);
        homeScreenColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.Index> homeScreenIndices = new HashSet<>(4);
        homeScreenIndices.add(new TableInfo.Index("index_home_screen_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        homeScreenIndices.add(new TableInfo.Index("index_home_screen_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        homeScreenIndices.add(new TableInfo.Index("index_home_screen_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // The unique index order genre_id, sans_serif_medium, filter_selected_origin follows the
        // SQL exactly.
        homeScreenIndices.add(new TableInfo.Index("index_home_screen_genre_id_sans_serif_medium_filter_selected_origin", Arrays.asList("genre_id", "sans_serif_medium", "filter_selected_origin"), Arrays.asList("ASC", "ASC", "ASC"), true));
        TableInfo homeScreenInfo = new TableInfo("home_screen", homeScreenColumns, homeScreenForeignKeys, homeScreenIndices);
        TableInfo homeScreenDbInfo = TableInfo.read(db, "home_screen");
        if (!homeScreenInfo.equals(homeScreenDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "home_screen(com.garlano.mytunerlib.HomeScreen).\n Expected:\n" + homeScreenInfo + "\n Found:\n" + homeScreenDbInfo);
        }
        // The capacity is the initial size of the map for the wide settings table. Each column
        // still needs its own put below, named and typed exactly as in the CREATE TABLE.
        HashMap<String, TableInfo.Column> settingsColumns = new HashMap<>(89);
        settingsColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        settingsColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        settingsColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        settingsColumns.put("downloaddisable", new TableInfo.Column(0, "downloaddisable", "TEXT", null, true, 1));
        settingsColumns.put("downloadlinks", new TableInfo.Column(0, "downloadlinks", "TEXT", null, true, 1));
        settingsColumns.put("stationsfavorites_timestamp", new TableInfo.Column(0, "stationsfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("calendarsfavorites_timestamp", new TableInfo.Column(0, "calendarsfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("calendarserror", new TableInfo.Column(0, "calendarserror", "INTEGER", null, true, 1));
        settingsColumns.put("calendarspreference", new TableInfo.Column(0, "calendarspreference", "TEXT", null, false, 1));
        settingsColumns.put("calendarsplayer", new TableInfo.Column(0, "calendarsplayer", "INTEGER", null, true, 1));
        settingsColumns.put("citiesfavorites_timestamp", new TableInfo.Column(0, "citiesfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("citiesbirth", new TableInfo.Column(0, "citiesbirth", "INTEGER", null, true, 1));
        settingsColumns.put("citiesfailed", new TableInfo.Column(0, "citiesfailed", "INTEGER", null, true, 1));
        settingsColumns.put("citiesfilter", new TableInfo.Column(0, "citiesfilter", "INTEGER", null, true, 1));
        settingsColumns.put("citiesbirth_city", new TableInfo.Column(0, "citiesbirth_city", "INTEGER", null, true, 1));
        settingsColumns.put("citiesnext", new TableInfo.Column(0, "citiesnext", "INTEGER", null, true, 1));
        settingsColumns.put("citiesoperations", new TableInfo.Column(0, "citiesoperations", "INTEGER", null, true, 1));
        settingsColumns.put("citiesprev", new TableInfo.Column(0, "citiesprev", "INTEGER", null, true, 1));
        settingsColumns.put("citiesstartup", new TableInfo.Column(0, "citiesstartup", "INTEGER", null, true, 1));
        settingsColumns.put("citiessaw_radios_page", new TableInfo.Column(0, "citiessaw_radios_page", "TEXT", null, true, 1));
        settingsColumns.put("citiesappId", new TableInfo.Column(0, "citiesappId", "TEXT", null, true, 1));
        settingsColumns.put("attributesfavorites_timestamp", new TableInfo.Column(0, "attributesfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("attributesplayer", new TableInfo.Column(0, "attributesplayer", "INTEGER", null, true, 1));
        settingsColumns.put("attributesterms", new TableInfo.Column(0, "attributesterms", "INTEGER", null, true, 1));
        settingsColumns.put("attributesaction", new TableInfo.Column(0, "attributesaction", "INTEGER", null, true, 1));
        settingsColumns.put("attributescounter", new TableInfo.Column(0, "attributescounter", "INTEGER", null, true, 1));
        settingsColumns.put("attributesduration", new TableInfo.Column(0, "attributesduration", "INTEGER", null, true, 1));
        // attributesfavorite is REAL here and in the SQL. The same holds for
        // attributessubscription, attributesauto_reverse and customorigin, and changing their type
        // in only one place breaks the comparison.
        settingsColumns.put("attributesfavorite", new TableInfo.Column(0, "attributesfavorite", "REAL", null, true, 1));
        settingsColumns.put("attributesgenre", new TableInfo.Column(0, "attributesgenre", "INTEGER", null, true, 1));
        settingsColumns.put("attributesmedium", new TableInfo.Column(0, "attributesmedium", "INTEGER", null, true, 1));
        settingsColumns.put("attributesnetwork", new TableInfo.Column(0, "attributesnetwork", "INTEGER", null, true, 1));
        // attributesnotify and attributesplayable are built with false, matching their nullable
        // INTEGER declarations.
        settingsColumns.put("attributesnotify", new TableInfo.Column(0, "attributesnotify", "INTEGER", null, false, 1));
        settingsColumns.put("attributesplayable", new TableInfo.Column(0, "attributesplayable", "INTEGER", null, false, 1));
        settingsColumns.put("attributessearch", new TableInfo.Column(0, "attributessearch", "INTEGER", null, true, 1));
        settingsColumns.put("attributessubscription", new TableInfo.Column(0, "attributessubscription", "REAL", null, true, 1));
        settingsColumns.put("attributesadded_tracks", new TableInfo.Column(0, "attributesadded_tracks", "INTEGER", null, true, 1));
        settingsColumns.put("attributesauto_reverse", new TableInfo.Column(0, "attributesauto_reverse", "REAL", null, true, 1));
        settingsColumns.put("attributeshome_entertainment", new TableInfo.Column(0, "attributeshome_entertainment", "INTEGER", null, true, 1));
        settingsColumns.put("attributesplay_by_play", new TableInfo.Column(0, "attributesplay_by_play", "INTEGER", null, true, 1));
        settingsColumns.put("attributestango", new TableInfo.Column(0, "attributestango", "INTEGER", null, true, 1));
        settingsColumns.put("attributesaudio_codec", new TableInfo.Column(0, "attributesaudio_codec", "INTEGER", null, true, 1));
        settingsColumns.put("attributesnational_sources", new TableInfo.Column(0, "attributesnational_sources", "INTEGER", null, true, 1));
        settingsColumns.put("attributestempo", new TableInfo.Column(0, "attributestempo", "INTEGER", null, true, 1));
        settingsColumns.put("attributestrue_crime", new TableInfo.Column(0, "attributestrue_crime", "INTEGER", null, true, 1));
        settingsColumns.put("customfavorites_timestamp", new TableInfo.Column(0, "customfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("customdescription", new TableInfo.Column(0, "customdescription", "INTEGER", null, true, 1));
        settingsColumns.put("customepisodes", new TableInfo.Column(0, "customepisodes", "INTEGER", null, true, 1));
        settingsColumns.put("customteams", new TableInfo.Column(0, "customteams", "INTEGER", null, true, 1));
        settingsColumns.put("customextra", new TableInfo.Column(0, "customextra", "INTEGER", null, true, 1));
        settingsColumns.put("customtoggled", new TableInfo.Column(0, "customtoggled", "INTEGER", null, true, 1));
        settingsColumns.put("customindicator", new TableInfo.Column(0, "customindicator", "INTEGER", null, true, 1));
        settingsColumns.put("customlocale", new TableInfo.Column(0, "customlocale", "INTEGER", null, true, 1));
        settingsColumns.put("custommusic", new TableInfo.Column(0, "custommusic", "INTEGER", null, true, 1));
        settingsColumns.put("customoperation", new TableInfo.Column(0, "customoperation", "INTEGER", null, true, 1));
        settingsColumns.put("customorigin", new TableInfo.Column(0, "customorigin", "REAL", null, true, 1));
        settingsColumns.put("customscreen", new TableInfo.Column(0, "customscreen", "INTEGER", null, true, 1));
        settingsColumns.put("customuser", new TableInfo.Column(0, "customuser", "TEXT", null, true, 1));
        settingsColumns.put("customorchestral", new TableInfo.Column(0, "customorchestral", "INTEGER", null, true, 1));
        settingsColumns.put("programmingfavorites_timestamp", new TableInfo.Column(0, "programmingfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("programmingglobal", new TableInfo.Column(0, "programmingglobal", "INTEGER", null, true, 1));
        settingsColumns.put("programmingprev_sport", new TableInfo.Column(0, "programmingprev_sport", "INTEGER", null, true, 1));
        settingsColumns.put("programmingmodel", new TableInfo.Column(0, "programmingmodel", "INTEGER", null, true, 1));
        settingsColumns.put("programmingsports", new TableInfo.Column(0, "programmingsports", "INTEGER", null, true, 1));
        settingsColumns.put("programmingsummary", new TableInfo.Column(0, "programmingsummary", "INTEGER", null, true, 1));
        settingsColumns.put("programmingfulfilled", new TableInfo.Column(0, "programmingfulfilled", "INTEGER", null, true, 1));
        settingsColumns.put("messagefavorites_timestamp", new TableInfo.Column(0, "messagefavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("messagedisconnected", new TableInfo.Column(0, "messagedisconnected", "INTEGER", null, true, 1));
        settingsColumns.put("messagereminder", new TableInfo.Column(0, "messagereminder", "INTEGER", null, true, 1));
        settingsColumns.put("awardfavorites_timestamp", new TableInfo.Column(0, "awardfavorites_timestamp", "INTEGER", null, true, 1));
        settingsColumns.put("awardsolutions", new TableInfo.Column(0, "awardsolutions", "INTEGER", null, true, 1));
        settingsColumns.put("awardsuite", new TableInfo.Column(0, "awardsuite", "INTEGER", null, true, 1));
        settingsColumns.put("awardbackup_frequency", new TableInfo.Column(0, "awardbackup_frequency", "INTEGER", null, true, 1));
        settingsColumns.put("awardcontraption", new TableInfo.Column(0, "awardcontraption", "INTEGER", null, true, 1));
        settingsColumns.put("awardcoordinate", new TableInfo.Column(0, "awardcoordinate", "INTEGER", null, true, 1));
        settingsColumns.put("awardencoding", new TableInfo.Column(0, "awardencoding", "INTEGER", null, true, 1));
        settingsColumns.put("awardevent_type", new TableInfo.Column(0, "awardevent_type", "INTEGER", null, true, 1));
        settingsColumns.put("awardjunk_files", new TableInfo.Column(0, "awardjunk_files", "INTEGER", null, true, 1));
        settingsColumns.put("awardmiles", new TableInfo.Column(0, "awardmiles", "INTEGER", null, true, 1));
        settingsColumns.put("awardperformance", new TableInfo.Column(0, "awardperformance", "INTEGER", null, true, 1));
        settingsColumns.put("awardqueries", new TableInfo.Column(0, "awardqueries", "INTEGER", null, true, 1));
        settingsColumns.put("awardreception", new TableInfo.Column(0, "awardreception", "INTEGER", null, true, 1));
        settingsColumns.put("awardtarget", new TableInfo.Column(0, "awardtarget", "INTEGER", null, true, 1));
        settingsColumns.put("awardtransition", new TableInfo.Column(0, "awardtransition", "INTEGER", null, true, 1));
        settingsColumns.put("awardtruncation", new TableInfo.Column(0, "awardtruncation", "INTEGER", null, true, 1));
        settingsColumns.put("awardsound_analysis", new TableInfo.Column(0, "awardsound_analysis", "INTEGER", null, true, 1));
        // The four swing columns are built with false because all of them are nullable in
        // createAllTables, swingfavorites_timestamp included, while the other favorites_timestamp
        // columns are NOT NULL.
        settingsColumns.put("swingfavorites_timestamp", new TableInfo.Column(0, "swingfavorites_timestamp", "INTEGER", null, false, 1));
        settingsColumns.put("swingam_radio", new TableInfo.Column(0, "swingam_radio", "TEXT", null, false, 1));
        settingsColumns.put("swingcharacteristic", new TableInfo.Column(0, "swingcharacteristic", "TEXT", null, false, 1));
        HashSet<TableInfo.ForeignKey> settingsForeignKeys = new HashSet<>(0);
        settingsColumns.put("swinglisten_everywhere", new TableInfo.Column(0, "swinglisten_everywhere", "TEXT", null, false, 1));
        // One index for `settings`, on the key, matching the single CREATE INDEX for this table.
        HashSet<TableInfo.Index> settingsIndices = new HashSet<>(1);
        settingsIndices.add(new TableInfo.Index("index_settings_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        TableInfo settingsInfo = new TableInfo("settings", settingsColumns, settingsForeignKeys, settingsIndices);
        TableInfo settingsDbInfo = TableInfo.read(db, "settings");
        if (!settingsInfo.equals(settingsDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "settings(com.garlano.mytunerlib.Settings).\n Expected:\n" + settingsInfo + "\n Found:\n" + settingsDbInfo);
        }
        // `dub` expects the shared seven columns plus airplay, all NOT NULL.
        HashMap<String, TableInfo.Column> dubColumns = new HashMap<>(8);
        dubColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        dubColumns.put("filter_selected_origin", new TableInfo.Column(0, "filter_selected_origin", "TEXT", null, true, 1));
        dubColumns.put("genre_id", new TableInfo.Column(0, "genre_id", "INTEGER", null, true, 1));
        dubColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        dubColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        dubColumns.put("hardware_model", new TableInfo.Column(0, "hardware_model", "INTEGER", null, true, 1));
        dubColumns.put("image_id", new TableInfo.Column(0, "image_id", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> dubForeignKeys = new HashSet<>(0);
        dubColumns.put("airplay", new TableInfo.Column(0, "airplay", "TEXT", null, true, 1));
        HashSet<TableInfo.Index> dubIndices = new HashSet<>(4);
        dubIndices.add(new TableInfo.Index("index_dub_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        dubIndices.add(new TableInfo.Index("index_dub_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        dubIndices.add(new TableInfo.Index("index_dub_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), false));
        // Two columns with unique set to true, the same pair as in `traffic`.
        dubIndices.add(new TableInfo.Index("index_dub_genre_id_filter_selected_origin", Arrays.asList("genre_id", "filter_selected_origin"), Arrays.asList("ASC", "ASC"), true));
        TableInfo dubInfo = new TableInfo("dub", dubColumns, dubForeignKeys, dubIndices);
        TableInfo dubDbInfo = TableInfo.read(db, "dub");
        if (!dubInfo.equals(dubDbInfo)) {
            return new RoomOpenHelper.ValidationResult(false, "dub(com.garlano.mytunerlib.Dub).\n Expected:\n" + dubInfo + "\n Found:\n" + dubDbInfo);
        }
        // Six NOT NULL columns for `navigation`: the key, changed, address, burst,
        // add_event_reminder and add_program_reminder.
        HashMap<String, TableInfo.Column> navigationColumns = new HashMap<>(6);
        navigationColumns.put("action_alarm_notification_dismiss", new TableInfo.Column(1, "action_alarm_notification_dismiss", "INTEGER", null, true, 1));
        navigationColumns.put("changed", new TableInfo.Column(0, "changed", "INTEGER", null, true, 1));
        navigationColumns.put("address", new TableInfo.Column(0, "address", "TEXT", null, true, 1));
        navigationColumns.put("burst", new TableInfo.Column(0, "burst", "INTEGER", null, true, 1));
        navigationColumns.put("add_event_reminder", new TableInfo.Column(0, "add_event_reminder", "INTEGER", null, true, 1));
        HashSet<TableInfo.ForeignKey> navigationForeignKeys = new HashSet<>(0);
        navigationColumns.put("add_program_reminder", new TableInfo.Column(0, "add_program_reminder", "TEXT", null, true, 1));
        HashSet<TableInfo.Index> navigationIndices = new HashSet<>(3);
        navigationIndices.add(new TableInfo.Index("index_navigation_action_alarm_notification_dismiss", Arrays.asList("action_alarm_notification_dismiss"), Arrays.asList("ASC"), false));
        navigationIndices.add(new TableInfo.Index("index_navigation_add_program_reminder", Arrays.asList("add_program_reminder"), Arrays.asList("ASC"), false));
        // true here, because add_event_reminder on `navigation` is declared UNIQUE in
        // createAllTables.
        navigationIndices.add(new TableInfo.Index("index_navigation_add_event_reminder", Arrays.asList("add_event_reminder"), Arrays.asList("ASC"), true));
        TableInfo navigationInfo = new TableInfo("navigation", navigationColumns, navigationForeignKeys, navigationIndices);
        TableInfo navigationDbInfo = TableInfo.read(db, "navigation");
        // The last table reverses the test: a match here means all fifteen tables passed, so the
        // result is valid with no message. It returns true only because every earlier check either
        // passed or had already returned.
        if (navigationInfo.equals(navigationDbInfo)) {
            return new RoomOpenHelper.ValidationResult(true, null);
        }
        // Reached only when `navigation` alone differs, since any earlier mismatch would have
        // returned first.
        return new RoomOpenHelper.ValidationResult(false, "navigation(com.garlano.mytunerlib.Navigation).\n Expected:\n" + navigationInfo + "\n Found:\n" + navigationDbInfo);
    }

    /**
     * Binds the delegate to its owning database and passes 44 to RoomOpenHelper.Delegate as the
     * schema version.
     */
    public TunesDatabaseSchemaDelegate(TunesDatabase_Impl tunesDatabase) {
        // The version passed here is what the open helper compares with the version stored in the
        // file to decide whether migrations are needed.
        super(44);
        this.tunesDatabase = tunesDatabase;
    }

    /**
     * Called once for a new database, after the open helper has run createAllTables. It only
     * forwards to the registered creation callbacks.
     */
    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onCreate(SupportSQLiteDatabase db) {
        // A null callback list means none were registered, and the loop is skipped. Otherwise each
        // callback gets onCreate in list order, with the count taken before the loop as in
        // dropAllTables.
        if (TunesDatabase_Impl.createCallbacks(this.tunesDatabase) != null) {
            int numberOfCallbacks = TunesDatabase_Impl.createCallbacksForCount(this.tunesDatabase).size();
            for (int index = 0; index < numberOfCallbacks; index++) {
                ((RoomDatabase.Callback) TunesDatabase_Impl.createCallbacksForLookup(this.tunesDatabase).get(index)).onCreate(db);
            }
        }
    }

    /**
     * Runs each time the database is opened. Order matters here: the owner receives the connection
     * through the two helper calls first, and only then do the open callbacks run.
     */
    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onOpen(SupportSQLiteDatabase db) {
        // Hands the open connection to the owning database. This must happen before the callbacks
        // below, which may work through that owner.
        TunesDatabase_Impl.setOpenedDatabase(this.tunesDatabase, db);
        // The second setup step on the owner, run with the same connection and before any open
        // callback.
        TunesDatabase_Impl.initOpenedDatabase(this.tunesDatabase, db);
        // The open callbacks follow the same pattern as the create callbacks: a null list skips
        // them, otherwise they run in list order.
        if (TunesDatabase_Impl.openCallbacks(this.tunesDatabase) != null) {
            int numberOfCallbacks = TunesDatabase_Impl.openCallbacksForCount(this.tunesDatabase).size();
            for (int index = 0; index < numberOfCallbacks; index++) {
                ((RoomDatabase.Callback) TunesDatabase_Impl.openCallbacksForLookup(this.tunesDatabase).get(index)).onOpen(db);
            }
        }
    }

    /**
     * Runs before the open helper applies migrations.
     */
    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's DBUtil removes the triggers it keeps in sync with full-text-search tables, so
        // that migration steps can change those tables without the triggers getting in the way.
        DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * Left empty, so after migrations nothing runs here. Schema checking is left to
     * onValidateSchema, which the open helper calls separately.
     */
    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onPostMigrate(SupportSQLiteDatabase db) {
    }
}
