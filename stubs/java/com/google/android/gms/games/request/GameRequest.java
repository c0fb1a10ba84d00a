/* Stand-in for Google Play services' GameRequest: a gift or wish sent by another player. */
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

public class GameRequest {
  public static final int TYPE_GIFT = 1;

  private final int type;
  private final Player sender;
  private final byte[] data;

  public GameRequest(int type, Player sender, byte[] data) {
    this.type = type;
    this.sender = sender;
    this.data = data;
  }

  public int getType() {
    return type;
  }

  public Player getSender() {
    return sender;
  }

  public byte[] getData() {
    return data;
  }
}
