/*
 * Collects the keys used to look up translated text, grouped by the screen that uses them.
 * Interface fields are implicitly public static final, so these are compile-time constants that
 * callers share without any instance.
 */
package com.talnetix.app.common.property;

/**
   \name language string keys.
*/
public
   interface Language
{
  // Common
  String TIME = "time";
  /**
   * Each value is the text used for lookup, so changing a value breaks any lookup or translation
   * entry that still uses the old text.
   */
  String UI_TIME = "ui_time";
  String TR_TIME = "tr_time";
  String EXTENSION = "extension";
  String CHANNEL_NUMBER = "channel_number";
  String DIALLED_NUMBER = "dialled_number";
  String CALL_LENGTH = "call_length";
  String NOTE_KEYWORD = "note_keyword";
  String CALL_DIRECTION = "call_direction";

  // SearchView
  String SEARCH_OPTIONS = "search_options";
  String SEARCH_FOR_CALLS = "search_for_calls";
  String SEARCH_NOW = "search_now";
  String DATE_CHANNEL = "date_channel";
  String CHANNEL_DATE = "channel_date";
  String DATE_FROM = "date_from";
  String DATE_TO = "date_to";
  String FROM = "from";
  String TO = "to";

  // LogView
  String FILE = "file";
  String MONITOR = "monitor";
  String PLAYBACK = "playback";
  String CONFIGURATION = "configuration";
  String LOGREPORT = "logreport";

  // RecordingLogPanel
  String ID = "id";
  String CALL_TIME_LOCAL = "call_time_local";
  String CALL_TIME_TR = "call_time_tr";
  String LENGTH = "length";
  String NUMBER = "number";
  String LOCAL_FOLDER = "local_folder";
  String STATUS = "status";
  String CHANNEL = "channel";

  /**
   * The value "callcenter" has no underscore, unlike its constant name, so a translation entry
   * must use this exact spelling.
   */
  String CALL_CENTER = "callcenter";
  String NOTES = "notes";

  // OptionView
  String ADMINISTRATION = "administration";
  String TIME_ZONE = "time_zone";
  String TIME_ZONE_AREAS = "time_zone_areas";
  String LANGUAGE = "language";
  String TIME_DATE = "time_date";
  String PASSWORD = "password";
  String ADMIN_PASSWORD = "admin_password";
  String RETURN = "return";

  String GENERAL = "general";

  String LOG_VIEW = "log_view";
  String SEARCH_VIEW = "search_view";
  String OPTION_VIEW = "option_view";

  String USER_PREFERENCES = "user_preferences";

}
