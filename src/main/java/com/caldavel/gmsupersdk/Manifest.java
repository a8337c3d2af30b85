package com.caldavel.gmsupersdk;

public final class Manifest {
  public static final class permission {
    /**
     * Value uses the application id com.renmezo, not this class's package name.
     */
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.renmezo.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
