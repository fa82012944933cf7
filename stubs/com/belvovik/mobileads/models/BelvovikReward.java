// Stand-in for the ad SDK's BelvovikReward: what a rewarded video gives, a name and an amount.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class BelvovikReward implements Serializable {
    public final String name;
    public final int amount;

    public BelvovikReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }
}
