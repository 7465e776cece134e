/*
 * Logging facade taking a module id and a message; every method body is empty, so calls do
 * nothing.
 */
package com.raltetor.photobox.util;

public class Log {

  public static void v(int moduleID, String msgString) {
  }
  
  public static void d(int moduleID, String msgString) {
  }
  
  public static void w(int moduleID, String msgString) {
  }
  
  public static void e(int moduleID, String msgString) {
  }

  public static void i(int moduleID, String msgString) {
  }
}
