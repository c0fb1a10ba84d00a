/*
 * Reports a fixed market type of 1, and the name of the first account of type com.google, or an
 * empty string when the device has none.
 */
package com.evvofen.market;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

public class Market {
  public static int getMarketType() {
    return 1;
  }

  public static String getAccount(Activity app) {
    AccountManager accountManager = AccountManager.get(app);
    Account[] accounts = accountManager.getAccountsByType("com.google");
    if (accounts.length == 0)
      return "";

    return accounts[0].name;
  }
}
