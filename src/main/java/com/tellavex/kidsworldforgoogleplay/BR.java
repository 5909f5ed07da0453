/*
 * Six int constants that number binding names from 0 to 5, with _all as 0.
 */
package com.tellavex.kidsworldforgoogleplay;

public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int level = 2;

  public static final int mainLayer = 3;

  public static final int rewardLayer = 4;

  public static final int viewModel = 5;
}
