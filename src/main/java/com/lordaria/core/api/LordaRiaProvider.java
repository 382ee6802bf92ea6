package com.lordaria.core.api;

/**
 * Holds the API once LordaRia is enabled; get() returns null before that.
 */
public final class LordaRiaProvider {

    /**
     * volatile, so a registration made on one thread is seen by readers on any other.
     */
    private static volatile LordaRiaAPI api;

    private LordaRiaProvider() {
    }

    public static void register(LordaRiaAPI instance) {
        api = instance;
    }

    public static LordaRiaAPI get() {
        return api;
    }
}
