/* Stand-in for Google Play services' Quests: quests and claimed milestones are kept in memory. */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Quests {
  public static final int SELECT_OPEN = 2;
  public static final int[] SELECT_ALL_QUESTS = { 1, SELECT_OPEN, 3, 4 };
  public static final int SORT_ORDER_ENDING_SOON_FIRST = 1;

  public interface LoadQuestsResult extends Result {
    QuestBuffer getQuests();
  }

  public static class QuestBuffer {
    private final int count;

    public QuestBuffer(int count) {
      this.count = count;
    }

    public int getCount() {
      return count;
    }

    public void close() {
    }
  }

  public final List<Quest> quests = new ArrayList<Quest>();
  /** Claimed milestone id per quest id. */
  public final Map<String, String> claims = new HashMap<String, String>();

  public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
    return new Intent("com.google.android.gms.games.SHOW_QUESTS")
      .putExtra("questSelectors", questSelectors);
  }

  /**
   * Selectors, sort order and reload flag are ignored: the count covers every quest in the list
   * when load is called.
   */
  public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors,
      int sortOrder, boolean forceReload) {
    final int count = quests.size();
    return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
      @Override
      public Status getStatus() {
        return new Status(GamesStatusCodes.STATUS_OK);
      }

      @Override
      public QuestBuffer getQuests() {
        return new QuestBuffer(count);
      }
    });
  }

  public void claim(GoogleApiClient client, String questId, String milestoneId) {
    claims.put(questId, milestoneId);
  }

  public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
    client.questListener = listener;
  }
}
