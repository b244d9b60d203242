/*
 * Offers a fixed list of top-level time zone areas and, for one area, the available zone IDs that
 * start with it.
 */
package com.dorlatro.util;

import java.util.TimeZone;
import java.util.Vector;

public class TimeZoneUtility {
  private static final String[] AREAS = new String[] {"Africa", "America", "Antarctica", "Arctic", 
      "Asia", "Atlantic", "Australia", "Etc", "Europe", "Indian", "Pacific"};

  public static String[] getAreas() {
    // Returns the shared array itself, so a caller's writes change what later callers see.
    return AREAS;
  }

  public static Vector<String> getLocations(String area) {
    String[] allIDs = TimeZone.getAvailableIDs();
    Vector<String> areaLocations = new Vector<String>();

    for (String id : allIDs) {
      // This is a case-sensitive plain prefix match, so an empty area returns every ID.
      if (id.startsWith(area)) {
        areaLocations.add(id);
      }
    }
    return areaLocations;
  }
}
