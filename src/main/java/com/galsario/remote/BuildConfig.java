package com.galsario.remote;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.galsario.remote.business";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stbGoogle";
  public static final String DOMAIN_NAME = "vendor.example";
  public static final String VERSION_NAME = "3.8.4.6";
  public static final String CUSTOMER = "stb";
  public static final String PRODUCT_CODE = "STB09";
  public static final String STORE_NAME = "google";
  public static final String STORE_DISPLAY_NAME = "Google Play";
  public static final String SUPPORT_EMAIL = "support@vendor.example";
  public static final String MARKET_URL = "https://market.android.com/details?id=com.galsario.remote.business";
  public static final String MARKET_URI = "market://details?id=com.galsario.remote.business";
  public static final String DEVICE_TYPE = "STB";
  public static final String VERSION_NAME_STRING = "3.8.4.0";
  public static final int PLATFORM_ID = 2;
  public static final int LAYOUT_VARIANT_ID = 2;
  public static final int BUILD_CODE_A = 50462720;
  public static final int BUILD_CODE_B = 30804060;
  public static final int BUILD_CODE_C = 50659840;
  public static final String STORE_CODE = "gp";
  public static final boolean FLAG_A = true;
  public static final boolean FLAG_A0 = true;
  public static final boolean FLAG_A1 = false;
  public static final boolean FLAG_B = true;
  public static final boolean FLAG_B0 = true;
  public static final boolean FLAG_B1 = false;
  public static final boolean FLAG_C = false;
  public static final boolean FLAG_C0 = false;
  public static final boolean FLAG_C1 = true;
  public static final boolean FLAG_D = true;
  public static final boolean FLAG_D0 = true;
  public static final boolean FLAG_D1 = true;
  public static final boolean FLAG_E = true;
  public static final boolean FLAG_E0 = true;
  public static final boolean FLAG_E1 = false;
  public static final boolean FLAG_F = true;
  public static final boolean FLAG_F0 = true;
  public static final boolean FLAG_F1 = true;
  public static final boolean FLAG_G = true;
  public static final boolean FLAG_G0 = true;
  public static final boolean FLAG_G1 = false;
  public static final boolean FLAG_H = true;
  public static final boolean FLAG_H0 = false;
  public static final boolean FLAG_H1 = false;
  public static final boolean FLAG_I = true;
  public static final boolean FLAG_I0 = true;
  public static final boolean FLAG_J = true;
  public static final boolean FLAG_J0 = true;
  public static final boolean FLAG_K = false;
  public static final boolean FLAG_K0 = true;
  public static final boolean FLAG_L = true;
  public static final boolean FLAG_L0 = true;
  public static final boolean FLAG_M = true;
  public static final boolean FLAG_M0 = true;
  public static final boolean FLAG_N = true;
  public static final boolean FLAG_N0 = true;
  public static final boolean FLAG_O = true;
  public static final boolean FLAG_O0 = true;
  public static final boolean FLAG_P = true;
  public static final boolean FLAG_P0 = true;
  public static final boolean FLAG_Q = false;
  public static final boolean FLAG_Q0 = true;
  public static final boolean FLAG_R = false;
  public static final boolean FLAG_R0 = true;
  public static final boolean FLAG_S = true;
  public static final boolean FLAG_S0 = true;
  public static final boolean FLAG_T = true;
  public static final boolean FLAG_T0 = true;
  public static final boolean FLAG_U = true;
  public static final boolean FLAG_U0 = false;
  public static final boolean FLAG_V = true;
  public static final boolean FLAG_W = false;
  public static final boolean FLAG_X = true;
  public static final boolean FLAG_Y = true;
  public static final boolean FLAG_Z = true;
  public static final boolean FLAG_SMALL_A = false;
  public static final boolean FLAG_SMALL_A0 = false;
  public static final boolean FLAG_SMALL_A1 = true;
  public static final boolean FLAG_SMALL_B0 = false;
  public static final boolean FLAG_SMALL_B1 = true;
  public static final boolean FLAG_SMALL_C0 = false;
  public static final boolean FLAG_SMALL_D0 = true;
  public static final boolean FLAG_SMALL_E0 = true;
  public static final boolean FLAG_SMALL_F0 = true;
  public static final boolean FLAG_SMALL_G0 = false;
  public static final boolean FLAG_SMALL_H0 = false;
  public static final boolean FLAG_SMALL_H1 = true;
  public static final boolean FLAG_SMALL_I0 = true;
  public static final boolean FLAG_SMALL_I1 = true;
  public static final boolean FLAG_SMALL_J = true;
  public static final boolean FLAG_SMALL_J0 = false;
  public static final boolean FLAG_SMALL_J1 = true;
  public static final boolean FLAG_SMALL_K = true;
  public static final boolean FLAG_SMALL_K0 = true;
  public static final boolean FLAG_SMALL_L = true;
  public static final boolean FLAG_SMALL_L0 = true;
  public static final boolean FLAG_SMALL_M = true;
  public static final int FLAG_SMALL_M1 = 2;
  public static final boolean FLAG_SMALL_M0 = true;
  public static final boolean FLAG_SMALL_N = true;
  public static final boolean FLAG_SMALL_N0 = true;
  public static final boolean FLAG_SMALL_O = true;
  public static final boolean FLAG_SMALL_O0 = true;
  public static final boolean FLAG_SMALL_P = true;
  public static final boolean FLAG_SMALL_P0 = true;
  public static final boolean FLAG_SMALL_P1 = true;
  public static final boolean FLAG_SMALL_Q = true;
  public static final boolean FLAG_SMALL_Q0 = true;
  public static final boolean FLAG_SMALL_Q1 = true;
  public static final boolean FLAG_SMALL_R = true;
  public static final boolean FLAG_SMALL_R0 = false;
  public static final boolean FLAG_SMALL_R1 = true;
  public static final boolean FLAG_SMALL_S = true;
  public static final boolean FLAG_SMALL_S0 = true;
  public static final boolean FLAG_SMALL_S1 = false;
  public static final boolean FLAG_SMALL_T = true;
  public static final boolean FLAG_SMALL_T0 = true;
  public static final boolean FLAG_SMALL_T1 = true;
  public static final boolean FLAG_SMALL_U = true;
  public static final boolean FLAG_SMALL_U0 = true;
  public static final boolean FLAG_SMALL_U1 = true;
  public static final boolean FLAG_SMALL_V = true;
  public static final boolean FLAG_SMALL_V0 = true;
  public static final boolean FLAG_SMALL_V1 = false;
  public static final boolean FLAG_SMALL_W = true;
  public static final boolean FLAG_SMALL_W0 = true;
  public static final boolean FLAG_SMALL_W1 = false;
  public static final boolean FLAG_SMALL_X = true;
  public static final boolean FLAG_SMALL_X0 = true;
  public static final boolean FLAG_SMALL_X1 = true;
  public static final boolean FLAG_SMALL_Y = false;
  public static final boolean FLAG_SMALL_Y0 = true;
  public static final boolean FLAG_SMALL_Y1 = false;
  public static final boolean FLAG_SMALL_Z = false;
  public static final boolean FLAG_SMALL_Z0 = true;
  public static final boolean FLAG_SMALL_Z1 = false;
  public static final String DEFAULT_EMPTY = "";
  public static final String[] ENCODED_TOKENS = {
      "E1,19,xzMbx2WGtZrHxL7eyuTGMs2pJEm0A84H",
      "E1,27,Pk6gWgoJUiJWs2gqFVGovKDT4AaqY8yA",
      "E1,36,1xSejq0jqBoLDVKF0zVWc5efb5BNejog",
      "E1,41,HrnfNISWi45CuZxjmjZb2HrROu2uAtRN",
      "E1,49,mgIxF4yjjnKhpJ5Bh7HI24tjaHeEMrW0",
      "E1,51,Su7XtZ3bsax1nHoQMAZMzyT1txrMbqdi",
      "E1,55,EnYUpD4hqyW5pONMEGIyRrJEEUYM2QdA",
      "E1,62,DLmeSTgnvUqdOMWyPejNR7bGUM7P7MMX",
      "E1,64,daHgljf8SkmttYvtQqcA0Uqz7vbwPkBL",
      "E1,65,0QafT6RXFpuocVWyODGNFe0RjMBJWLy0",
      "E1,69,2003oHNaG6DTJfiNkRwjDqnrIFwR75eo",
      "E1,74,K7ovCwv5XyGbZ7ikSW0qnGvEFZeeiZIO",
      "E1,76,fshy0AHY36gUs4nsvRJsV6dQj3032Y2G",
      "E1,78,1WbvFYO3RQBeJQmUB7xZxIv7x7V0jrF3",
      "E1,85,ts2yjRLblAwZtoDzcY4p6odeNwNx0w6w",
      "E1,86,ZDIVtImzu6WuSxsaEUiqC6UC0JOQw3JZ",
      "E1,89,aDXIwTZF5F1Bmyi7jTFMbZCa84N1cnng",
      "E1,91,zBYaKiqkRnlMeOKgFAMlQTtEH2Jbjnj5",
      "E1,94,oggxdBB4Z41C5YYdttoKVgltVO1vVbB8",
      "E1,98,D1Nukfv3EeTpbQqMdY1mHXltzrC2JunF",
  };
}
