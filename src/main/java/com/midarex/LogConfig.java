/*
 * Supplies the tag prefix and the switches that Logger consults before each write.
 */
package com.midarex;

interface LogConfig {
  String getTagPrefix();

  boolean isVerbose();

  boolean isDetailed();

  boolean isDebugEnabled();
}
