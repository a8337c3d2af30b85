/*
 * Exposes one permission name constant, prefixed with the com.renmezo application id rather than
 * this package.
 */
package com.pelranor.guopan;

public final class Manifest {
  public static final class permission {
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.renmezo.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
