package tpc.mobile.inspectores;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "tpc.mobile.inspectores";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "uy_inspectores_sinproxy";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.0.8";

  public static final String DOMAIN = "host.vendor.example";
  public static final Boolean PROXY_ENABLED = false;
}
