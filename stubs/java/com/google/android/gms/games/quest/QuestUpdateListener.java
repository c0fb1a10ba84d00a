/* Stand-in for Google Play services' QuestUpdateListener: told when a quest is completed. */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
  void onQuestCompleted(Quest quest);
}
