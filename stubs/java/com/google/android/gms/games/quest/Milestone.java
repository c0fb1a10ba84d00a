/* Stand-in for Google Play services' Milestone: a step of a quest with its reward data. */
package com.google.android.gms.games.quest;

public class Milestone {
  private final String milestoneId;
  private final byte[] completionRewardData;

  public Milestone(String milestoneId, byte[] completionRewardData) {
    this.milestoneId = milestoneId;
    this.completionRewardData = completionRewardData;
  }

  public String getMilestoneId() {
    return milestoneId;
  }

  public byte[] getCompletionRewardData() {
    return completionRewardData;
  }
}
