/*
 * Holds player identity fields as strings under short keys; each setter skips null so earlier
 * values survive, and getApiKey returns the stored key or null when none was set.
 */
package com.mux.stats.sdk.data;

public class PlayerData extends DataMap {
  public String getApiKey() {
    String apiKey = values.get("ake");
    if (apiKey == null){
      return null;
    }
    return apiKey;
  }

  public void setPlayerName(String playerName) {
    if (playerName != null) {
      values.put("pnm", playerName);
    }
  }

  public void setApiKey(String apiKey) {
    if (apiKey != null) {
      values.put("ake", apiKey);
    }
  }

  public void setUserSessionId(String userSessionId) {
    if (userSessionId != null) {
      values.put("uusid", userSessionId);
    }
  }

}
