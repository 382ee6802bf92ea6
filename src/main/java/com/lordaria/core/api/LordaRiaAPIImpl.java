/*
 * Holds the PunishmentService given at construction and returns that same instance on every
 * getPunishmentService call.
 */
package com.lordaria.core.api;

import com.lordaria.core.service.PunishmentService;

public final class LordaRiaAPIImpl implements LordaRiaAPI {

    private final PunishmentService punishmentService;

    public LordaRiaAPIImpl(PunishmentService punishmentService) {
        this.punishmentService = punishmentService;
    }

    @Override
    public PunishmentService getPunishmentService() {
        return punishmentService;
    }
}
