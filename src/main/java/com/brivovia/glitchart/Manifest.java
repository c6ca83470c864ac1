/*
 * Holds one permission-name string constant scoped to this app's package.
 */
package com.brivovia.glitchart;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.brivovia.glitchart.permission.C2D_MESSAGE";
  }
}
