package com.talnetix.dom.oam;

/**
 * A system notification: an id from NotificationDB, a category (1 information,
 * 2 warning, 3 error), its text and optional extra arguments such as an extension.
 */
public class Notification {

  public Notification(int id, int category, String text) {
    this.id = id;
    this.category = category;
    this.text = text;
  }

  /**
   * Copy of a notification, e.g. of a NotificationDB record before its args are set.
   */
  public Notification(Notification n) {
    this(n.id, n.category, n.text);
    this.args = n.args;
  }

  public int getId() {
    return id;
  }

  public int getCategory() {
    return category;
  }

  public String getArgs() {
    return args;
  }

  public void setArgs(String args) {
    this.args = args;
  }

  public String toString() {
    return "Notification " + id + ": " + text + (args == null ? "" : " (" + args + ")");
  }

  private final int id;
  private final int category;
  private final String text;
  private String args;
}
