/*
 * Lets JAXB read and write Date values as strings in the DATE_FORMAT_URL pattern.
 */
package com.dorlatro.util;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class XmlUrlDateFormatAdapter extends XmlAdapter<String, Date> {
  @Override
  public Date unmarshal(String inTs) throws Exception {
    // Makes a new formatter on each call, because SimpleDateFormat is not thread-safe.
    return DateUtility.getSdfURL().parse(inTs);
  }

  @Override
  public String marshal(Date outTs) throws Exception {
    return DateUtility.getSdfURL().format(outTs);
  }
}
