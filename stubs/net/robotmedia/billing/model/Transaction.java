// Stand-in for the robotmedia billing library's transaction states.
package net.robotmedia.billing.model;

public class Transaction {
    public enum PurchaseState {
        PURCHASED,
        CANCELLED,
        REFUNDED,
        EXPIRED
    }
}
