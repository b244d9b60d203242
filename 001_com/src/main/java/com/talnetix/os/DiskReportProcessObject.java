package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents data from a diskreport file. Example:
	"S.M.A.R.T. capable","1 line"
	"S.M.A.R.T. enabled","1 line"
	"Bootable","yes"
	"Power-on hours","5754"
	"Temperature","44 degrees Celsius"
 *Note each line of the original data maps to a DiskReportEntry
 * 
 */
public class DiskReportProcessObject extends ProcessObject {

  /**
   * Entries stay in line order; the live list is returned by the getter.
   */
  private List diskReport = new ArrayList();

  public DiskReportProcessObject() {

  }

  /**
   * Add a DiskReportEntry
   * 
   * @param di
   */
  public void add(DiskReportEntry di) {
   
    diskReport.add(di);
  }

  /**
   * Will be a List of DiskReportEntry objects
   * 
   * @return
   */
  public List getDiskReport() {
    return diskReport;
  }

} // end class
