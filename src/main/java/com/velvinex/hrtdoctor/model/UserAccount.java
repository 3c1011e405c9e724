/*
 * Bean for the wallet: amount is a float balance and score an int point count, both left at 0 when
 * the JSON omits them.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Wallet balance and points.
 */
public class UserAccount {
    private float amount;
    private int score;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
