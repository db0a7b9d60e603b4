package vn.lanralix.android.chat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "vn.lanralix.android.chat";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_API_URL_DEV = "https://api.dev-shop.example/v2/chatapi/";
  public static final String BASE_API_URL_PROD = "https://shop.example/api/v2/chatapi/";
  public static final String CHAT_URL_DEV = "https://chat-service.dev-shop.example";
  public static final String CHAT_URL_PROD = "https://chat-service.shop.example";
  public static final String VERSION_NAME = "1.4.3";
}
