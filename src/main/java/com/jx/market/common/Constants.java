package com.jx.market.common;

/**
 * Fixed addresses of the market service.
 */
public class Constants {
    /** The gift-pack list; callers append "&uid=<user id>". */
    public static final String LIBAO_URL = "http://market.example:7000/aeeserver/libao?v=1";
}
