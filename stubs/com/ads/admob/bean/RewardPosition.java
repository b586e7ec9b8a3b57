package com.ads.admob.bean;

/** Stand-in for the ad aggregator's cached rewarded video (no ad network here). */
public interface RewardPosition {
}
