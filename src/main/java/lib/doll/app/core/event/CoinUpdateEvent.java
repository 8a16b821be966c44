package lib.doll.app.core.event;

/**
 * A change of coins. source tells who posted it: a screen's class name (coins is then the new
 * total) or a BillingListener tag (coins is then the amount just bought).
 */
public class CoinUpdateEvent {
    public final String source;
    public final int coins;

    public CoinUpdateEvent(String source, int coins) {
        this.source = source;
        this.coins = coins;
    }
}
