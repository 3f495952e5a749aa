/*
 * Plain mutable bean holding advertising strings, a list of DayInfo records, an emergency-info
 * string, a server date and a BigInfo. The no-arg constructor is its only constructor, so every
 * field starts null and is filled only through setters.
 */
package ru.xe.kon.core.model;

import java.util.List;

public class ConnectionResult {
   private List<String> advertisings;
   private List<DayInfo> dayInfos;
   private String emagencyInfo;
   /**
    * Date is held as raw text; nothing here parses or checks it.
    */
   private String serverDate;
   private BigInfo bigInfo;

   public ConnectionResult() {
   }

   public List<String> getAdvertisings() {
      return advertisings;
   }

   public void setAdvertisings(final List<String> advertisings) {
      this.advertisings = advertisings;
   }

   public List<DayInfo> getDayInfos() {
      return dayInfos;
   }

   public void setDayInfos(final List<DayInfo> dayinfos) {
      this.dayInfos = dayinfos;
   }

   public String getEmagencyInfo() {
      return emagencyInfo;
   }

   public void setEmagencyInfo(final String emagencyInfo) {
      this.emagencyInfo = emagencyInfo;
   }

   public String getServerDate() {
      return serverDate;
   }

   public void setServerDate(final String serverDate) {
      this.serverDate = serverDate;
   }

   public BigInfo getBigInfo() {
      return bigInfo;
   }

   public void setBigInfo(final BigInfo bigInfo) {
      this.bigInfo = bigInfo;
   }
}
