/*
 * Checks that SystemProxy reports market type 1 and picks the first com.google account as its
 * account. Accounts of other types are ignored, and the result is an empty string when no such
 * account exists.
 */
package com.evvofen.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.evvofen.Started;
import com.evvofen.wrappers.SystemProxy;

import org.junit.Test;

public class MarketTest extends Started {
  @Test
  public void accountIsTheFirstGoogleAccountAndMarketTypeIs1() throws Exception {
    start(true);
    assertEquals(1, SystemProxy.getMarketType());
    assertEquals("", SystemProxy.getAccount());
    shadowOf(AccountManager.get(app)).addAccount(new Account("x@y.z", "com.other"));
    assertEquals("", SystemProxy.getAccount());
    // Of two Google accounts, the first one added wins.
    shadowOf(AccountManager.get(app)).addAccount(new Account("a@b.c", "com.google"));
    shadowOf(AccountManager.get(app)).addAccount(new Account("d@e.f", "com.google"));
    assertEquals("a@b.c", SystemProxy.getAccount());
  }
}
