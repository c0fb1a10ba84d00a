// Stand-in for the GameAnalytics SDK's error severity.
package com.gameanalytics.sdk;

public enum GAErrorSeverity { Debug, Info, Warning, Error, Critical }
