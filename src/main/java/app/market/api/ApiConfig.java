package app.market.api;

/**
 * Addresses of the market's pay service.
 */
public class ApiConfig {
    /** Orders a gift pack or a top-up; a gift pack's own activeurl takes its place when set. */
    public static final String DEFAULT_ACTIVE_URL = "http://market.example:7000/aeeserver/pay/active";
}
