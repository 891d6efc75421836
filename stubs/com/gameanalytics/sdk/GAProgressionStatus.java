// Stand-in for GameAnalytics' progression statuses.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start,
    Complete,
    Fail
}
