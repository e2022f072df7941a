package com.jalvimex.yuqing;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name string that the GetuiService entry refers to.
     */
    public static final String GetuiService="getui.permission.GetuiService";
  }
}
