/*
 * Enum naming system data fields: city, application id, coordinates, current month, year and
 * server date, reminder, sound and vibration switches, prayer-time options, skin and custom athan
 * filename.
 */
package ru.xe.kon.core.model;

public enum SystemDataField {
   EMANGENCY_INFO,
   CITY,
   APPLICATION_ID,
   CURRENT_MONTH,
   CURRENT_YEAR,
   CURRENT_SERVER_DATE,
   DATA_LOADED,
   REMIND_TIME,
   LATITUDE,
   LONGITUDE,
   REMIND_FAJR,
   REMIND_FAJR_SOUND,
   REMIND_II,
   REMIND_SOUND,
   REMIND_ATHAN,
   REMIND_ATHAN_II,
   REMIND_ATHAN_SOUND,
   CURRENT_ADV,
   NO_SOUND_TIME,
   PRAY_TIME_METHOD,
   PRAY_TIME_ASR,
   PRAY_TIME_ZONE,
   REMIND_VIBRO,
   REMIND_ATHAN_VIBRO,
   REMIND_FAJR_VIBRO,
   REMIND_ATHAN_FAJR_SOUND,
   REMIND_SOUND_FAJR,
   SKIN,
   CUSTOM_ATHAN_FILENAME;

   /**
    * Constants carry no data beyond their name and ordinal.
    */
   SystemDataField() {
   }
}
