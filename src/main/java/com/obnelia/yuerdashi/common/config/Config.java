/*
 * Named constants for seven database table names shared across the app, plus a static filtMarkets
 * list that stays null until some code assigns it.
 */
package com.obnelia.yuerdashi.common.config;

import java.util.List;

public class Config {
  public static List<String> filtMarkets;
  public static final String CHANNEL_TABLE = "channel_data";
  public static final String COLUMNS_TABLE = "columns_data";
  public static final String SUBSCRIBE_TABLE = "subscribe_data";
  public static final String USER_FAVORITES_TABLE = "user_favorites_data";
  public static final String READ_HISTORY_TABLE = "read_history_data";
  public static final String UP_DOWN_TABLE = "up_down_data";
  public static final String CAR_SERIAL_SUBSCRIBE = "car_serial_subscribe_data";
}
