/*
 * Accepts every entry whose name starts with "systemLog", whatever its directory.
 */
package com.talnetix.dom.archiver;

import java.io.File;
import java.io.FilenameFilter;

public class LogFilenameFilter
  implements FilenameFilter
{
  public LogFilenameFilter()
  {
  }

  public boolean accept(File dir, String name)
  {
    if (name.startsWith("systemLog"))
      return true;

    return false;
  }
}
