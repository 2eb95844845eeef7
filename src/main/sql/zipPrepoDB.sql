-- The prebuilt database shipped as the asset zipPrepoDB (gzip of the SQLite file that the build
-- makes from this script with the sqlite3 CLI). ui.Register and ui.LoginPrepo unpack it as
-- meltaria.db. It holds the tables toolbox.DatabaseCProvider serves that no code creates, with the
-- provider's projection-map columns. user_version stays 0, so MeltariaDbHelper runs its onCreate on
-- the first open: it adds its own five tables (IF NOT EXISTS) and keeps these.

CREATE TABLE balance (id INTEGER PRIMARY KEY AUTOINCREMENT, prepaid INTEGER, planName TEXT,
  planStartDate INTEGER, planEndDate INTEGER, planInMinutes INTEGER, planOutMinutes INTEGER,
  planInMinutesRem INTEGER, planOutMinutesRem INTEGER);
CREATE TABLE cdr (id INTEGER PRIMARY KEY AUTOINCREMENT, calldate INTEGER, src TEXT, dst TEXT,
  duration INTEGER, callType INTEGER, rate REAL, cost REAL, ISOCode TEXT);
CREATE TABLE country (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, ISOCode TEXT,
  telephonyCode INTEGER, IDDPrefix TEXT, NDDPrefix TEXT, minimumDigits INTEGER, phoneFormat TEXT,
  aliasSet_uid INTEGER, maximumNumberOfDigits INTEGER, regionName TEXT, lastUpdate INTEGER);
CREATE TABLE countryareacode (id INTEGER PRIMARY KEY AUTOINCREMENT, country_uid INTEGER,
  areaCode TEXT, name TEXT, completeAreaCode TEXT, apiCode INTEGER);
CREATE TABLE rates (id INTEGER PRIMARY KEY AUTOINCREMENT, CountryId INTEGER, CountryName TEXT,
  CountryShName TEXT, CountryIso TEXT, subCountry TEXT, partnerRate INTEGER, apiCode INTEGER);
CREATE TABLE hotspot (id INTEGER PRIMARY KEY AUTOINCREMENT, apiCode INTEGER, ssid TEXT, mac TEXT,
  longitude REAL, latitude REAL, qos INTEGER, lastUpdate INTEGER);
CREATE TABLE myhotspot (id INTEGER PRIMARY KEY AUTOINCREMENT, apiCode INTEGER, ssid TEXT, mac TEXT,
  longitude REAL, latitude REAL, qos INTEGER, lastUpdate INTEGER, street TEXT, city TEXT,
  region TEXT, country TEXT);
CREATE TABLE hotspotUpdate (id INTEGER PRIMARY KEY AUTOINCREMENT, reqTopLeftLng REAL,
  reqBottomRightLng REAL, reqTopLeftLat REAL, reqBottomRightLat REAL, lastUpdate INTEGER,
  reqDate INTEGER);
CREATE TABLE modifTable (id INTEGER PRIMARY KEY AUTOINCREMENT, tableName TEXT, lastUpdate INTEGER);
CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, wizard TEXT,
  display_name TEXT, priority INTEGER, acc_id TEXT, reg_uri TEXT, mwi_enabled INTEGER,
  publish_enabled INTEGER, reg_timeout INTEGER, ka_interval INTEGER, pidf_tuple_id TEXT,
  force_contact TEXT, allow_contact_rewrite INTEGER, contact_rewrite_method INTEGER,
  contact_params TEXT, contact_uri_params TEXT, transport INTEGER, use_srtp INTEGER, proxy TEXT,
  realm TEXT, scheme TEXT, username TEXT, datatype INTEGER, data TEXT);
CREATE TABLE calllogs (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numberlabel TEXT,
  numbertype INTEGER, date INTEGER, duration INTEGER, "new" INTEGER, number TEXT, type INTEGER);
CREATE TABLE outgoingfilters (id INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER,
  account INTEGER, matches TEXT, "replace" TEXT, "action" INTEGER);
CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT, receiver TEXT,
  contact TEXT, body TEXT, mime_type TEXT, type INTEGER, date INTEGER, status INTEGER,
  read INTEGER);
CREATE TABLE countryDial (id INTEGER PRIMARY KEY AUTOINCREMENT, ISOCode TEXT,
  telephonyCode INTEGER, isZeroNationalOnly INTEGER);
CREATE TABLE countryDialInternational (id INTEGER PRIMARY KEY AUTOINCREMENT,
  telephonyCode INTEGER, IDD TEXT);
CREATE TABLE countryDialNational (id INTEGER PRIMARY KEY AUTOINCREMENT, telephonyCode INTEGER,
  NDD TEXT);

-- Countries, so the sign-up screens can name the user's country before the first sync; uid is the
-- provider's apiCode (stubs/api-server/provider-data.txt), which the country sync updates by.
INSERT INTO country (uid, name, ISOCode, telephonyCode, IDDPrefix, NDDPrefix, minimumDigits,
  phoneFormat, maximumNumberOfDigits, regionName, lastUpdate) VALUES
  (1, 'United States', 'US', 1, '011', '1', 10, '###-###-####', 10, 'North America', 0),
  (2, 'Canada', 'CA', 1, '011', '1', 10, '###-###-####', 10, 'North America', 0),
  (3, 'France', 'FR', 33, '00', '0', 9, '# ## ## ## ##', 9, 'Europe', 0),
  (4, 'United Kingdom', 'GB', 44, '00', '0', 10, '#### ######', 10, 'Europe', 0),
  (5, 'Mexico', 'MX', 52, '00', '01', 10, '## #### ####', 10, 'North America', 0),
  (6, 'Germany', 'DE', 49, '00', '0', 6, '#### #######', 11, 'Europe', 0);

-- Area codes, so the first home can dial before the first rates sync: zone 1's by the provider's
-- apiCode, the others one a country, its telephonyCode (as DatabaseSync.syncAreaCodes writes them).
-- The syncs update these rows by apiCode and by country_uid.
INSERT INTO countryareacode (country_uid, areaCode, name, completeAreaCode, apiCode) VALUES
  (1, '212', 'New York', '1212', 101), (1, '415', 'San Francisco', '1415', 102),
  (2, '514', 'Montreal', '1514', 103), (2, '416', 'Toronto', '1416', 104),
  (3, '33', 'France', '33', NULL), (4, '44', 'United Kingdom', '44', NULL),
  (5, '52', 'Mexico', '52', NULL), (6, '49', 'Germany', '49', NULL);

-- Dialling rules for toolbox.NumberCorrector (nothing writes these tables): a country's code, its
-- international (IDD) and national (NDD) prefixes, and whether the national 0 is dropped abroad.
INSERT INTO countryDial (ISOCode, telephonyCode, isZeroNationalOnly) VALUES
  ('US', 1, 0), ('CA', 1, 0), ('FR', 33, 1), ('GB', 44, 1), ('MX', 52, 0), ('DE', 49, 1);
INSERT INTO countryDialInternational (telephonyCode, IDD) VALUES
  (1, '011'), (33, '00'), (44, '00'), (52, '00'), (49, '00');
INSERT INTO countryDialNational (telephonyCode, NDD) VALUES
  (1, '1'), (33, '0'), (44, '0'), (52, '01'), (49, '0');
